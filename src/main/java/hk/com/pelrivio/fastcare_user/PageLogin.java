/*
 * Login screen that signs a user in with a login name and password, through Facebook, or through
 * Google, and offers dialogs to recover a forgotten password or login name. onCreate asks for
 * runtime permissions, shows the tutorial on a first visit, wires every button, then clears the
 * cert image folder, the local service data and the "UserInfo" preferences. Password login goes
 * through online_login, which posts to the SIGNIN action and routes on Mem_Type and Mem_Status.
 * Social logins first call VolleyFunction.checkUserExists with code 1001; the answer comes back
 * through functionSwitcher, which either logs in with the prefixed social id or opens
 * registration. The fields account and email carry that id and address from the sign-in callbacks
 * to functionSwitcher.
 */
package hk.com.pelrivio.fastcare_user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nispok.snackbar.SnackbarManager;

import hk.com.pelrivio.fastcare_user.Interface.IntMain;
import hk.com.pelrivio.fastcare_user.model.DatabaseQuery;
import hk.com.pelrivio.fastcare_user.model.VolleyFunction;
import hk.com.pelrivio.fastcare_user.model.VolleyService;
import hk.com.pelrivio.fastcare_user.views.more.Tutor_simp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements IntMain so that VolleyFunction, which is built with this activity as its callback
 * target, can return the answer to checkUserExists through functionSwitcher.
 */
public class PageLogin extends AppCompatActivity implements View.OnClickListener, IntMain {

    String TAG = "PageLogin";
    /**
     * Request tag passed to every VolleyService.postj call in this class and to removeQueue in
     * onStop. If a request is given a different tag, onStop will not cancel it.
     */
    public static final String thisTAG = "TAG_FC_PageLogin";
    F appUtils = new F();

    CallbackManager callbackManager;
    LoginButton loginButton;
    /**
     * account is written by check_user and by both social sign-in callbacks. functionSwitcher
     * reads it later, so it must hold the prefixed social id by the time checkUserExists answers.
     */
    String account, pass;
    EditText et_un, et_ps;
    TextView bt_forget, bt_forget_name, contactUs;
    ImageButton bt_reg;
    ImageView iv_logo;
    /**
     * device keeps the var1 value from the last push broadcast and keeps its old value if parsing
     * fails. email is set only on the Google path and is passed on to registration; the Facebook
     * path never assigns it.
     */
    String device, email;
    Button to_tutorial;
    ToggleButton login_status;
    /**
     * Built with enableAutoManage, so the client connects and disconnects with this activity's
     * lifecycle and reports failures to the listener given there.
     */
    GoogleApiClient mGoogleApiClient;

    //For Volley
    VolleyService volleyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permissions are requested before the layout is set, so the system prompts can appear
        // while the page is still loading.
        askPermission();
        // Clears the static preview flag on every entry to the login page. The preview button sets
        // it back to true just before it opens PageHome.
        PageHome.preview=false;
        volleyService = new VolleyService(PageLogin.this);

        //檢查是否初次到訪
        String time = appUtils.sys_getVisitTime(this);
        // A missing value or any stored value other than "1" counts as a first visit. The marker
        // is saved before the tutorial starts, so the tutorial opens automatically only once.
        if (time == null || !time.equals("1")) {
            appUtils.sys_saveVisitTime(this, "1");
            Intent it = new Intent(PageLogin.this, Tutor_simp.class);
            startActivity(it);
        }

        // Initialize the SDK before executing any other operations,
        FacebookSdk.sdkInitialize(getApplicationContext());

