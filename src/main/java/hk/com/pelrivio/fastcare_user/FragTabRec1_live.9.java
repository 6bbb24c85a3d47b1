package hk.com.pelrivio.fastcare_user;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import hk.com.pelrivio.fastcare_user.model.VolleyService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab fragment that lists service records and pulls their schedule, service and device-token data
 * from the server. It also sends Firebase push messages to the order user.
 */
public class FragTabRec1_live extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ProgressBar mProgress;

    private SimpleExpandableListAdapter adapter;

    /**
     * list holds one map per group row for the adapter, and elist holds the matching child rows.
     * Both are indexed like the s_ lists.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    ArrayList<ArrayList<HashMap<String, String>>> elist = new ArrayList<ArrayList<HashMap<String, String>>>();

    F f = new F();
    VolleyService volleyService;

    boolean falseConfirm = false;

    /**
     * The s_ lists are parallel columns. Index j in every list describes the same row.
     */
    ArrayList<String> s_address = new ArrayList<String>();
    ArrayList<String> s_address2 = new ArrayList<String>();
    ArrayList<String> s_time = new ArrayList<String>();
    ArrayList<String> s_wages = new ArrayList<String>();
    ArrayList<String> s_bonus = new ArrayList<String>();
    ArrayList<String> s_orderuser = new ArrayList<String>();
    ArrayList<String> s_serviceid = new ArrayList<String>();
    ArrayList<String> s_status = new ArrayList<String>();
    ArrayList<String> s_skillcode = new ArrayList<String>();
    ArrayList<String> s_extra_details = new ArrayList<String>();
    ArrayList<String> s_score = new ArrayList<String>();
    ArrayList<Bitmap> s_maidicon = new ArrayList<Bitmap>();
    ArrayList<String> s_skillcode1 = new ArrayList<String>();
    ArrayList<String> s_skillcode2 = new ArrayList<String>();
    ArrayList<String> s_skillcode3 = new ArrayList<String>();
    ArrayList<String> s_skillcode4 = new ArrayList<String>();
    ArrayList<String> s_skillcode5 = new ArrayList<String>();
    ArrayList<String> s_skillcode6 = new ArrayList<String>();
    ArrayList<String> s_sid = new ArrayList<String>();
    ArrayList<String> s_service_days = new ArrayList<String>();
    ArrayList<String> s_matching_points = new ArrayList<String>();
    ArrayList<String> s_address_display = new ArrayList<String>();
    ArrayList<String> s_serv_type = new ArrayList<String>();

    /**
     * The s2_ lists are a second set of parallel columns, keyed by s2_serviceid.
     */
    ArrayList<String> s2_address = new ArrayList<String>();
    ArrayList<String> s2_address2 = new ArrayList<String>();
    ArrayList<String> s2_time = new ArrayList<String>();
    ArrayList<String> s2_wages = new ArrayList<String>();
    ArrayList<String> s2_bonus = new ArrayList<String>();
    ArrayList<String> s2_orderuser = new ArrayList<String>();
    ArrayList<String> s2_serviceid = new ArrayList<String>();
    ArrayList<String> s2_status = new ArrayList<String>();
    ArrayList<String> s2_skillcode = new ArrayList<String>();
    ArrayList<String> s2_extra_details = new ArrayList<String>();
    ArrayList<String> s2_helper_no = new ArrayList<String>();
    ArrayList<String> s2_serv_type = new ArrayList<String>();
    ArrayList<String> s2_fixed_days = new ArrayList<String>();

    /**
     * Loads every schedule entry for Serv_ID, builds the time label for its s2 row, then passes
     * that label on to dl_link_service_w_progress.
     */
    private void get_manbook_schedule_n_list_helper(final String Serv_ID, final String header_no, final String wage, final String bonus, final String extra) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("P1", Serv_ID);
            params.put("P2", "ALL");

            volleyService.postj("index.php?ACTION=GETSERVICEDATEBYSERVIDDATE", params, null, "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        int Count = 0;
                        Log.w("Scheduledata", jsonArray.toString());
                        String DateTime_To = "";
                        String DateTime_From = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // If the data array is empty, both strings stay "" and the substring
                            // calls below throw. The catch then hides mProgress and no label is
                            // set.
                            if (i == 0) {
                                DateTime_To = jsonObject.getString("DateTime_To");
                            }
                            if (i == jsonArray.length() - 1) {
                                DateTime_From = jsonObject.getString("DateTime_From");
                            }
                            Count += 1;
                            Log.w("DateTime_From", DateTime_From);
                            Log.w("DateTime_To", DateTime_To);
                        }
                        // Build the time label from the first and last schedule entries
                        for (int i = 0; i < s2_serviceid.size(); i++) {
                            // Only the first row whose service id matches is relabelled and sent
                            // on, because of the break below. s2_fixed_days and s2_time must be
                            // index-aligned with s2_serviceid.
                            if (s2_serviceid.get(i).equals(Serv_ID)) {
                                if (Count <= 1) {
                                    // Labels take the date from the first entry's DateTime_To and
                                    // the end date from the last entry's DateTime_From. Hours come
                                    // from characters 11 to 15 of each, so both strings must be at
                                    // least 16 characters long. With Count of 1, the first entry
                                    // is also the last, so both values come from one row.
                                    s2_time.set(i, (DateTime_To.substring(0, 10) + "\n1天\n") + (DateTime_From.substring(11, 16) + " - " + DateTime_To.substring(11, 16)));
                                } else if (s2_fixed_days.get(i).equals("不固定")) {
                                    // Three schedule entries give a label ending in "共3天" plus the
                                    // hour range. This branch only adds a line break before 共 when
                                    // the days are not fixed.
                                    s2_time.set(i, (DateTime_To.substring(0, 10) + "\n至 " + DateTime_From.substring(0, 10) + "\n") + (s2_fixed_days.get(i) + "\n共" + Count + "天\n" + DateTime_From.substring(11, 16) + " - " + DateTime_To.substring(11, 16)));
                                } else {
                                    s2_time.set(i, (DateTime_To.substring(0, 10) + "\n至 " + DateTime_From.substring(0, 10) + "\n") + (s2_fixed_days.get(i) + "共" + Count + "天\n" + DateTime_From.substring(11, 16) + " - " + DateTime_To.substring(11, 16)));
                                }

                                Log.w("SCORE", s2_time.get(i));

                                dl_link_service_w_progress(Serv_ID, header_no, wage, bonus, s2_time.get(i));
                                break;
                            }
                        }

                    }catch (Exception e){
                        mProgress.setVisibility(View.GONE);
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
     * Rebuilds the adapter's group rows from the s_ lists and then notifies the adapter. adapter
     * must already be set.
     */
    public void update_helper_list() {
        if (!list.isEmpty())
            list.clear();

        // Every s_ list is read at index j, so each must be at least as long as s_address. A
        // shorter list throws IndexOutOfBoundsException partway through, after some items have
        // already been added.
        for (int j = 0; j < s_address.size(); j++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("address", s_address.get(j));
            item.put("address2", s_address2.get(j));
            item.put("address_display", s_address_display.get(j));
            item.put("time", s_time.get(j));
            item.put("wages", s_wages.get(j));
            item.put("bonus", s_bonus.get(j));
            item.put("orderuser", s_orderuser.get(j));
            item.put("serviceid", s_serviceid.get(j));
            item.put("status", s_status.get(j));
            // no_order and Order_Skill both carry s_skillcode.
            item.put("no_order", s_skillcode.get(j));
            item.put("score", s_score.get(j));
            item.put("skill1", s_skillcode1.get(j));
            item.put("skill2", s_skillcode2.get(j));
            item.put("skill3", s_skillcode3.get(j));
            item.put("skill4", s_skillcode4.get(j));
            item.put("skill5", s_skillcode5.get(j));
            item.put("skill6", s_skillcode6.get(j));
            item.put("matching_points", s_matching_points.get(j));
            item.put("Serv_Type", s_serv_type.get(j));
            item.put("Order_Skill", s_skillcode.get(j));
            list.add(item);

            // Each group gets exactly one child row, holding the "確認" label.
            ArrayList<HashMap<String, String>> llist = new ArrayList<HashMap<String, String>>();
            for (int k = 0; k < 1; k++) {
                HashMap<String, String> lcontacts = new HashMap<String, String>();
                lcontacts.put("order", "確認");
                llist.add(lcontacts);
            }
            // elist is only appended to here and is not cleared with list.
            elist.add(llist);
        }
        adapter.notifyDataSetChanged();
    }

    public void InsertDeviceToken_TK(final String P1) {
        try {
            // getToken() returns null until a token has been generated, and that null is then sent
            // as P2.
            String TK =  FirebaseInstanceId.getInstance().getToken();
            Map<String, String> params = new HashMap<String, String>();
            params.put("P1", P1);
            params.put("P2", TK);
            params.put("P3", "User");
            params.put("P4", "FIREBASE");

            volleyService.postj("index.php?ACTION=INSERTDEVICETOKEN_TK", params, null, "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } catch (Exception e){  }
    }

    /**
     * First step of the push chain: device token, then service detail, then push. Nothing is sent
     * unless a device token is found.
     */
    private void get_FB_Token(final String Order_No, final String messageContextType, final String orderuser, final String service_id, final String Time, final String add_work, final boolean multi_helper) {
        f.sb(getActivity(), "處理中", 1);

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("P1", orderuser);
            params.put("P2", "ALL");

            volleyService.postj("index.php?ACTION=GETDEVICETOKENBYMEMID", params, null, "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String JOB_Device_Token = "";
                    JSONArray jsonArray;
                    try {
                        jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JOB_Device_Token = jsonObject.getString("device_token");

                        }
                    } catch (Exception e) {  }

                    // With no token row, or a failed parse, the chain stops here and no push is
                    // sent. When several rows come back, the last row's device_token is used.
                    if( !JOB_Device_Token.equals("") ){
                        get_skilldetail_to_msg(Order_No, messageContextType, JOB_Device_Token, orderuser, service_id, Time, add_work, multi_helper);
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
     * Looks up the service text for the push body. Every outcome ends in push_msg.
     */
    private void get_skilldetail_to_msg(final String Order_No, final String messageContextType, final String FB_Token, final String orderuser, final String service_id, final String Time, final String add_work, final boolean multi_helper) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("P1", service_id);

            volleyService.postj("index.php?ACTION=GETSERVICEBYSERVICEID", params, null, "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");

                        String Skill1_sub = "";
                        // Only the first row's Skill1_sub is read. An empty data array throws, and
                        // that falls through to the catch.
                        for (int i = 0; i < 1; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Skill1_sub += jsonObject.getString("Skill1_sub");
                        }

                        // Any failure in this lookup still sends the push, with an empty service
                        // text. Once a device token is found, exactly one push_msg call follows on
                        // every path.
                        push_msg(Order_No, messageContextType, FB_Token, orderuser, service_id, Time, Skill1_sub, add_work, multi_helper);
                    }catch (Exception e){
                        mProgress.setVisibility(View.GONE);
                        push_msg(Order_No, messageContextType, FB_Token, orderuser, service_id, Time, "", add_work, multi_helper);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    push_msg(Order_No, messageContextType, FB_Token, orderuser, service_id, Time, "", add_work, multi_helper);
                }
            });
        } catch (Exception e) {
            push_msg(Order_No, messageContextType, FB_Token, orderuser, service_id, Time, "", add_work, multi_helper);
        }
    }

    private void push_msg(String Order_No, String messageContextType, String JOB_Device_Token, String orderuser, String service_id, String serviceTime, String Skill1_sub, String add_work, boolean multi_helper) {
        String Title = "";
        String Body = "";
        // Any type other than "JobConfirm" produces the cancellation title and body. The type
        // string is also forwarded as P4.
        if (messageContextType.equals("JobConfirm")) {
            Title = "工作已確認";
            Body = "成功配對工作，請到聊天室與僱主聯絡。\n\n\n" + Order_No + "\n\n時間：\n" + serviceTime + "\n\n服務：\n" + Skill1_sub + "地區：\n" + add_work;
        } else {
            Title = "訂單編號" + Order_No + "已取消";
            Body = "很抱歉！僱主/客戶已取消服務\n編號：\n" + Order_No + "\n\n時間：\n" + serviceTime + "\n\n服務：\n" + Skill1_sub + "地區：\n" + add_work;
        }

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("P1", JOB_Device_Token);
            jsonObj.put("P2", Title);
            jsonObj.put("P3", Body);
            jsonObj.put("P4", messageContextType);

                // The message goes out as a JSON body, not as form params. The result is ignored.
                volleyService.postj("index.php?ACTION=PUSHDEVICETOKEN_FIREBASE_J", null, jsonObj, "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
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


    /**
     * Fire-and-forget status update. Errors and responses are both ignored.
     */
    private void ul_Service(String factor, String FAIL) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("P1", factor);
            params.put("P2", FAIL);

            volleyService.postj("index.php?ACTION=UPDATESERVICESTATUS", params, null, "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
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
    public void onStop() {
        super.onStop();
        // Every request in this fragment uses this tag, so this one call covers all of them.
        volleyService.removeQueue("TAG_FC_FragTabRec1_live");
    }

    /**
     * Both buttons show the same completion step and open PageHome with "toConfirm". Only the call
     * button also tries to open the dialer.
     */
    public void cust_dialog_Skill_4_Dialog() {
        final Dialog News_dialog = new Dialog(getActivity());
        News_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        News_dialog.setContentView(R.layout.custom_common_dialog_wurl_ntitle_yn);

        TextView tv_dia_title = (TextView) News_dialog.findViewById(R.id.tv_dia_title);
        tv_dia_title.setText("");
        TextView tv_dia_message = (TextView) News_dialog.findViewById(R.id.tv_dia_message);
        tv_dia_message.setText("樂助公司會安排你與陪月員面見，你可進入WhatsApp或致電 21000000 聯絡樂助公司。");
        Button btn_ok = (Button) News_dialog.findViewById(R.id.btn_confirm);
        btn_ok.setText("致電");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f.sb(getActivity(), "工作確認完成", 1);

                Intent to_Page_Msg = new Intent(getContext(), PageHome.class);
                to_Page_Msg.putExtra("home", "toConfirm");
                startActivity(to_Page_Msg);

                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call. Without CALL_PHONE granted, only the navigation happens.
                if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Uri number = Uri.parse("tel:" + "21000000");
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }
                News_dialog.dismiss();
            }
        });
        Button btn_cl = (Button) News_dialog.findViewById(R.id.btn_cancel);
        btn_cl.setText("返回");
        btn_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f.sb(getActivity(), "工作確認完成", 1);

                Intent to_Page_Msg = new Intent(getContext(), PageHome.class);
                to_Page_Msg.putExtra("home", "toConfirm");
                startActivity(to_Page_Msg);

                News_dialog.dismiss();
            }
        });

        Window window = News_dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // This must run after setContentView and before show() so the dialog fills the screen.
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        News_dialog.show();
    }

    private void DoRecRefresh() {
        // Set before the reload starts, and it stays true even if the reload throws.
        falseConfirm = true;
        try {


            // The lists are replaced with new instances rather than cleared. Any object still
            // holding an old list keeps the old rows. list and elist are not reset here.
            s_address = new ArrayList<String>();
            s_address2 = new ArrayList<String>();
            s_time = new ArrayList<String>();
            s_wages = new ArrayList<String>();
            s_bonus = new ArrayList<String>();
            s_orderuser = new ArrayList<String>();
            s_serviceid = new ArrayList<String>();
            s_status = new ArrayList<String>();
            s_skillcode = new ArrayList<String>();
            s_extra_details = new ArrayList<String>();
            s_score = new ArrayList<String>();
            s_maidicon = new ArrayList<Bitmap>();
            s_skillcode1 = new ArrayList<String>();
            s_skillcode2 = new ArrayList<String>();
            s_skillcode3 = new ArrayList<String>();
            s_skillcode4 = new ArrayList<String>();
            s_skillcode5 = new ArrayList<String>();
            s_skillcode6 = new ArrayList<String>();
            s_sid = new ArrayList<String>();
            s_service_days = new ArrayList<String>();
            s_matching_points = new ArrayList<String>();
            s_address_display = new ArrayList<String>();
            s_serv_type = new ArrayList<String>();

            s2_address = new ArrayList<String>();
            s2_address2 = new ArrayList<String>();
            s2_time = new ArrayList<String>();
            s2_wages = new ArrayList<String>();
            s2_bonus = new ArrayList<String>();
            s2_orderuser = new ArrayList<String>();
            s2_serviceid = new ArrayList<String>();
            s2_status = new ArrayList<String>();
            s2_skillcode = new ArrayList<String>();
            s2_extra_details = new ArrayList<String>();
            s2_helper_no = new ArrayList<String>();
            s2_serv_type = new ArrayList<String>();
            s2_fixed_days = new ArrayList<String>();

            dl_rec_service_w_progress();
        } catch (Exception e) {  }
    }


    /**
     * backgroundColor and textColor are not applied. Only the message text is shown.
     */
    private void cust_dialog(String messageBody, String backgroundColor, String textColor) {
        final Dialog cust_dialog = new Dialog(getContext());
        cust_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cust_dialog.setContentView(R.layout.custom_common_dialog);

        TextView tv_dia_message = (TextView) cust_dialog.findViewById(R.id.tv_dia_message);
        tv_dia_message.setText(messageBody);
        tv_dia_message.setGravity(Gravity.CENTER);

        Button btn_ok = (Button) cust_dialog.findViewById(R.id.btn_confirm);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cust_dialog.dismiss();
            }
        });

        Window window = cust_dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        cust_dialog.show();
    }

    private class APITask extends AsyncTask<Void, Void, Void> {

        /**
         * This runs on a background thread.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // The loop runs over the size of s2_address2 but reads s2_serviceid. The two lists
            // must have the same length.
            for (int j = 0; j < s2_address2.size(); j++) {

                get_manbook_schedule(  s2_serviceid.get(j) );
                Log.w("APITask","Running");
            }
            updateHeaderListview();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

}
