/*
 * Submits a booking job built from the JSON that the caller passes in, shows a waiting hint, and
 * reacts to the server's answer. onCreate reads the intent extras and calls online_match_result.
 * Its listeners lead to a duplicate-date dialog, a success dialog with the order number, or
 * reset_dl_3time. reset_dl_3time resubmits until the shared reset_times count reaches 3, then
 * shows an error dialog. Each of these dialogs returns to PageHome with CLEAR_TOP. Every request
 * here carries thisTAG, so the back handler can cancel what is pending; find_all_matched_helper,
 * get_FB_Token and push_msg chain a member lookup, a device-token lookup and a push message.
 */
package hk.com.pelrivio.fastcare_user.views.booking;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.com.pelrivio.fastcare_user.F;
import hk.com.pelrivio.fastcare_user.PageHome;
import hk.com.pelrivio.fastcare_user.R;
import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageBookInstant extends AppCompatActivity {
    ImageButton back;

    TextView tv_hint;

    VolleyService volleyService;
    String TAG = "PageBookInstant";

    F F = new F();

    /**
     * JSON text of the job, taken from the "data" extra; it is parsed again on every submission
     * and once more on success to read its "workplace" array.
     */
    String data;
    String address_text;
    String skillcode;
    /**
     * Order number shown in the success dialog, set from "_ID" of the first entry in the SUBMITJOB
     * response's "data" array; find_all_matched_helper also passes it on as the service id.
     */
    String Serv_ID ;

    /**
     * Failure counter shared by reset_dl_3time and reset_dl; a success does not clear it, only the
     * dialog buttons and the duplicate dialog do, and reset_dl_3time empties the error logs when
     * it finds it at 0.
     */
    int reset_times = 0;
    int backpressed = 0;

    /**
     * Stage codes of the failed submissions, joined into the reference code of the error dialog,
     * e.g. "2, 1, 2 "; errorLog_Detail holds the same stages with their error text and is only
     * written to the log.
     */
    String errorLog = "";
    String errorLog_Detail ="";
    /**
     * Sent as P3: Y for the first submission and after a duplicate or the three-failure dialog, N
     * for each automatic resubmission.
     */
    String NewOrder = "Y";

    /**
     * Request tag given to every post in this class, so removeQueue in onBackPressed can drop
     * whatever is still pending.
     */
    public static final  String thisTAG = "TAG_FC_PageBookInstant";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_book_loading);

        volleyService = new VolleyService(this);

        tv_hint = (TextView) findViewById(R.id.tv_hint);

        Intent data_data = getIntent();
        // The extra must be a String holding JSON text; if it is missing, the JSONObject parse in
        // online_match_result fails and the run goes to stage 3.
        data = (String) data_data.getSerializableExtra("data");
        address_text = data_data.getStringExtra("address_text");
        skillcode = data_data.getStringExtra("skillcode");
        NewOrder = "Y";
        // Submission starts at once; the layout only shows a loading hint, so the outcome reaches
        // the user through one of the dialogs.
        online_match_result();

        backpressed = 0;
    }

    @Override
    public void onBackPressed() {
        Log.w(TAG, "onBackPressed");
        // The first 11 presses (counts 0 through 10) only show the hint. The 12th press leaves the
        // page and drops its pending request, so no answer comes back to a closed page.
        if(backpressed == 0 || backpressed <= 10 ){
            F.sb(this,"配對中，請稍後",1);
            backpressed++;
        }else {
            VolleyService.removeQueue(thisTAG);
            super.onBackPressed();
        }
    }

    /**
     * Posts the job to SUBMITJOB and routes every outcome to a stage code for reset_dl_3time:
     * stage 1 when a response cannot be read, stage 2 for a Volley error, and stage 3 when the
     * request cannot be built.
     */
    private void online_match_result(){
        tv_hint.setText("配對中請稍後");
        try {
            Map<String, String> params = new HashMap<String, String>();
            // P1 is the first element returned by F.sys_getac for this context; P2 is always AUTO
            // and P3 is the current NewOrder flag.
            params.put("P1", F.sys_getac(this)[0]);
            params.put("P2", "AUTO");
            params.put("P3", NewOrder);
            JSONObject job = new JSONObject(data);


            volleyService.postj( "index.php?ACTION=SUBMITJOB", params,job, PageBookInstant.thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject int_job_test) {
                    Log.w("Int", int_job_test.toString());
                    try {
                        // The duplicate check matches the text anywhere in the serialized
                        // response, so it runs before any field is read.
                        if(int_job_test.toString().contains("same date job exists.")) {
                            NewOrder = "Y";
                            dia_job_dup();
                        }else{
                            // Walks the job's "workplace" entries only to log the ones with
                            // datatype "4"; a job without that array throws here and goes to stage
                            // 1, the same as an unreadable response.
                            JSONArray dummyJson = new JSONObject(data).getJSONArray("workplace");
                            for (int i = 0; i < dummyJson.length(); i++) {
                                JSONObject task = dummyJson.getJSONObject(i);
                                String datatype = task.getString("datatype");
                                if (datatype.equals("4")) {
                                    String _value = task.getString("datavalue");
                                    Log.w("JSON_Address", task.getString("datavalue"));
                                }
                            }
                            // An empty or missing "data" array throws at the first read, which
                            // also ends in stage 1.
                            JSONArray subjson = int_job_test.getJSONArray("data");
                            // Only the first returned entry carries the order id
                            for (int i = 0; i < 1; i++) {
                                JSONObject task = subjson.getJSONObject(i);
                                Serv_ID = task.getString("_ID");

                                String serv_id =task.getString("Serv_ID");
                            }
                            successDialog();
                        }
                    }catch (Exception e){
                        F.sb(PageBookInstant.this,"重新發單中",2);
                        // The exception text is stored in errorLog_Detail for the log, next to
                        // stage code 1.
                        reset_dl_3time(1, e.toString());
                        Log.w("Int", e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    F.sb(PageBookInstant.this,"重新發單中",2);
                    // A Volley error carries no detail text here, so only the stage code 2 is
                    // recorded.
                    reset_dl_3time(2,"");
                    Log.w("Int", error.toString());
                }
            });
        } catch (Exception e){
            F.sb(PageBookInstant.this,"重新發單中",2);
            reset_dl_3time(3,"Not able to get JSON");
            Log.w("Int", e.toString());
        }
    }

    /**
     * Builds a full-screen dialog that shows the order number. Skill codes 0003, 0004 and 0006 get
     * a fixed text in place of the common resource message. For example, skillcode "0004" with
     * Serv_ID "123" shows that text, a blank line, then the order number line ending in 123.
     */
    public void successDialog(){
        String message = getResources().getString(R.string.ordered_common_message);
        if(skillcode.equals("0003") || skillcode.equals("0004")|| skillcode.equals("0006")){
            message = "訂單已確立，稍後會有專人聯絡閣下。";
        }
        message = message + "\n\n" + "訂單編號: " + Serv_ID;

        final Dialog after_order_dialog = new Dialog(this);
        after_order_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        after_order_dialog.setContentView(R.layout.custom_after_order_dialog);
        TextView tv_dia_message = (TextView) after_order_dialog.findViewById(R.id.tv_dia_message);
        tv_dia_message.setText(message);
        Button btn_confirm = (Button) after_order_dialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplicationContext(), PageHome.class);
                // CLEAR_TOP with "home" set to "booking" brings back a PageHome already in the
                // stack and drops the screens above it; finish() also closes this page.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.putExtra("home", "booking");
                startActivity(myIntent);
                after_order_dialog.dismiss();
                finish();
            }
        });


        Window window = after_order_dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // MATCH_PARENT in both directions makes the dialog cover the whole screen.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(wlp);
        // These flags turn the screen on, show the dialog over the lock screen and keep it lit, so
        // the result is seen even if the device locked while waiting.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Show dialog on screen
        after_order_dialog.show();
    }

    /**
     * Retry ladder on the same reset_times counter. Counts 3 and 5 ask the user to retry, count 8
     * offers only a way to the records page, and any other count resubmits at once. Starting from
     * 0, calls one and two resubmit and the third shows the dialog; either of its buttons calls
     * reset_dl again, which gives 4 and a resubmit.
     */
    private void reset_dl(){
        reset_times ++;
        if(reset_times == 8){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setTitle("很抱歉，仍未有回應")
                    .setMessage("很抱歉，仍未有回應，系統會自動循環發單，請進入\"紀錄\"之\"待確認\"查看結果")
                    .setPositiveButton("紀錄", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Clears the counter before leaving, so a later run counts from zero.
                            reset_times = 0;
                            Intent myIntent = new Intent(getApplicationContext(), PageHome.class);
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            myIntent.putExtra("home", "booking");
                            startActivity(myIntent);
                            finish();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }else if(reset_times == 5){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setTitle("暫未有回應")
                    .setMessage("請選擇重試或加賞金")
                    .setPositiveButton("重試",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            reset_dl();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("加賞金$40", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            reset_dl();
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }else if(reset_times == 3){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setTitle("暫未有回應")
                    .setMessage("請選擇重試或加賞金")
                    .setPositiveButton("重試",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            reset_dl();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("加賞金$20", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            reset_dl();
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }else {
            F.sb(this, "重新配對中[3]", 2);
            online_match_result();
        }
    }

    /**
     * Counts a failed submission and either resubmits or gives up on the third failure. With
     * stages 2, 1 and 2, the first two failures resubmit with NewOrder N. The third shows the
     * error dialog with reference code "2, 1, 2 ".
     */
    private void reset_dl_3time(int int_stage, String err){
        Log.w("errorLog_flow", int_stage + ": " + err );
        // Clearing only at 0 keeps the codes of earlier failures in the same run.
        if(reset_times == 0){
            errorLog = "";
            errorLog_Detail = "";
        }
        reset_times ++;
        // The check comes after the increment, so a run allows the first submission plus two
        // resubmissions.
        if(reset_times == 3) {
            NewOrder = "Y";
            errorLog = errorLog + int_stage + " ";
            errorLog_Detail = errorLog_Detail + int_stage + ": " + err + "\n";

            String dialog_title = getResources().getString(R.string.ordering_err_message_title);
            String dialog_msg = getResources().getString(R.string.ordering_err_message);

            dialog_msg = dialog_msg + "\n" + "參考代碼: " +errorLog;

            Log.w("errorLog", errorLog_Detail);


            final Dialog after_order_dialog = new Dialog(this);
            after_order_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            after_order_dialog.setContentView(R.layout.common_cust_dialog_w_title);
            // Set dialog title
            TextView tv_title = (TextView) after_order_dialog.findViewById(R.id.tv_title);
            tv_title.setText(dialog_title);

            TextView tv_dia_message = (TextView) after_order_dialog.findViewById(R.id.tv_dia_message);
            tv_dia_message.setText(dialog_msg);
            Button btn_confirm = (Button) after_order_dialog.findViewById(R.id.btn_confirm);
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the counter and both logs, then returns to PageHome the same way
                    // successDialog does.
                    reset_times = 0;
                    errorLog = "";
                    errorLog_Detail = "";
                    Intent myIntent = new Intent(getApplicationContext(), PageHome.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myIntent.putExtra("home", "booking");
                    startActivity(myIntent);
                    finish();
                    after_order_dialog.dismiss();
                }
            });

            Window window = after_order_dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

            window.setAttributes(wlp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Show dialog on screen
            after_order_dialog.show();

        }else {
            errorLog = errorLog + int_stage + ", ";
            errorLog_Detail = errorLog_Detail + int_stage + ": " + err + "\n";

            // N marks each resubmission of the same job in P3.
            NewOrder = "N";
            F.sb(this, "重新發單中", 2);
            online_match_result();
        }
    }


    /**
     * Looks up the members linked to MemID with every other filter set to ALL. It then calls
     * get_FB_Token for each returned Maid_ID with type JobMatched, passing the order number, start
     * time and address through. Request and parse failures are ignored without a message.
     */
    private void find_all_matched_helper(String MemID, final String Order_No, final String Start_DateTime, final String Addr){

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("P1", MemID);
            params.put("P2", "ALL");
            params.put("P3", "ALL");
            params.put("P4", "ALL");
            params.put("P5", "ALL");

            volleyService.postj( "index.php?ACTION=GETSERVICEMAIDSERVICEBYIDSTATUS", params, null, PageBookInstant.thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject Int_MainGetMaidService_GetService) {
                    try {

                        List<String> listOfMaids = new ArrayList<String>();


                        // Every entry needs a Maid_ID; a missing key ends the first loop in the
                        // empty catch, and since the pushes start only after the list is complete,
                        // none are sent.
                        JSONArray users = Int_MainGetMaidService_GetService.getJSONArray("data");
                        for (int i = 0; i < users.length(); i++) {
                            String user = (users.getJSONObject(i)).getString("Maid_ID");
                            listOfMaids.add(user);
                        }

                        for (int i = 0; i < listOfMaids.size(); i++) {
                            Log.w("FB_PUSH", listOfMaids.get(i));
                            String type = "JobMatched";
                            // The service id is Serv_ID from the last successful submission, and
                            // Time is passed empty.
                            get_FB_Token(Order_No, type, listOfMaids.get(i),Serv_ID, "", Start_DateTime,Addr);
                        }
                    }catch (Exception e){
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } catch (Exception e){

        }
    }

    /**
     * Fetches one member's device tokens and pushes to one of them. The loop overwrites token_fb,
     * so with several entries only the last device_token is used. With no entries or a read error,
     * the token stays empty and no push is sent.
     */
    private void get_FB_Token(final String Order_No, final String messageContextType, final String orderuser, final String service_id, final String Time, final String Start_DateTime, final String Addr){
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("P1", orderuser);
            params.put("P2", "ALL");

            volleyService.postj( "index.php?ACTION=GETDEVICETOKENBYMEMID", params, null, PageBookInstant.thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject get_FB_Token) {
                    Log.w("get_FB_Token",get_FB_Token.toString());

                    String token_fb = "";

                    try {
                        JSONArray users = get_FB_Token.getJSONArray("data");
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject user = users.getJSONObject(i);
                            token_fb = user.getString("device_token");
                        }
                    }catch (Exception e){
                        Log.w("get_FB_Token", e.toString());
                    }

                    if(!token_fb.equals("")) {
                        push_msg(Order_No, messageContextType, token_fb, orderuser, service_id, Time, "", Start_DateTime,Addr);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } catch (Exception e){
            Log.w("get_FB_Token",e.toString());
        }
    }

    /**
     * Shown when the server reports a job on the same date. Confirming clears the failure counter,
     * calls finishskillMain and returns to PageHome.
     */
    public void dia_job_dup(){
        String dialog_title = getResources().getString(R.string.ordering_err_message_title_job_dup);
        String dialog_msg = getResources().getString(R.string.ordering_err_message_job_dup);

        final Dialog after_order_dialog = new Dialog(this);
        after_order_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        after_order_dialog.setContentView(R.layout.common_cust_dialog_w_title);
        // Set dialog title
        TextView tv_title = (TextView) after_order_dialog.findViewById(R.id.tv_title);
        tv_title.setText(dialog_title);

        TextView tv_dia_message = (TextView) after_order_dialog.findViewById(R.id.tv_dia_message);
        tv_dia_message.setText(dialog_msg);
        Button btn_confirm = (Button) after_order_dialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset_times = 0;
                finishskillMain();
                Intent myIntent = new Intent(PageBookInstant.this, PageHome.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.putExtra("home", "booking");
                startActivity(myIntent);
                finish();
                after_order_dialog.dismiss();
            }
        });

        Window window = after_order_dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(wlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Show dialog on screen
        after_order_dialog.show();
    }

    /**
     * Commits a transaction that removes a newly constructed skillMain instance through this
     * activity's fragment manager.
     */
    public void finishskillMain (){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        skillMain rf = new skillMain();
        ft.remove(rf);
        ft.commit();
    }

    /**
     * Sends a push through the Firebase endpoint with P1 the device token, P2 the title, P3 the
     * text with start time and area on their own lines, and P4 the message type. The JSON goes as
     * the request body with no form parameters, and both the response and any error are ignored.
     */
    private void push_msg(String orderNo, String messageContextType, String FBToken, String orderuser, String service_id, String Time, String Client_Name, String Start_DateTime, String Addr){
        try {
            String push_message = "查看工作內容，請從速確認。\n開始時間：\n" + Start_DateTime + "\n\n" + "地區：\n" + Addr;
            JSONObject params = new JSONObject();
            params.put("P1", FBToken);
            params.put("P2", "您有合適工作");
            params.put("P3", push_message);
            params.put("P4", messageContextType);

            volleyService.postj( "index.php?ACTION=PUSHDEVICETOKEN_FIREBASE_J", null, params, PageBookInstant.thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject push_msg) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

        } catch (Exception e){

        }

    }
}