        // This manager only sees the Facebook login result if onActivityResult forwards every
        // result to it, which that method does before it checks for the Google request code.
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.page_login);
        login_status = (ToggleButton) findViewById(R.id.login_status);
        // The toggle only swaps its own background: checked shows unchk2 and unchecked shows
        // icon_ok.
        login_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    login_status.setBackgroundResource(R.drawable.unchk2);
                }else{
                    login_status.setBackgroundResource(R.drawable.icon_ok);
                }
            }
        });

        to_tutorial = (Button) findViewById(R.id.to_tutorial);
        to_tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(PageLogin.this, Tutor_simp.class);
                startActivity(it);
            }
        });

        Button bt_preview = (Button) findViewById(R.id.preview);
        bt_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview opens PageHome without signing in and signals this through the static
                // flag rather than an intent extra.
                PageHome.preview = true;
                Intent it = new Intent(PageLogin.this,PageHome.class);
                startActivity(it);
            }
        });

        Button bt_login = (Button) findViewById(R.id.login);
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_user();
            }
        });

        bt_forget = (TextView) findViewById(R.id.forget_pw);
        bt_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("PageMain", "bt_forget onclick");
                forget_pw_dialog_wID();
            }
        });
        // Opens the dialog that asks for phone and email so the login name can be looked up.
        bt_forget_name = (TextView) findViewById(R.id.forget_name);
        bt_forget_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("PageMain", "bt_forget onclick");
                forget_name_dialog_wID();
            }
        });
        bt_forget_name = (TextView) findViewById(R.id.forget_name);
        bt_forget_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("PageMain", "bt_forget onclick");
                forget_name_dialog_wID();
            }
        });

        contactUs = (TextView) findViewById(R.id.contactUs);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(PageLogin.this, contact_us_sim.class);
                startActivity(it);
            }
        });

        bt_reg = (ImageButton) findViewById(R.id.reg);
        bt_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes any files left in the cert image folder before registration starts.
                cleanOldFile();
                Intent it = new Intent(PageLogin.this, PageReg1.class);
                startActivity(it);
            }
        });

        loginButton = (LoginButton) findViewById(R.id.connectWithFbButton);
        // Only user_friends is requested here. The profile fields actually read come from the
        // Graph "me" request below, which asks for id, name and link.
        loginButton.setReadPermissions("user_friends");

        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success the Graph API is asked for the user's id. The id with "fb" in front
                // becomes the account name; for example, id 12345 becomes "fb12345".
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    Log.w(TAG, "facebook call back");
                                    VolleyFunction vFunc = new VolleyFunction(PageLogin.this, PageLogin.this);
                                    // The existence check is sent and account is assigned before
                                    // the logging lines, so an exception thrown while logging
                                    // still leaves the lookup in progress. A null object lands in
                                    // the catch before anything is sent.
                                    vFunc.checkUserExists("fb" + object.getString("id"), 1001);
                                    account = "fb" + object.getString("id");
                                    Log.w("fblogin", object.getString("id"));
                                    Log.w("fblogin", object.getString("name"));
                                    Log.w("fblogin", object.getString("gender"));
                                } catch (Exception e) {
                                    Log.w(TAG, e.toString());
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Only these three fields are requested, so fields outside this list are absent
                // from the returned object and make getString throw into the catch above.
                parameters.putString("fields", "id,name,link");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                appUtils.sb(PageLogin.this, "FB登入取消", 0);
            }

            @Override
            public void onError(FacebookException exception) {
                appUtils.sb(PageLogin.this, "FB登入出錯，請以帳戶登入", 0);
            }
        });

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        appUtils.sb(PageLogin.this, "無法連接網絡，請稍後再試", 2);
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The Google button uses the activity's own onClick. The other buttons above have their
        // own anonymous listeners.
        findViewById(R.id.sign_in_button).setOnClickListener(this);

        //clean old files
        cleanOldFile();
        cleanOldData();
    }

    @Override
    public void onClick(View v) {
        // Only the Google sign-in button is routed through here; any other id falls through with
        // no action.
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
        }
    }

    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result comes back to onActivityResult, which picks out the Google result by matching
        // RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    /**
     * Request code for the Google sign-in activity result. It is separate from the 1001 code that
     * VolleyFunction uses when calling functionSwitcher.
     */
    int RC_SIGN_IN = 1002;   //Google signin 用

    /**
     * Returns a single-field dialog without showing it, and its confirm button only dismisses it.
     * The forgot-password button opens forget_pw_dialog_wID instead.
     */
    public Dialog forget_pw_dialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final EditText editText = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(5, 0, 5, 0);
        editText.setLayoutParams(lp);

        builder.setTitle("忘記密碼?")
                .setMessage("請輸入電郵地址以重設密碼")
                .setView(editText)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Collects email, phone and login name. Only the email is mandatory; with an empty email a
     * toast is shown and nothing is sent. The dialog closes in both cases, so the user must reopen
     * it to try again.
     */
    private void forget_pw_dialog_wID() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        final EditText editText1 = new EditText(this);
        editText1.setHint("　電郵地址 (必須填上)");
        editText1.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        container.addView(editText1);

        final EditText editText2 = new EditText(this);
        editText2.setHint("　電話");
        // TYPE_CLASS_NUMBER is 0x2 and TYPE_CLASS_PHONE is 0x3, so the OR is 0x3 and the field
        // behaves as a phone-number field.
        editText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
        container.addView(editText2);

        final EditText editText3 = new EditText(this);
        editText3.setHint("　登入名稱");
        editText3.setInputType(InputType.TYPE_CLASS_TEXT);
        container.addView(editText3);

        builder.setTitle("忘記密碼?")
                .setMessage("請輸入電郵地址，並提供電話或登入名稱，以重設密碼")
                .setView(container)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (editText1.getText().toString().equals("")) {
                            Toast.makeText(PageLogin.this, "必須填上電郵地址", Toast.LENGTH_SHORT).show();
                        } else {
                            // Arguments are passed in the order username, email, phone, which
                            // matches the parameters of check_allow_change_pwd and not the order
                            // of the fields on screen.
                            check_allow_change_pwd(editText3.getText().toString(), editText1.getText().toString(), editText2.getText().toString());
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog myDialog = builder.create();
        myDialog.show();
    }

    /**
     * Collects phone and email and passes both to dl_Maid_Data_name. The email is used for the
     * server lookup, and the phone is compared only on the client afterwards.
     */
    private void forget_name_dialog_wID() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        final EditText editText2 = new EditText(this);
        editText2.setHint("　電話");
        editText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
        container.addView(editText2);

        final EditText editText = new EditText(this);
        editText.setHint("　電郵地址");
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        container.addView(editText);

        builder.setTitle("忘記名稱?")
                .setMessage("請輸入電話及電郵地址以取得登入名稱")
                .setView(container)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.w("forgetname", "Pressed");
                        dl_Maid_Data_name(editText2.getText().toString(), editText.getText().toString());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog myDialog = builder.create();
        myDialog.show();
    }

    //Check if allow changing password.
    private void check_allow_change_pwd(final String username, final String email, final String telno) {

        try {
            JSONObject params = new JSONObject();
            params.put("Mem_Email", email);
            params.put("Mem_ContactTel", telno);
            params.put("Mem_ID", username);

            // The JSON object is built before the call, so a failure in put or in starting the
            // request is handled by the outer catch.
            VolleyService.postj("index.php?ACTION=GETALLOWCHANGEPWD",
                    null,
                    params,
                    thisTAG,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The response carries a reset token, so only the status is logged
                                Log.w("ALLOWPWDCHANGE", response.optString("status"));
                                if (response.getString("status").equals("true")) {
                                    resetPWDialog(email, telno, response.getString("data"), response.getString("Token"));
                                } else {
                                    returnDataFailDialog();
                                }
                            } catch (Exception e) {
                                returnDataFailDialog();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            appUtils.sb(PageLogin.this, "無法連接網絡，請稍後再試[1]", 2);
                        }
                    }); // implemented by volley
        } catch (Exception e) {
            appUtils.sb(PageLogin.this, "無法連接網絡，請稍後再試[2]", 2);
        }
    }

    //Get user alias by phone and email
    private void dl_Maid_Data_name(final String tel_select, final String email_select) {
        // The "processing" message is shown before the request is sent, so it appears even if
        // building the request fails.
        appUtils.sb(PageLogin.this, "處理中", 2);

        try {
            Map<String, String> para = new HashMap<String, String>();
            para.put("P1", "EMAIL");
            para.put("P2", email_select);
            para.put("P3", "USER");

            VolleyService.postj("index.php?ACTION=GETMEMBYCOLBYGROUP",
                    para,
                    null,
                    thisTAG,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // An empty or missing data array makes getJSONObject(0) throw,
                                // which ends in the data-fail dialog rather than the network
                                // message.
                                JSONObject usrObj = response.getJSONArray("data").getJSONObject(0);
                                // The phone must equal Mem_ContactTel exactly. For example, "9123
                                // 4567" does not match a stored "91234567", and the user then sees
                                // the data-fail dialog.
                                if (tel_select.equals(usrObj.getString("Mem_ContactTel"))) {
                                    returnNameDialog(usrObj.getString("Mem_Name"), usrObj.getString("Mem_ID"));
                                } else {
                                    returnDataFailDialog();
                                }
                            } catch (Exception e) {
                                returnDataFailDialog();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            appUtils.sb(PageLogin.this, "無法連接網絡，請稍後再試[1]", 2);
                        }
                    }); // implemented by volley
        } catch (Exception e) {
            appUtils.sb(PageLogin.this, "無法連接網絡，請稍後再試[2]", 2);
        }
    }

    /**
     * Asks for the new password twice. Matching entries, including two empty ones, go to
     * chk_n_change_pw with the token. On a mismatch an error dialog offers retry, which reopens
     * this dialog with the same email, phone, nickname and token; email and tel are carried only
     * for that retry.
     */
    private void resetPWDialog(final String email, final String tel, final String nickname, final String token) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        final EditText userInput1 = new EditText(this);
        userInput1.setHint("　新密碼");
        userInput1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        container.addView(userInput1);

        final EditText editText = new EditText(this);
        editText.setHint("　確認新密碼");
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        container.addView(editText);

        builder.setTitle("歡迎你 " + nickname)
                .setMessage("請更改密碼")
                .setView(container)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (editText.getText().toString().equals(userInput1.getText().toString())) {
                            chk_n_change_pw(token, editText.getText().toString());
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PageLogin.this);
                            builder.setTitle("錯誤");
                            builder.setMessage("兩次輸入的新密碼需一致!");
                            builder.setPositiveButton("取消", null);
                            // The buttons are swapped compared with the other dialogs: the
                            // positive button cancels and the negative button retries.
                            builder.setNegativeButton("重試", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetPWDialog(email, tel, nickname, token);
                                }
                            });
                            AlertDialog myDialog = builder.create();
                            myDialog.show();
                        }
                        // The outer dialog is dismissed whether or not the entries matched. The
                        // error dialog, when shown, is a separate window.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog myDialog = builder.create();
        myDialog.show();
    }


    /**
     * Shows the server's Mem_Name in the title and Mem_ID as the login name. The onClick parameter
     * id hides the method's id argument inside the listener.
     */
    private void returnNameDialog(String alias, String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("歡迎你 " + alias)
                .setMessage("你的登入名稱為 " + id)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog myDialog = builder.create();
        myDialog.show();
    }

    /**
     * Shared by both recovery flows for wrong input, unexpected status values and response parsing
     * failures.
     */
    private void returnDataFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("資料不正確")
                .setMessage("資料不正確, 請重新輸入")
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog myDialog = builder.create();
        myDialog.show();
    }

    /**
     * Sends the token and the value returned by F.encrypt for the new password as a JSON body. A
     * "true" status reports success and any other status shows the wrong-name-or-password message.
     * A missing status key throws into the catch, which shows the connection message.
     */
    public void chk_n_change_pw(String t, String px) {
        appUtils.sb(PageLogin.this, "密碼更改中", 0);
        try {
            // F.encrypt runs inside the try, so an exception from it shows the [2] connection
            // message instead of crashing.
            String pp = F.encrypt(px);
            HashMap<String, String> p = new HashMap<String, String>();
            p.put("Token", t);
            p.put("newpw", pp);
            JSONObject para = new JSONObject(p);

            VolleyService.postj("index.php?ACTION=PASSWORDRESET_BY_TK_AN",
                    null,
                    para,
                    thisTAG,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.w("PASSWORDRESET_BY_TK_AN", response.toString());

                                if (response.toString().length() > 0 && response.toString() != "") {
                                    if (response.getString("status").equals("true")) {
                                        appUtils.sb(PageLogin.this, "密碼更改成功", 2);
                                    } else {
                                        appUtils.sb(PageLogin.this, "登入名稱或密碼不正確", 2);
                                    }
                                }
                            } catch (Exception e) {
                                appUtils.sb(PageLogin.this, "無法連接網路，請檢查連線狀態", 2);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            appUtils.sb(PageLogin.this, "無法連接網路，請檢查連線狀態[1]", 2);
                        }
                    });
        } catch (Exception e) {
            appUtils.sb(PageLogin.this, "無法連接網路，請檢查連線狀態[2]", 2);
        }
    }

    /**
     * The views are looked up again on each call. The login name is trimmed and the password is
     * not, so spaces at the ends of the password are sent as typed.
     */
    public void check_user() {
        et_un = (EditText) findViewById(R.id.editText);
        et_ps = (EditText) findViewById(R.id.editText2);
        account = et_un.getText().toString().trim();
        pass = et_ps.getText().toString();

        try {

            if (account.length() == 0) {
                Toast.makeText(this, "請輸入登入名稱", Toast.LENGTH_SHORT).show();
            } else if (pass.length() == 0) {
                Toast.makeText(this, "請輸入登入密碼", Toast.LENGTH_SHORT).show();
            } else {
                // Only reached when both fields are non-empty. Exceptions from online_login that
                // escape its own handling are caught here and reported in a toast.
                online_login(account, pass);
            }
        } catch (Exception e) {
            Toast.makeText(this, "請檢查連線狀態", Toast.LENGTH_SHORT).show();
            Log.e("Login", e.toString());
        }
    }

    /**
     * Posts P1 as the login name and P2 as the value from F.encrypt of the password. The social
     * flow also calls this method, with the prefixed social id as both arguments.
     */
    public void online_login(final String a, final String p) {
        appUtils.sb(this, "登入中", 0);

        final String pp = F.encrypt(p);

        try {
            Map<String, String> loginPara = new HashMap<String, String>();
            loginPara.put("P1", a);
            loginPara.put("P2", pp);

            VolleyService.postj("index.php?ACTION=SIGNIN",
                    loginPara,
                    null,
                    thisTAG,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.toString().length() > 0
                                        && response.toString() != "") {
                                    if (response.getString("status").equals("true")) {
                                        // Only USER accounts get past this point. Any other
                                        // Mem_Type, including a missing one that throws, is
                                        // rejected with a message.
                                        if (response.getString("Mem_Type").equals("USER")) {
                                            // Dismiss snackbar
                                            SnackbarManager.dismiss();

                                            //Save Token
                                            String token = response.getString("Token");
                                            String tokenTime = response.getString("Token_ctdate");
                                            // Receives the plain password p, not pp. The
                                            // credentials and token are saved before Mem_Status is
                                            // checked, so they are stored even for SUSPEND,
                                            // BLOCKED, INACTIVE and MULTILOGIN accounts.
                                            appUtils.sys_saveac(PageLogin.this, a, p, token, tokenTime);

                                            //檢查帳號狀態 ACTIVE, SUSPEND, BLOCKED, INACTIVE, MULTILOGIN
                                            String status = response.getString("Mem_Status");

                                            // ACTIVE opens PageHome and finishes this activity, so
                                            // back does not return to the login form. A status not
                                            // listed below only saves the credentials and
                                            // dismisses the snackbar, leaving the user here with
                                            // no message.
                                            if (status.equals("ACTIVE")) {
                                                Log.w("CheckAcc", "Do Renew");
                                                Intent it = new Intent(PageLogin.this, PageHome.class);
                                                startActivity(it);
                                                finish();
                                            } else if (status.equals("SUSPEND")) {
                                                Log.w("CheckAcc", "SUSPEND");
                                                String textMsg_sup = "你的帳號已被暫停使用，請與Acme聯絡。";
                                                cust_dialog_login_alert(PageLogin.this, "", textMsg_sup, "", a);
                                            } else if (status.equals("BLOCKED")) {
                                                Log.w("CheckAcc", "BLOCKED");
                                                String textMsg_block = "你的帳號已被限制使用，請與Acme聯絡。";
                                                cust_dialog_login_alert(PageLogin.this, "", textMsg_block, "", a);
                                            } else if (status.equals("INACTIVE")) {
                                                Log.w("CheckAcc", "INACTIVE");
                                                String textMsg_ref = "你尚未輸入驗證碼啟動帳戶，請按鍵重新發送驗證碼。";
                                                // Only INACTIVE passes a status code; the dialog's
                                                // confirm button uses it to open PageActivate with
                                                // the login name.
                                                cust_dialog_login_alert(PageLogin.this, "", textMsg_ref, "INACTIVE", a);
                                            } else if (status.equals("MULTILOGIN")) {
                                                Log.w("CheckAcc", "MULTILOGIN");
                                                String textMsg_multi = "你的帳號已在其他裝置登入，請重新登入。";
                                                cust_dialog_login_alert(PageLogin.this, "", textMsg_multi, "", a);
                                            }
                                        } else {
                                            appUtils.sb(PageLogin.this, "帳戶類別不正確", 2);
                                        }
                                    } else {
                                        appUtils.sb(PageLogin.this, "登入名稱或密碼不正確", 2);
                                    }
                                }
                            } catch (Exception e) {
                                appUtils.sb(PageLogin.this, "無法連接網路，請檢查連線狀態", 2);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            appUtils.sb(PageLogin.this, "無法連接網絡，請稍後再試[1]", 2);
                        }
                    });
        } catch (Exception e) {
            appUtils.sb(PageLogin.this, "無法連接網絡，請稍後再試[2]", 2);
        }
    }

    /**
     * Handles only the "unique_name" action, which is also the only action in the filter used in
     * onResume. The json_message extra is parsed as JSON, its var1 value is stored in device and
     * then shown. Each parse step swallows its own exception, so a bad payload shows whatever
     * device already held.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            JSONObject pushData;

            if (extras != null) {
                Log.i("PUSH ACTION", intent.getAction().toString());

                pushData = new JSONObject();

                if ("unique_name".equals(intent.getAction().toString())) {
                    String msg = extras.getString("json_message");
                    Log.i("PUSH MSG01", extras.getString("json_message"));

                    if (msg != null && msg.length() > 0) {

                        try {
                            pushData = new JSONObject(extras.getString("json_message"));
                            Log.i("PUSH MSG01", extras.getString(pushData.toString()));

                        } catch (Exception e) {

                        }

                        try {
                            device = pushData.getString("var1");
                            Log.i("PUSH MSG01", device);
                        } catch (Exception e) {

                        }
                        appUtils.sb(PageLogin.this, device, 0);
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered on the application context, so onPause must unregister on that same context.
        // A missing or extra unregister throws IllegalArgumentException.
        getApplicationContext().registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregister your receiver
        getApplicationContext().unregisterReceiver(this.mMessageReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook manager first; the Google branch handles only
        // RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // On success the id with "gg" in front becomes the account, and the email is kept for
            // registration. For example, id 1234 becomes "gg1234". On failure only "FAIL" is
            // logged and the user sees nothing.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.w("gg", result.getStatus().toString());
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                Log.w("gg", acct.getEmail());
                Log.w("gg", acct.getId());
                VolleyFunction vFunc = new VolleyFunction(PageLogin.this, PageLogin.this);
                vFunc.checkUserExists("gg" + acct.getId(), 1001);
                account = "gg" + acct.getId();
                email = acct.getEmail();
            } else {
                Log.w("gg", "FAIL");
            }
        }
    }

    @Override
    public void functionSwitcher(int me, String return_value) {
        Log.w(TAG, "functionSwitcher" + Integer.toString(me) + "|" + return_value);
        if (me == 1001) {
            if (return_value.equals("true")) {
                online_login(account, account);
            } else if (return_value.equals("false")) {
                Intent it = new Intent(this, PageReg1.class);
                it.putExtra("type", "social");
                it.putExtra("username", account);
                it.putExtra("password", account);
                it.putExtra("email", email);
                startActivity(it);
            } else {
                appUtils.sb(PageLogin.this, "社交媒體登入出錯", 2);
            }
        }
    }

    //點埋個鍵會彈左去Home
    @Override
    public void onBackPressed() {
        // super is not called, so the activity is not finished. Starting the home launcher sends
        // the app to the background and keeps this page in its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        // Cancels pending requests tagged thisTAG when the page leaves the screen, so Volley does
        // not deliver their responses to these listeners later.
        super.onStop();

        //Cancel volley
        volleyService.removeQueue(thisTAG);
    }

    //Custom Dialog
    public void cust_dialog_login_alert(final Context context, String title, String msg, final String statusCode, final String userName) {
        final Dialog News_dialog;
        News_dialog = new Dialog(context);
        //去除標題
        News_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        News_dialog.setContentView(R.layout.custom_common_dialog_wurl_ntitle);
        TextView tv_title = (TextView) News_dialog.findViewById(R.id.tv_dia_title);
        tv_title.setText(title);
        TextView tv_dia = (TextView) News_dialog.findViewById(R.id.tv_dia_message);
        tv_dia.setText(msg);
        //Btn
        Button btn_confirm = (Button) News_dialog.findViewById(R.id.btn_confirm);

        //確定按鍵，前往啟動頁面或回到Login Page
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (statusCode.equals("INACTIVE")) {
                    Intent it = new Intent(context, PageActivate.class);
                    it.putExtra("Mem_ID", userName);
                    context.startActivity(it);
                    ((Activity) context).finish();
                    News_dialog.dismiss();
                } else {
                    // Starting a new PageLogin runs onCreate again, which clears the cert files
                    // and the user preferences once more.
                    Intent it = new Intent(context, PageLogin.class);
                    context.startActivity(it);
                    ((Activity) context).finish();
                    News_dialog.dismiss();
                }
            }
        });

        // The window attributes are changed after setContentView and before show, so the
        // full-screen size applies to the first display.
        Window window = News_dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 寬度設置為螢幕寬度
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT; // 高度設置為螢幕高度
        window.setAttributes(lp);
        News_dialog.show();
    }

    /**
     * Works only when storage write permission is granted. If it is not, the old cert files stay
     * where they are. Each entry under Fastcare_images/cert/ on external storage is deleted, and
     * the boolean returned by delete is ignored, so a non-empty subfolder remains.
     */
    public void cleanOldFile() {

        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(PageLogin.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {

            String path = Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + "/Fastcare_images/cert/";

            File filePath = new File(path);
            if (filePath.isDirectory()) {
                String[] folder = filePath.list();
                for (int i = 0; i < folder.length; i++) {
                    File file = new File(filePath, folder[i]);
                    file.delete();
                }
            }
        }
    }

    /**
     * Calls renew_service on the local database, then clears the "UserInfo" preferences with
     * commit, which writes them synchronously. Any exception is swallowed so the login page still
     * opens.
     */
    public void cleanOldData() {
        try {
            DatabaseQuery dbQuery = new DatabaseQuery(this);
            dbQuery.renew_service();
            SharedPreferences prefs = getSharedPreferences("UserInfo",
                    MODE_PRIVATE);
            prefs.edit().clear().commit();
        } catch (Exception e) {
        }
    }

    /**
     * Checks phone, camera and storage permissions separately and requests each one with code 0
     * only when it is missing. When shouldShowRequestPermissionRationale is true, meaning the user
     * denied it before, no request is made for that permission.
     */
    public void askPermission() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
            }
        }
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            }
        }
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }
    }
}
