/*
 * Lets the user enter an SMS activation code or ask for it to be sent again, posting both requests
 * with the stored login name. The "pagefrom" and "New_Tel" extras pick the flow. With
 * "fromSetting", a code for New_Tel is requested as soon as the screen opens, and a successful
 * submit saves that number to the member info and closes the screen. Otherwise the phone field is
 * sent empty, and success opens PageWelcome with the returned sid. The button handlers read the
 * two static fields at click time.
 */
package hk.com.pelrivio.fastcare_user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.util.HashMap;

import org.json.JSONObject;

public class PageActivate extends AppCompatActivity {
    String TAG = PageWelcome.class.getSimpleName();
    F helper;
    VolleyService volleyService;
    EditText et_activate_code;
    TextView tv_login_id;
    TextView tv_resend_activate_code;
    String activate_code_submit = "";
    PreUser preUser = new PreUser();
    String userName = "";
    String password = "";
    /**
     * Static, so the value outlives this activity. onCreate clears both fields before reading the
     * intent, so a value from an earlier launch never carries into this one.
     */
    static String New_Tel = "";
    static String pagefrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_activate);

        pagefrom = "";
        New_Tel = "";
        try {
            if (getIntent().getStringExtra("pagefrom") != null) {
                pagefrom = getIntent().getStringExtra("pagefrom");
            }
            if (getIntent().getStringExtra("New_Tel") != null) {
                New_Tel = getIntent().getStringExtra("New_Tel");
            }
        } catch (Exception e) {
            pagefrom = "";
            New_Tel = "";
        }

        volleyService = new VolleyService(PageActivate.this);
        helper = new F();
        // Element 0 of the sys_getac array is shown on screen and sent as the login name; element
        // 1 is kept in password.
        userName = helper.sys_getac(PageActivate.this)[0];
        password = helper.sys_getac(PageActivate.this)[1];

        // Requested on entry for the new number, before the views are set up; the reply is handled
        // asynchronously.
        if (pagefrom.equals("fromSetting")) {
            String tel = New_Tel;
            ResendActivateCode(PageActivate.this, userName, tel);
        }

        et_activate_code = findViewById(R.id.et_activate_code);
        tv_login_id = findViewById(R.id.tv_login_id);
        tv_resend_activate_code = findViewById(R.id.tv_resend_activate_code);
        tv_login_id.setText("登入名稱： " + userName);

        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From settings this returns to the calling screen; otherwise it opens PageLogin
                // and finishes this activity.
                if (pagefrom.equals("fromSetting")) {
                    finish();
                } else {
                    Intent intent = new Intent(PageActivate.this, PageLogin.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        Button btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate_code_submit = et_activate_code.getText().toString();
                // Only the settings flow sends New_Tel; every other flow sends an empty tel.
                String tel = "";
                if (pagefrom.equals("fromSetting")) {
                    tel = New_Tel;
                }
                SubmitActivateCode(PageActivate.this, userName, tel, activate_code_submit);

            }
        });

        tv_resend_activate_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = "";
                if (pagefrom.equals("fromSetting")) {
                    tel = New_Tel;
                }
                ResendActivateCode(PageActivate.this, userName, tel);
            }
        });
    }

    /**
     * Posts P1 USER, P2 login name, P3 tel and P4 code. A status of true counts as success. Any
     * other status, or a reply with no status, shows the invalid-code message.
     */
    public void SubmitActivateCode(final Context context, final String userName, final String tel, String ac) {
        try {
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("P1", "USER");
            postParams.put("P2", userName);
            postParams.put("P3", tel);
            postParams.put("P4", ac);

            Log.w("ActResp", userName + " " + tel + " " + ac);
            VolleyService.postj("sms.php?ACTION=DO_SMS_ACTIVATE_SUBMIT_CODE", postParams, null, TAG, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (jsonObject.toString().length() > 0 && jsonObject.toString() != "") {
                            Log.w("ActResp", jsonObject.toString());
                            // getString throws JSONException when status is missing; the catch
                            // below reports that as an invalid code.
                            if (jsonObject.getString("status").equals("true")) {
                                helper.sb(context, "認證完成中", 2);

                                if (pagefrom.equals("fromSetting")) {
                                    PreUser preUser = new PreUser();
                                    HashMap<String, String> memUpdate = new HashMap<>();
                                    memUpdate.put("tel", tel);
                                    // Updates the stored member info for sys_getac element 2 with
                                    // only the tel key, then closes this screen.
                                    preUser.updateMemInfo(context, helper.sys_getac(context)[2], memUpdate);
                                    finish();
                                } else {
                                    Intent intent = new Intent(context, PageWelcome.class);
                                    // If the reply has status true but no sid, getString throws
                                    // here. The user then sees the invalid-code message even
                                    // though the server reported success.
                                    intent.putExtra("sid", jsonObject.getString("sid"));
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                helper.sb(context, "啟動碼無效", 2);
                            }
                        }
                    } catch (Exception e1) {
                        helper.sb(context, "啟動碼無效", 2);
                    }
                }
            }, new Response.ErrorListener() {
                // Network and server errors arrive here and show nothing. The catch below covers
                // only exceptions raised while the request is built or sent.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
        } catch (Exception e) {
            helper.sb(context, "認證沒有回應，請檢查網絡連線", 2);
        }
    }

    /**
     * Asks the server to send a new code with P1 USER, P2 login name and P3 tel, which is empty
     * outside the settings flow. Status true shows the sent message; any other status, or a reply
     * without status, shows the please-wait message.
     */
    public void ResendActivateCode(final Context context, final String userName, final String tel) {
        try {
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("P1", "USER");
            postParams.put("P2", userName);
            postParams.put("P3", tel);

            VolleyService.postj("sms.php?ACTION=DO_SMS_ACTIVATE", postParams, null, TAG, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (jsonObject.toString().length() > 0 && jsonObject.toString() != "") {
                            if (jsonObject.getString("status").equals("true")) {
                                helper.sb(context, "已發出啟動碼", 2);
                            } else {
                                helper.sb(context, "請求處理中，請稍後", 2);
                            }
                        }
                    } catch (Exception e1) {
                        helper.sb(context, "請求處理中，請稍後", 2);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
        } catch (Exception e) {
            helper.sb(context, "請檢查網絡連線", 2);
        }
    }
}
