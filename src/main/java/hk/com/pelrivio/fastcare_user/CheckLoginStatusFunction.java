/*
 * Checks the signed-in member's account status on the server every 30 minutes and reacts to the
 * answer. checkLoginHandler starts a self-reposting Runnable on a Handler; each run sends
 * CHECK_STATUS through VolleyService. An ACTIVE answer calls renew_token, which signs in again and
 * saves the returned token. SUSPEND, BLOCKED, INACTIVE and MULTILOGIN stop the timer and open a
 * full-screen dialog whose button signs the user out and opens PageLogin. logout builds a
 * confirmation dialog that does the same sign-out, and also signs out of Facebook. The static
 * context and running fields are shared by every instance.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import hk.com.pelrivio.fastcare_user.Interface.IntMain;
import hk.com.pelrivio.fastcare_user.model.DatabaseQuery;
import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckLoginStatusFunction {

    final F session = new F();
    static String TAG = "UserFunction";
    static Context context;
    Handler handler = new Handler();
    IntMain intMain;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, so the status is checked every 30 minutes.
     */
    static final long freq = 30 * 60 * 1000;
    boolean stop = false;
    VolleyService volleyService;
    /** The instance whose timer runs, so that logout stops that one. */
    static CheckLoginStatusFunction running;
    public CheckLoginStatusFunction(Context context)
    {
        // The field is static, so each new instance replaces the context that every other
        // instance's callbacks and dialogs use.
        this.context = context;
        volleyService = new VolleyService(this.context);
    }

    public void checkLoginHandler() {
        // logout stops the timer through this field, so it only reaches the instance that last
        // called this method.
        running = this;
        // Pending runs are removed first, so calling this twice does not start two loops; the
        // first check runs one full interval later, not at once.
        handler.removeCallbacks(updateTimer);
            handler.postDelayed(updateTimer, freq);
    }
    public void stopLoginHandler()
    {
        handler.removeCallbacks(updateTimer);
    }

    // re-checks the member status every freq milliseconds
    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
           CheckMemStatus();
            // Reposting at the end keeps the loop going until removeCallbacks is called; the
            // Handler runs it on the looper of the thread that created it.
            handler.postDelayed(this, freq);
        }
    };

    public void CheckMemStatus()
    {
        try
        {
        Map<String, String> parms = new HashMap<>();
        // Element 2 of the session array is sent as P1 and element 0 as P2.
        parms.put("P1", session.sys_getac(CheckLoginStatusFunction.context)[2]);
        parms.put("P2", session.sys_getac(CheckLoginStatusFunction.context)[0]);



            // The answer arrives asynchronously in the listeners below; a network error is only
            // logged, and the timer keeps running.
            volleyService.postj("index.php?ACTION=CHECK_STATUS", parms,  null, TAG,
                    new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.toString().length() >0 && response.toString()!= "") {
                            Log.w("InsertDeviceToken", response.toString());
                            // A missing key makes getString throw, which the catch below logs, and
                            // no action is taken.
                            String status = response.getString("status");
                            // Any status other than "true" is ignored, and the next check follows
                            // as scheduled.
                            if (status.equals("true")) {
                                String status2 = response.getString("Mem_Status");
                                if(status2.equals("ACTIVE"))
                                {
                                    Log.w("CheckAcc", "Do Renew");
                                    // Elements 0 and 1 of the session array are passed as the
                                    // account and the password.
                                    renew_token(session.sys_getac(CheckLoginStatusFunction.context)[0],session.sys_getac(CheckLoginStatusFunction.context)[1]);

                                }
                                else if(status2.equals("SUSPEND"))
                                {
                                    Log.w("CheckAcc", "SUSPEND");
                                    // Each alert stops the timer first; a Mem_Status value not
                                    // listed here leaves the timer running without a dialog.
                                    cust_dialog_login_alert("","你的帳號已被暫停使用，請與ExampleCo聯絡。", "");
                                }
                                else if(status2.equals("BLOCKED"))
                                {
                                    Log.w("CheckAcc", "BLOCKED");
                                    cust_dialog_login_alert("","你的帳號已被限制使用，請與ExampleCo聯絡。", "");

                                }
                                else if(status2.equals("INACTIVE"))
                                {
                                    Log.w("CheckAcc", "INACTIVE");
                                    cust_dialog_login_alert("","你尚未輸入驗證碼啟動帳戶，請按鍵重新發送驗證碼。", "");
                                }
                                else if(status2.equals("MULTILOGIN"))
                                {
                                    Log.w("CheckAcc", "MULTILOGIN");
                                    cust_dialog_login_alert("","你的帳號已在其他裝置登入，請重新登入。", "");
                                }

                            }
                        }
                    } catch (Exception E) {
                        Log.w("CheckAcc", "in_fail" + E.toString());
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.w("CheckAcc", "fail1" + error.toString());
                }
            });
    } catch (Exception E) {
        // This catch covers failures while building the parameters, for example when reading the
        // session array.
        Log.w("CheckAcc", "fail2" + E.toString());
    }
    }

    /**
     * Signs in again with the stored account. Only a "true" status with Mem_Type USER saves
     * anything; any other answer or failure leaves the stored values unchanged.
     */
    public void renew_token(final String account, final String password)
    {
        try
        {
            String ecnrypt_pass = F.encrypt(password);
            Map<String, String> parms = new HashMap<>();
            parms.put("P1", account);
            // Only the F.encrypt output is sent; the password passed in is what sys_saveac stores.
            parms.put("P2", ecnrypt_pass);

            volleyService.postj("index.php?ACTION=SIGNIN", parms,  null, TAG,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.toString().length() >0 && response.toString()!= "") {
                                    String signin_status = response.getString("status");
                                    if (signin_status.equals("true")) {
                                        String acc_type = response.getString("Mem_Type");
                                        if(acc_type.equals("USER")) {
                                            String token = response.getString("Token");
                                            String ctdate = response.getString("Token_ctdate");
                                            // The new Token and Token_ctdate are stored together
                                            // with the same account and password.
                                            session.sys_saveac(CheckLoginStatusFunction.context, account, password, token,ctdate);
                                            Log.w("CheckAcc", session.sys_getac(CheckLoginStatusFunction.context)[0]);
                                            Log.w("CheckAcc", "Done Renew");
                                        }
                                    }
                                }

                            } catch (Exception E) {

                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
        } catch (Exception E) {

        }
    }


    /**
     * Shows title and desc in a full-screen dialog whose button signs the user out.
     */
    public void cust_dialog_login_alert(String title, String desc, String url)
    {
        // The timer is stopped before showing, so no further check runs while the dialog is open.
        stopLoginHandler();
        final Dialog newsDialog = new Dialog(this.context);
        newsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newsDialog.setContentView(R.layout.custom_common_dialog_wurl_ntitle);

        TextView tv_dia_title = (TextView) newsDialog.findViewById(R.id.tv_dia_title);

        tv_dia_title.setText(title);

        TextView tv_dia_message = (TextView) newsDialog.findViewById(R.id.tv_dia_message);

        tv_dia_message.setText(desc);
        Button btn_confirm = (Button) newsDialog.findViewById(R.id.btn_confirm);


        btn_confirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                DatabaseQuery databaseQuery = new DatabaseQuery(context);
                // The services are reset and the session is cleared before PageLogin opens.
                databaseQuery.renew_service();
                session.sys_logoutac(CheckLoginStatusFunction.context);
                Intent k = new Intent(CheckLoginStatusFunction.context, PageLogin.class);
                CheckLoginStatusFunction.context.startActivity(k);
                // The cast requires the stored context to be an Activity; any other Context throws
                // ClassCastException here.
                Activity activity = (Activity) context;
                activity.finish();
                newsDialog.dismiss();
            }
        });
        Window window = newsDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // MATCH_PARENT on both sides makes the dialog cover the whole screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        newsDialog.show();
    }


    /**
     * Returns the dialog without showing it; the caller must call show().
     */
    public Dialog logout(final Context context)
    {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("確定登出?")
            .setPositiveButton("登出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // This needs an earlier checkLoginHandler call to have set running.
                    running.stopLoginHandler();
                    // The SDK is initialised before LoginManager is used.
                    FacebookSdk.sdkInitialize(context);
                    LoginManager.getInstance().logOut();
                    DatabaseQuery databaseQuery = new DatabaseQuery(context);
                    databaseQuery.renew_service();
                    session.sys_logoutac(context);
                    Intent k = new Intent(context, PageLogin.class);
                    context.startActivity(k);
                    // As in the alert dialog, the context given here must be an Activity.
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            return builder.create();
    }


}
