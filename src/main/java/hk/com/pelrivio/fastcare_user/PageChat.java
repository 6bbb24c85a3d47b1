/*
 * Runs a one-to-one chat screen for a single service booking. It loads the booking's message
 * history and the other party's profile from the server, shows messages as left or right bubbles,
 * and sends either typed text or the booking's stored address. Each send goes through a chain of
 * requests: register this device's push token, append the bubble locally, look up the other
 * party's device token, store the message on the server, then push it to that token. Incoming
 * pushes arrive as broadcasts on the "unique_name" action, registered in onResume and unregistered
 * in onPause. A broadcast is shown only when its sender and service id match this screen.
 */
package hk.com.pelrivio.fastcare_user;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity reads the intent extras "maidName", "serviceid", "home" and "pushdata"; "serviceid"
 * scopes every server request made here.
 */
public class PageChat extends AppCompatActivity {

    ListView list_chat;
    Button btn_send,  btn_send_Addr;
    TextView name;
    EditText et_msg;
    Button btn_cancel, btn_change;
    ImageButton btn_call, back;
    /**
     * Backing data for the adapter. The adapter keeps a reference to this exact list, so code
     * after adapter creation must clear or append to it rather than assign a new list.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    private SimpleAdapter adapter;
    String TAG = "PageChat";
    int counter =0;
    F helper = new F();
    Context context;
    VolleyService volleyService;
    /**
     * Stays empty until the profile request fills it; while it is empty the call button opens no
     * dialer.
     */
    String TelNo ="";
    /**
     * onCreate sets this to true before the first onResume runs, and onResume rebuilds the screen
     * only while it is false.
     */
    Boolean On_chat= false;
    F messenger = new F();
    /**
     * Holds the other party's name. It is compared with each message's sender to choose the bubble
     * side, and it is sent as the receiver of outgoing messages.
     */
    String userName; String orderuser; String serviceid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_chat);
        askPermission();
        volleyService = new VolleyService(this);
        On_chat=true;
        // The application context is stored so that registerReceiver in onResume and
        // unregisterReceiver in onPause act on the same object.
        context = getApplicationContext();
        userName = getIntent().getStringExtra("maidName");
        list_chat = (ListView) findViewById(R.id.chat_list);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send_Addr = (Button) findViewById(R.id.btn_send_Addr);
        et_msg = (EditText) findViewById(R.id.et_msg);
        btn_cancel = (Button) findViewById(R.id.cancel);
        btn_call = (ImageButton) findViewById(R.id.imageButton14);
        btn_change = (Button) findViewById(R.id.change);
        serviceid = getIntent().getStringExtra("serviceid") ;
        name = (TextView) findViewById(R.id.name);

        // Push titles are built as sender name plus this suffix (see push_msg), so a name that
        // arrives from a notification is cut back to the bare sender. For example, "abc向你發出訊息"
        // becomes "abc".
        if(userName.contains("向你發出訊息")) userName = userName.split("向你發出訊息")[0];

        name.setText(userName);

        // Fills TelNo and the profile picture asynchronously.
        dl_User_Data_n_Chat(userName);


        orderuser = userName;
        // A fresh list is created before the adapter is built below, so the adapter binds to this
        // one. download_msg only queues a request, and its response calls update_msg, which uses
        // the adapter, so the adapter must be assigned before that response is handled.
        list = new ArrayList<>();
        download_msg();


        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-registers this device's current push token under index 2 of helper.sys_getac
                // before every send, so replies can reach it.
                InsertDeviceToken_TK(helper.sys_getac(PageChat.this)[2]);
                update_msg_local();
            }
        });

        btn_send_Addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsertDeviceToken_TK(helper.sys_getac(PageChat.this)[2]);
                lookup_n_send_fulladdr(serviceid);
            }
        });


        // Binds "content", "time" and "isme" to three views. "isme" is bound to a view only so
        // that getView can read it back and style the row; the "no" key is not bound to any view.
        adapter = new SimpleAdapter(this, list, R.layout.listview_chatuser, new String[]{"content", "time", "isme"}, new int[]{R.id.user_content, R.id.user_time, R.id.isme}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                convertView = super.getView(position, convertView, parent);

                // SimpleAdapter has already written the row's "isme" value into this view, so
                // reading it here gives the owner of the message.
                String who = ((TextView)convertView.findViewById(R.id.isme)).getText().toString();
                LinearLayout parent_layout = (LinearLayout) convertView.findViewById(R.id.ll_bubblegroup_inner);
                TextView txt = (TextView) convertView.findViewById(R.id.user_content);

                // "1" marks this device's own message: it gets the chat_user bubble aligned to the
                // end, and anything else gets the white bubble at the start.
                if(who.equals("1")){
                    txt.setBackgroundResource(R.drawable.chat_user);
                    parent_layout.setGravity(Gravity.END);
                } else {
                    txt.setBackgroundResource(R.drawable.chat_user_white);
                    parent_layout.setGravity(Gravity.START);
                }

                String msg =txt.getText().toString();
                Log.w("msglength",msg.length()+"");

                // Text of 25 or more characters is given a fixed width of 500 pixels so it wraps
                // into a bubble. Shorter text wraps its content, so a 10-character message stays
                // narrow.
                if (msg.length()>=25){
                    ViewGroup.LayoutParams vg =txt.getLayoutParams();
                    vg.width = 500;
                    txt.setLayoutParams(vg);

                } else {
                    ViewGroup.LayoutParams vg =txt.getLayoutParams();
                    vg.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    txt.setLayoutParams(vg);
                }

                return convertView;
            }
        };



        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The "home" extra picks the way back: "go_home" opens PageHome with
                    // "home"="backfromchat", and "confirmTab" returns to the previous screen. An
                    // exception inside the inner block falls back to onBackPressed, and one from
                    // the outer block opens PageHome.
                    String nav = getIntent().getStringExtra("home");
                    Log.w("PageChat_", nav);
                    try {
                        if (nav.equals("go_home")) {
                            Intent intent = new Intent(PageChat.this, PageHome.class);
                            intent.putExtra("home", "backfromchat");
                            startActivity(intent);
                        }
                        if (nav.equals("confirmTab")) {
                            onBackPressed();
                        }
                    }
                    catch (Exception e1) {
                        onBackPressed();
                    }
                }
                catch (Exception e2) {
                    Intent intent = new Intent(PageChat.this, PageHome.class);
                    intent.putExtra("home", "backfromchat");
                    startActivity(intent);
                }
            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = chat_dialog("取消服務", "確認取消本預約?");
                dialog.show();
            }
        });

        btn_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = chat_dialog("更改服務", "更改聯絡人資料?");
                dialog.show();
            }
        });

        // Opens the dialer with TelNo already filled in. If no activity can handle the intent, a
        // message is shown instead.
        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (!TelNo.equals("")) {
                        Uri number = Uri.parse("tel:" + TelNo);
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        startActivity(callIntent);
                    }
                } catch (Exception c){
                    Log.w("cX",c.toString());
                    messenger.sb(PageChat.this, "裝置不支援致電功能", 1);
                }

                // The same click also checks for a "pushdata" JSON extra. When its "var1" is
                // "CHAT", the history is downloaded again. Missing keys or bad JSON throw inside
                // the try block and are ignored.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    String data = extras.getString("pushdata"); // retrieve the data using keyName

                    if (data != null && data.length() > 0) {
                        Log.w("PUSH", data);
                        try {
                            JSONObject dataObj = null;
                            dataObj = new JSONObject(data);
                            String var1 = dataObj.getString("var1");
                            String var2 = dataObj.getString("var2");
                            String var3 = dataObj.getString("var3");
                            if (var1.equals("CHAT"))
                                download_msg();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

    }

    /**
     * Appends one server or broadcast message. A null or empty msg adds nothing and leaves the
     * list view untouched.
     */
    private void update_msg(String msg,String date,String by){

        HashMap<String, String> map_n = new HashMap<String, String>();
        if (msg!=null && msg.length() >0) {
            Calendar miCal = Calendar.getInstance();
            int minutes = miCal.get(Calendar.MINUTE);
            int hours = miCal.get(Calendar.HOUR_OF_DAY);
            String min = Integer.toString(minutes);
            String hr = Integer.toString(hours);
            if (minutes < 10) {
                min = "0" + min;
            }
            if (hours < 10) hr = "0" + hr;
            // Server dates of at least 16 characters in the form yyyy-MM-dd HH:mm:ss give
            // characters 11 to 15, which are the hours and minutes. A shorter date, such as the
            // empty string from the receiver, uses the current clock zero-padded, so 9:05 becomes
            // "09:05".
            String time = date.length() >= 16 ? date.substring(11, 16) : hr + ":" + min;
            String isme = "1";
            // A message sent by orderuser belongs to the other party ("0", start side). Any other
            // sender, including this device's user, is marked "1".
            if (by.equals(orderuser)) {
                isme = "0";
            }

            map_n.put("no", Integer.toString(list.size() + 1));
            map_n.put("content", msg);
            map_n.put("time", time);
            map_n.put("isme", isme);
            list.add(map_n);


            scrollMyListViewToBottom();
            // Detaching and reattaching the adapter makes the ListView rebuild every row from
            // list.
            list_chat.setAdapter(null);
            list_chat.setAdapter(adapter);
        }
    }




    /**
     * Receives chat pushes forwarded inside the app. "var1" is the sender's display title, "var2"
     * is the message text and "var3" is the service id.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intent_var1 = intent.getStringExtra("var1");
            String intent_var2 = intent.getStringExtra("var2") ;
            String intent_var3 = intent.getStringExtra("var3") ;

            // Strips the same suffix as onCreate, so the sender can be compared with orderuser.
            if(intent_var1.contains("向你發出訊息")) {
                intent_var1 = intent_var1.split("向你發出訊息")[0];
            }

            Log.w("FBListener",intent_var1+intent_var2+intent_var3);
                // Only messages for this booking from the person shown on this screen are added;
                // pushes for other chats are logged and dropped.
                if (( intent_var3.equals(serviceid)) &&  ( intent_var1.equals(orderuser))  ) {
                    // An empty date makes update_msg stamp the bubble with the current time.
                    update_msg(intent_var2, "", intent_var1);
                }
        }
    };




    /**
     * Shows the typed text as an own bubble, then starts the send chain. There is no empty-text
     * check here, so an empty field still adds a bubble and is sent.
     */
    private void update_msg_local(){

        HashMap<String, String> map_n = new HashMap<String, String>();
        String msg = et_msg.getText().toString();
        Calendar miCal = Calendar.getInstance();
        int minutes = miCal.get(Calendar.MINUTE);
        int hours = miCal.get(Calendar.HOUR_OF_DAY);
        String min = Integer.toString(minutes);
        String hr = Integer.toString(hours);
        if (minutes < 10) {
            min = "0" + min;
        }
        if(hours<10) hr = "0" + hr;
        String time = hr + ":" + min ;
        String isme = "1";
        // The text was read into msg above, so the field can be cleared before the network
        // requests start.
        et_msg.setText("");
        map_n.put("no", Integer.toString(list.size()+1));
        map_n.put("content", msg);
        map_n.put("time", time);
        map_n.put("isme", isme);
        list.add(map_n);
        Log.w("PageChat : ", map_n.toString());
        Log.w("PageChat : ", list.toString());

        Log.i("Values", "new_msg: " + msg);

        // Starts the send chain: token lookup, then send_msg, then push_msg.
        get_FB_Token(msg);

        scrollMyListViewToBottom();
        list_chat.setAdapter(null);
        list_chat.setAdapter(adapter);
    }


    /**
     * Looks up the receiver's device tokens and passes content on to send_msg.
     */
    private void get_FB_Token(final String content) {
        try {

            Map P = new HashMap();
            P.put("P1", orderuser);
            P.put("P2", "ALL");
            // P1 is the receiver's name and P2 "ALL" is passed through unchanged. The parameters
            // go as a Map, while send_msg and push_msg post a JSONObject body.
            volleyService.postj("index.php?ACTION=GETDEVICETOKENBYMEMID",P,null,TAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.w("got_FB_Token_response",response.toString());

                    String device_token ="";

                    try {
                        JSONArray jsonarray = response.getJSONArray("data");

                        // the last entry's token is used
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject m = jsonarray.getJSONObject(i);
                            device_token = m.getString("device_token");
                        }
                    } catch (Exception e) {
                    }

                    // send_msg is called even when no token was found or parsing failed, so the
                    // message is still stored. An empty token only skips the push.
                    send_msg(content,device_token);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

        } catch (Exception e) {
        }


    }


    /**
     * Stores the message on the server with P1 the service id, P2 index 0 of helper.sys_getac as
     * sender, P3 the receiver and P4 the text.
     */
    private void send_msg(final String content,final String FB_Token) {
        try {

            JSONObject p = new JSONObject();
            p.put("P1",serviceid);
            p.put("P2",helper.sys_getac(this)[0]);
            p.put("P3",orderuser);
            p.put("P4",content);
            volleyService.postj("index.php?ACTION=CHATMSGINSERT_J",null,p,TAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.w("CHATMSGINSERT",response.toString());
                    // The push is sent only after the server accepts the message, and only if a
                    // token was found.
                    if(!FB_Token.equals("")) push_msg(content, FB_Token);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });


        } catch (Exception e) {
        }
    }

    /**
     * Asks the server to send a push to FB_Token. P2 is the title, P3 the text and P4 the service
     * id.
     */
    private void push_msg(String content,String FB_Token) {
        try {

            JSONObject P = new JSONObject();
            P.put("P1",FB_Token);
            // Appending this suffix produces the title that onCreate and mMessageReceiver strip
            // back off to recover the sender's name.
            P.put("P2",helper.sys_getac(this)[0] + "向你發出訊息");
            P.put("P3",content);
            P.put("P4",serviceid);

            Log.w("push_msg",P.toString());

            volleyService.postj("index.php?ACTION=PUSHDEVICETOKEN_FIREBASE_J",null,P,TAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.w("FB_Push_Response",response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

        } catch (Exception e) {
        }
    }


    /**
     * Replaces the shown history with the server's messages for this service id.
     */
    private void download_msg() {

        try {

            Map P = new HashMap();
            P.put("P1", serviceid);
            volleyService.postj("index.php?ACTION=GETCHATMSGBYSERVID",P,null,TAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    JSONObject m = null;
                    try {
                        JSONArray jsonarray = response.getJSONArray("data");
                        // Clearing first means repeated downloads, such as those from the call
                        // button's "pushdata" check, do not duplicate rows. If "data" is missing,
                        // the exception comes before the clear and the old list stays.
                        list.clear();

                        for (int i = 0; i < jsonarray.length(); i++) {
                            m = jsonarray.getJSONObject(i);
                            String msg = m.getString("body");
                            String date = m.getString("lmdate");
                            String by = m.getString("sent_by");
                            // Each row goes through update_msg: rows with an empty body are
                            // skipped, and every added row reattaches the adapter.
                            update_msg(msg,date,by);
                        }

                    } catch (Exception e) {
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });



        } catch (Exception e) {
        }
    }


    /**
     * Posting the selection to the list's queue lets it run after the new rows are laid out, so
     * the last row is the one scrolled into view.
     */
    private void scrollMyListViewToBottom() {
        list_chat.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                list_chat.setSelection(list_chat.getCount()  - 1);
            }
        });
    }


    /**
     * Builds a two-button confirmation dialog. Confirm only shows a short toast and dismiss,
     * cancel only dismisses, and neither changes the booking.
     */
    public Dialog chat_dialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(PageChat.this, "下階段將發佈本功能", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }


    /**
     * Works like update_msg_local but shows and sends the given address text instead of the typed
     * text. It also clears the input field.
     */
    private void update_msg_Addr(String Addr){

        HashMap<String, String> map_n = new HashMap<String, String>();
        String msg = Addr;
        Calendar miCal = Calendar.getInstance();
        int minutes = miCal.get(Calendar.MINUTE);
        int hours = miCal.get(Calendar.HOUR_OF_DAY);
        String min = Integer.toString(minutes);
        String hr = Integer.toString(hours);
        if (minutes < 10) {
            min = "0" + min;
        }
        if(hours<10) hr = "0" + hr;
        String time = hr + ":" + min ;
        String isme = "1";
        et_msg.setText("");
        map_n.put("no", Integer.toString(list.size()+1));
        map_n.put("content", msg);
        map_n.put("time", time);
        map_n.put("isme", isme);
        list.add(map_n);

        scrollMyListViewToBottom();

        Log.w("PageChat : ", map_n.toString());
        Log.w("PageChat : ", list.toString());

        get_FB_Token(msg);

        list_chat.setAdapter(null);
        list_chat.setAdapter(adapter);
    }


    /**
     * The parameter shadows the field of the same name; both calls in this class pass the field's
     * value.
     */
    private void lookup_n_send_fulladdr(final String serviceid) {

        try {

            Map P = new HashMap();
            P.put("P1", serviceid);
            P.put("P2", "ALL");
            volleyService.postj("index.php?ACTION=GETSERVICEWORKPLACEBYSERVID",P,null,TAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    String FullAddress ="";

                    try {
                        JSONArray jsonarray = response.getJSONArray("data");

                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject m = jsonarray.getJSONObject(i);

                                // Rows with "Data_Type" "3" hold the address text. If several
                                // match, the last one wins; if none match, an empty string is
                                // shown and sent.
                                if (m.getString("Data_Type").equals("3")){
                                    FullAddress = m.getString("Data_Value");
                                }
                        }

                        // Called inside the try block, so a response without "data" sends nothing.
                        update_msg_Addr(FullAddress);

                    } catch (Exception e) {
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Loads the other party's profile for this service; P2 "TRUE" is passed as given. The method
     * fills TelNo and sets the profile picture.
     */
    private void dl_User_Data_n_Chat(String maidName) {

        try {

            Map P = new HashMap();
            P.put("P1", serviceid);
            P.put("P2", "TRUE");
            volleyService.postj("index.php?ACTION=GETMEMBYSERVID",P,null,TAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        // Only the first returned member is used. An empty array throws and leaves
                        // TelNo empty.
                        JSONObject userProfileJSON = jsonArray.getJSONObject(0);
                        JSONObject userProfileObj = new JSONObject(userProfileJSON.toString());
                        TelNo = userProfileObj.getString("Mem_ContactTel");

                        if ((userProfileObj.get("Mem_ProfilePic")!=null) && !(userProfileObj.get("Mem_ProfilePic").equals(""))) {

                            // The picture arrives as Base64 text. It is decoded to bytes, then to
                            // a Bitmap that is passed through helper.getRoundedShape before
                            // display.
                            byte[] imageAsBytes1 = Base64.decode(userProfileObj.getString("Mem_ProfilePic"), Base64.DEFAULT);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            // An inSampleSize of 2 halves both sides, so a 400×400 image decodes
                            // to 200×200. RGB_565 uses 2 bytes per pixel instead of 4.
                            options.inSampleSize = 2;
                            Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes1, 0, imageAsBytes1.length, options);
                            ImageView ProfilePic = (ImageView) findViewById(R.id.imageView9);
                            ProfilePic.setImageBitmap(helper.getRoundedShape(bmp));
                        }


                    } catch (Exception e) {
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

        } catch (Exception e) {
        }
    }



    /**
     * Stores this device's current Firebase token for MemId with role "User" and provider
     * "FIREBASE". The response and any failure are ignored.
     */
    public void InsertDeviceToken_TK(String MemId) {
        try {

            // getToken can return null before Firebase has issued a token; the value is posted as
            // it is.
            String token = FirebaseInstanceId.getInstance().getToken();
            Map P = new HashMap();
            P.put("P1",MemId );
            P.put("P2",token );
            P.put("P3","User" );
            P.put("P4","FIREBASE" );
            volleyService.postj("index.php?ACTION=INSERTDEVICETOKEN_TK", P, null, TAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

        } catch (Exception e) {
        }
    }


    @Override
    public void onResume() {  // After a pause OR at startup
        super.onResume();
        // Paired with the unregister call in onPause, so the receiver is registered exactly once
        // while this screen is in the foreground.
        context.registerReceiver(mMessageReceiver, new IntentFilter("unique_name")); //Register receiver
        Log.w("onResume", "onResume");
        context = getApplicationContext();
        userName = getIntent().getStringExtra("maidName");
        // Rebuilds the views, data and listeners only when On_chat is false.
        if(!On_chat) {
            list_chat = (ListView) findViewById(R.id.chat_list);
            btn_send = (Button) findViewById(R.id.btn_send);
            btn_send_Addr = (Button) findViewById(R.id.btn_send_Addr);
            et_msg = (EditText) findViewById(R.id.et_msg);
            btn_cancel = (Button) findViewById(R.id.cancel);
            btn_call = (ImageButton) findViewById(R.id.imageButton14);
            btn_change = (Button) findViewById(R.id.change);
            serviceid = getIntent().getStringExtra("serviceid");
            name = (TextView) findViewById(R.id.name);
            Log.w("Chat_serviceid", serviceid);


            name.setText(userName);

            dl_User_Data_n_Chat(userName);


            orderuser = userName;
            // The list is replaced before the new adapter is built, so the adapter binds to the
            // new list.
            list = new ArrayList<>();
            download_msg();


            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InsertDeviceToken_TK(helper.sys_getac(PageChat.this)[2]);
                    update_msg_local();
                }
            });

            // Unlike the onCreate version, this listener does not register the device token before
            // sending the address.
            btn_send_Addr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lookup_n_send_fulladdr(serviceid);
                }
            });


            adapter = new SimpleAdapter(this, list, R.layout.listview_chatuser, new String[]{"content", "time", "isme"}, new int[]{R.id.user_content, R.id.user_time, R.id.isme}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    convertView = super.getView(position, convertView, parent);

                    String who = ((TextView)convertView.findViewById(R.id.isme)).getText().toString();
                    LinearLayout parent_layout = (LinearLayout) convertView.findViewById(R.id.ll_bubblegroup_inner);
                    TextView txt = (TextView) convertView.findViewById(R.id.user_content);

                    // In this adapter, own messages ("1") get the white bubble at the end, and the
                    // other party's get chat_user at the start.
                    if(who.equals("1")){
                        txt.setBackgroundResource(R.drawable.chat_user_white);
                        parent_layout.setGravity(Gravity.END);
                    } else {
                        txt.setBackgroundResource(R.drawable.chat_user);
                        parent_layout.setGravity(Gravity.START);
                    }

                    String msg =txt.getText().toString();
                    Log.w("msglength",msg.length()+"");

                    if (msg.length()>=25){
                        ViewGroup.LayoutParams vg =txt.getLayoutParams();
                        vg.width = 500;
                        txt.setLayoutParams(vg);

                    } else {
                        ViewGroup.LayoutParams vg =txt.getLayoutParams();
                        vg.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        txt.setLayoutParams(vg);
                    }

                    return convertView;
                }
            };




            back = (ImageButton) findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String nav = getIntent().getStringExtra("home");
                        Log.w("PageChat_", nav);
                        try {
                            if (nav.equals("go_home")) {
                                Intent intent = new Intent(PageChat.this, PageHome.class);
                                intent.putExtra("home", "backfromchat");
                                startActivity(intent);
                            }
                            if (nav.equals("confirmTab")) {
                                onBackPressed();
                            }
                        }
                        catch (Exception e1) {
                            onBackPressed();
                        }
                    }
                    catch (Exception e2) {
                        Intent intent = new Intent(PageChat.this, PageHome.class);
                        intent.putExtra("home", "backfromchat");
                        startActivity(intent);
                    }
                }
            });


            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = chat_dialog("取消服務", "確認取消本預約?");
                    dialog.show();
                }
            });

            btn_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = chat_dialog("更改服務", "更改聯絡人資料?");
                    dialog.show();
                }
            });

            // This version has no try/catch around starting the dialer.
            btn_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelNo.equals("")) {
                        Uri number = Uri.parse("tel:" + TelNo);
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        startActivity(callIntent);
                    }

                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        String data = extras.getString("pushdata"); // retrieve the data using keyName

                        if (data != null && data.length() > 0) {
                            Log.w("PUSH", data);
                            try {
                                JSONObject dataObj = null;
                                dataObj = new JSONObject(data);
                                String var1 = dataObj.getString("var1");
                                String var2 = dataObj.getString("var2");
                                String var3 = dataObj.getString("var3");
                                if (var1.equals("CHAT"))
                                    download_msg();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Requests CALL_PHONE with request code 0, but only when it is not yet granted and no
     * rationale should be shown.
     */
    public void askPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.CALL_PHONE)) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE}, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops chat broadcasts while paused; messages received meanwhile appear only after a
        // later download_msg.
        context.unregisterReceiver(mMessageReceiver);
        Log.w("onPause", "onPause");
    }

}
