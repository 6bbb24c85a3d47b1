/*
 * Submits a booking that the previous screen passed in as a JSON string to the server's SUBMITJOB
 * action, then shows the outcome. onCreate reads the intent extras and calls online_match_result,
 * which posts the order through VolleyService under thisTAG. A reply containing "same date job
 * exists." opens the duplicate dialog. Otherwise the first returned entry's "_ID" becomes Serv_ID
 * and successDialog shows it. Every failure goes to reset_dl_3time, which reposts with P3 set to
 * "N" until the third failure and then shows an error dialog; each dialog's confirm button returns
 * to PageHome and finishes this activity.
 */
package hk.com.pelrivio.fastcare_user.views.booking;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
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
import hk.com.pelrivio.fastcare_user.URL;
import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageBookBooking extends AppCompatActivity {

    /**
     * Tag attached to every request this screen queues, so that onBackPressed can remove them all
     * through VolleyService.removeQueue.
     */
    public static final String thisTAG = "TAG_FC_PageBookBooking";
    VolleyService volleyService;
    /**
     * data holds the raw booking JSON string. Serv_ID is filled from the server reply and shown as
     * the order number.
     */
    String TAG = "PageBookInstant", JSON_response_Ref, data, Serv_ID, address_text;
    String skillcode;
    F app = new F();
    String United_BASE_URL_Volley = URL.United_BASE_URL_Volley;
    TextView tv_hint;

    ImageButton back;
    /**
     * backpressed counts back presses while matching. reset_times counts failed submissions and is
     * cleared when an error or duplicate dialog is confirmed.
     */
    int backpressed = 0, reset_times = 0;
    /**
     * NewOrder is sent as P3: "Y" on a first submission and "N" on each automatic resubmission.
     */
    String errorLog = "", errorLog_Detail = "", NewOrder = "Y";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_book_loading);

        volleyService = new VolleyService(this);

        tv_hint = (TextView)findViewById(R.id.tv_hint);

        // Un-wrapp Request data
        Intent intent = getIntent();
        // The same string is parsed twice: once as the request body and again in the response
        // handler to read workplace and datetimefromto.
        data = (String) intent.getSerializableExtra("data");
        address_text = intent.getStringExtra("address_text");
        // Chooses between the default and the alternate success message in successDialog.
        skillcode = intent.getStringExtra("skillcode");

        // Marks the first submission as a new order before any retry sets it to "N".
        NewOrder = "Y";
        online_match_result();

        backpressed = 0;

    }

    @Override
    public void onBackPressed() {
        // Presses 1 to 11 (counter 0 to 10) only show the hint; the 12th press leaves the screen
        // and drops its pending request, so no answer comes back to a closed screen.
        if(backpressed <= 10) {
            app.sb(PageBookBooking.this,"配對中，請稍後",1);
            backpressed = backpressed + 1;
        } else {
            VolleyService.removeQueue(thisTAG);
            super.onBackPressed();
        }
    }

    /**
     * Builds form parameters: P1 is the third element of the array from app.sys_getac, P2 is the
     * fixed "MANBOOK" and P3 is NewOrder. The parsed data is sent as the JSON body.
     */
    private void online_match_result() {
        tv_hint.setText("配對中請稍後");
        try{
            Map<String, String> para_s = new HashMap<String, String>();

            String[] actn = app.sys_getac(PageBookBooking.this);
            para_s.put("P1", actn[2]);
            para_s.put("P2", "MANBOOK");
            para_s.put("P3", NewOrder);

            JSONObject JSON_JO = new JSONObject(data);

            // Failures are tagged by stage for the error reference code: 1 for an exception while
            // reading the reply, 2 for a Volley error, and 3 for an exception before the request
            // is sent, such as data that is not valid JSON.
            volleyService.postj("index.php?ACTION=SUBMITJOB", para_s, JSON_JO, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.w("Booking",response.toString());

                    try{
                        // The whole serialized reply is searched, so the duplicate text is matched
                        // wherever it appears.
                        if(response.toString().contains("same date job exists.")){
                            NewOrder = "Y";
                            dia_job_dup();
                        }else{
                            JSONObject response_data = null;
                            response_data = new JSONObject(data);

                            // Keeps the datavalue of the last workplace entry whose datatype is
                            // "4", or an empty string if none matches. If the array is missing, a
                            // JSONException is thrown into the stage 1 catch.
                            JSONArray workplace = response_data.getJSONArray("workplace");
                            String reworkplace = "";
                            for(int i = 0; i < workplace.length(); i++) {
                                JSONObject tmp_wp = null;
                                tmp_wp = workplace.getJSONObject(i);
                                if(tmp_wp.getString("datatype").equals("4")) {
                                    reworkplace = tmp_wp.getString("datavalue");
                                }
                            }

                            JSONArray datetimefromto = response_data.getJSONArray("datetimefromto");
                            String redatetimefromto = "";
                            // Only index 0 sets the value, so the start time comes from the first
                            // datetimefromto entry.
                            for(int i = 0; i < datetimefromto.length(); i++) {
                                JSONObject tmp_from = null;
                                tmp_from = datetimefromto.getJSONObject(i);

                                if(i == 0) {
                                    redatetimefromto = tmp_from.getString("datetimefrom");
                                }
                            }

                            // A missing or empty "data" array makes getJSONObject(0) throw, which
                            // counts as a stage 1 failure and triggers a resubmission.
                            JSONArray tmp_response = response.getJSONArray("data");

                            // only the first returned entry is read
                            JSONObject rspn = null;
                            for(int i = 0; i < 1; i++) {
                                rspn = tmp_response.getJSONObject(i);

                                // Serv_ID takes the entry's "_ID", not its "Serv_ID" field.
                                Serv_ID = rspn.getString("_ID");
                                String oid = rspn.getString("Serv_ID");
                            }

                            successDialog();
                        }



                    }catch (Exception e){
                        // Stage 1 is the only path that passes the exception text into
                        // errorLog_Detail.
                        app.sb(PageBookBooking.this,"重新發單中",2);
                        reset_dl_3time(1,e.toString());
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError VE_ERROR) {
                    app.sb(PageBookBooking.this,"重新發單中",2);
                    reset_dl_3time(2,"");
                }
            });


        }catch(Exception e){
            app.sb(PageBookBooking.this,"重新發單中",2);
            reset_dl_3time(3,"Not able to get JSON");
        }
    }

    /**
     * Starts from the ordered_common_message resource, replaces it for skill codes 0003, 0004 and
     * 0006, then appends the order number. For example, Serv_ID "123" makes the text end with
     * "訂單編號: 123".
     */
    public void successDialog() {

        String dialogMessage = getResources().getString(R.string.ordered_common_message);

        if (skillcode.equals("0003") || skillcode.equals("0004") || skillcode.equals("0006")) {
            dialogMessage = "訂單已確立，稍後會有專人聯絡閣下。";
        }

        dialogMessage = dialogMessage + "\n\n訂單編號: " + Serv_ID;

        final Dialog after_order_dialog = new Dialog(PageBookBooking.this);
        after_order_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        after_order_dialog.setContentView(R.layout.custom_after_order_dialog);

        TextView tv_dia_message = (TextView) after_order_dialog.findViewById(R.id.tv_dia_message);
        tv_dia_message.setText(dialogMessage);


        Button btn_confirm = (Button) after_order_dialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // FLAG_ACTIVITY_CLEAR_TOP brings an existing PageHome forward and clears the
                // activities above it. The "home" extra is set to "booking".
                Intent intent = new Intent(getApplicationContext(), PageHome.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("home", "booking");
                startActivity(intent);
                after_order_dialog.dismiss();

                finishskillMain();


                finish();
            }
        });

        // Stretches the dialog to full screen. The added flags let it appear over the lock screen
        // and turn the screen on.
        Window window = after_order_dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // showing dialog
        after_order_dialog.show();
    }


    // Resubmits the order after a failure; on the third failure shows an error dialog instead
    private void reset_dl_3time(int int_stage, String err) {
        // A count of zero means a new failure sequence, so logs from an earlier sequence are
        // cleared first. Example: failures at stages 2, then 1, then 2 build errorLog as "2, " and
        // then "2, 1, ". The third failure appends "2 ", so the reference code shows "2, 1, 2 ".
        if(reset_times == 0) {
            errorLog = "";
            errorLog_Detail = "";
        }
        reset_times++;
        // reset_times rises by one per failure, so the dialog appears only on exactly the third
        // one. The first two failures take the else branch and resubmit.
        if(reset_times==3) {
            NewOrder = "Y";
            errorLog = errorLog + int_stage + " ";
            errorLog_Detail = errorLog_Detail + int_stage + ": " + err + "\n";

            String ordering_err_message_title = getResources().getString(R.string.ordering_err_message_title);
            String ordering_err_message = getResources().getString(R.string.ordering_err_message) + "\n參考代碼: " + errorLog;

            final Dialog after_order_dialog = new Dialog(PageBookBooking.this);
            after_order_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            after_order_dialog.setContentView(R.layout.common_cust_dialog_w_title);

            TextView tv_title = (TextView) after_order_dialog.findViewById(R.id.tv_title);
            tv_title.setText(ordering_err_message_title);
            TextView tv_dia_message = (TextView) after_order_dialog.findViewById(R.id.tv_dia_message);
            tv_dia_message.setText(ordering_err_message);

            Button btn_confirm = (Button) after_order_dialog.findViewById(R.id.btn_confirm);
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the counter and logs so a later booking starts its failure count at
                    // zero.
                    reset_times = 0;

                    errorLog = "";
                    errorLog_Detail = "";

                    finishskillMain();
                    Intent intent = new Intent(PageBookBooking.this, PageHome.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("home", "booking");
                    startActivity(intent);
                    finish();
                    after_order_dialog.dismiss();



                }
            });

            Window window = after_order_dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

            // showing dialog
            after_order_dialog.show();
        } else {
            errorLog = errorLog + int_stage + ", ";
            errorLog_Detail = errorLog_Detail + int_stage + ": " + err + "\n";

            app.sb(PageBookBooking.this, "重新發單中", 2);
            // Marks the resubmission as not new, then calls online_match_result again, which
            // re-parses data and posts under the same tag.
            NewOrder = "N";
            online_match_result();
        }
    }

    /**
     * Shows the titled duplicate-job dialog. Its confirm button clears reset_times, calls
     * finishskillMain, returns to PageHome with the same flags and extra as the other dialogs, and
     * finishes.
     */
    public void dia_job_dup() {

        String ordering_err_message_title_job_dup = getResources().getString(R.string.ordering_err_message_title_job_dup);
        String ordering_err_message_job_dup = getResources().getString(R.string.ordering_err_message_job_dup);


                final Dialog after_order_dialog = new Dialog(PageBookBooking.this);
                after_order_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                after_order_dialog.setContentView(R.layout.common_cust_dialog_w_title);

                TextView tv_title = (TextView) after_order_dialog.findViewById(R.id.tv_title);
                tv_title.setText(ordering_err_message_title_job_dup);
                TextView tv_dia_message = (TextView) after_order_dialog.findViewById(R.id.tv_dia_message);
                tv_dia_message.setText(ordering_err_message_job_dup);

                Button btn_confirm = (Button) after_order_dialog.findViewById(R.id.btn_confirm);
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reset_times = 0;

                        finishskillMain();
                        Intent intent = new Intent(PageBookBooking.this, PageHome.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("home", "booking");
                        startActivity(intent);
                        finish();
                        after_order_dialog.dismiss();



                    }
                });

                Window window = after_order_dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(wlp);
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

                // showing dialog
                after_order_dialog.show();

    }

    /**
     * Creates a fresh skillMain instance and commits a transaction that removes that instance
     * through the framework FragmentManager.
     */
    public void finishskillMain() {
        skillMain skillMain = new skillMain();
        android.app.FragmentManager fm = getFragmentManager();
        android.app.FragmentTransaction sft = fm.beginTransaction();
        sft.remove(skillMain);
        sft.commit();
    }

    /**
     * Builds a notification text from the start time and district and posts it to
     * PUSHDEVICETOKEN_FIREBASE_J. It uses cli_id as P1, a fixed title as P2, the text as P3 and
     * UPT as P4. Of the other parameters, only redatetimefromto and reworkplace are read.
     */
    private void push_msg(String his_id, String UPT, String cli_id, String oid, String status, String JobType, String operate, String redatetimefromto, String reworkplace) {
        try{
            //push message
            String tmp_msg = "查看工作內容，請從速確認。"
                    + "\n" + "開始時間：" + "\n" + redatetimefromto
                    + "\n\n" + "地區：" + "\n" + reworkplace;


            String  UPT_PM = UPT;
            JSONObject rps = null;
            rps = new JSONObject();
            rps.put("P1", cli_id);
            rps.put("P2", "您有合適工作");
            rps.put("P3", tmp_msg);
            rps.put("P4", UPT_PM);

            // No form parameters are passed, only the JSON body. The reply and any error are
            // ignored, and exceptions are swallowed by the empty catch. Because it uses thisTAG, a
            // back-press removal also covers this request.
            volleyService.postj("index.php?ACTION=PUSHDEVICETOKEN_FIREBASE_J", null, rps, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError VE_ERROR) {

                }
            });
        }catch(Exception e){

        }
    }

}
