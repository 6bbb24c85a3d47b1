/*
 * Wraps the app's server calls. Most public methods create a VolleyService, which resets the
 * shared request queue, then send one request. The methods that report a result do so by calling
 * IntMain.functionSwitcher with an integer code supplied by the caller, so the screen owning the
 * IntMain decides what each outcome leads to. Responses are acted on directly, for example by
 * showing an upgrade or account-status dialog, or are written to local storage through
 * DatabaseQuery and LocalDatabase. LastUpdate chains into DistrictList and getNewsFromServer when
 * a refresh is needed. All requests share the tag in TAG, so VolleyService.removeQueue with that
 * tag cancels any that are still pending.
 */
package hk.com.pelrivio.fastcare_user.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nispok.snackbar.SnackbarManager;

import hk.com.pelrivio.fastcare_user.F;
import hk.com.pelrivio.fastcare_user.Interface.IntMain;
import hk.com.pelrivio.fastcare_user.PageActivate;
import hk.com.pelrivio.fastcare_user.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolleyFunction {
    /**
     * Used for system services, dialogs and starting activities. The appUpgrade dialog casts it to
     * Activity, so it must be an Activity whenever that path runs.
     */
    Context context;
    /**
     * Receives result codes. LastUpdate and cust_dialog_login_alert take their own IntMain
     * argument and use that instead of this field.
     */
    IntMain im;
    /**
     * Reassigned on each call. Constructing it is what sets VolleyService's static queue, which
     * the static request methods then use.
     */
    VolleyService volleyService;
    /**
     * Tag attached to every request sent from here, so the requests can be cancelled together
     * through VolleyService.removeQueue.
     */
    String TAG = "ServerFunction";
    /**
     * Helper that supplies date comparison, snackbar messages, and saving or clearing the
     * signed-in account.
     */
    F app = new F();

    public VolleyFunction(Context context, IntMain im) {
        this.context = context;
        this.im = im;
    }

    /**
     * Returns true when an active network exists and is connected or connecting. Returns false
     * when no network is active.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Fetches the server's version record and compares it with localVer as decimal numbers. For
     * example, local "2.1" against server "2.3" gives 2.1 < 2.3, so a dialog offers the download
     * link. An equal or higher local version reports existingUser. Any parse failure, missing
     * field, empty array or network error reports newUser instead.
     */
    public void appUpgrade(final String localVer, final int existingUser, final int newUser) {
        try {
            // Must run before the static call below so that its queue is initialised.
            volleyService = new VolleyService(context);
            VolleyService.postjArr_Dashboard("dashboard/server/api.php?action=APPUPGRADEUSER", null, null, TAG, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        // The first array element carries the version in Field_ID, the download
                        // link in New_Value and the dialog message in Old_Value.
                        String serverVerStr = response.getJSONObject(0).get("Field_ID").toString();
                        double serverVer = Double.parseDouble(serverVerStr);
                        double curLocalVer = Double.parseDouble(localVer);
                        if (curLocalVer < serverVer) {
                            final String url = response.getJSONObject(0).getString("New_Value");
                            String title = response.getJSONObject(0).getString("Old_Value");
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(title)
                                    .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Opens the link in whatever app handles it, then
                                            // finishes the current activity. No result code is
                                            // reported on this path.
                                            Intent t = new Intent(Intent.ACTION_VIEW);
                                            t.setData(Uri.parse(url));
                                            context.startActivity(t);
                                            ((Activity) context).finish();
                                        }
                                    });
                            builder.create();
                            builder.show();
                        } else {
                            im.functionSwitcher(existingUser, null);
                        }

                    } catch (Exception e) {
                        im.functionSwitcher(newUser, null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    im.functionSwitcher(newUser, null);
                }
            });
        } catch (Exception e) {
            im.functionSwitcher(newUser, null);
        }
    }

    /**
     * Decides whether cached server data must be refreshed. The locally stored update date is read
     * first. "NA" means no date is stored, which skips the comparison and forces a refresh.
     * Otherwise F.compare_date returns "true" to refresh, "false" when the data is current, or
     * anything else as an error. Every response path reports updateOkFun, and only a network error
     * reports existingDatabase. The context and im arguments are used here instead of the fields.
     */
    public void LastUpdate(final Context context, final IntMain im, final int updateOkFun, final int existingDatabase) {
        final String date;
        final DatabaseQuery dbq = new DatabaseQuery(context);
        // Read synchronously before the request so the callback can compare against it.
        date = dbq.checkDBLastUpdate();
        try {
            volleyService = new VolleyService(context);
            VolleyService.postjArr_Dashboard("dashboard/server/api.php?action=LASTUPDATE", null, null, TAG, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.w("LastUpdate", "02");
                    String cmpResult = "true";
                    try {
                        Log.w("LastUpdate", "03");
                        if (!date.equals("NA")) {
                            Log.w("LastUpdate", "04");
                            Log.i("LastUpdate", "date1: " + date + ", date2: " + response.getJSONObject(0).get("ctdate").toString());
                            cmpResult = app.compare_date(date, response.getJSONObject(0).get("ctdate").toString());
                        }

                        if (cmpResult.equals("true")) {
                            Log.w("LastUpdate", "05");
                            // Stores the server date first, so the next check sees the data as
                            // current. The district and news fetches below run asynchronously, and
                            // updateOkFun is reported without waiting for them.
                            dbq.renew(response.getJSONObject(0).get("ctdate").toString());
                            DistrictList(context);
                            getNewsFromServer(context);
                            im.functionSwitcher(updateOkFun, null);
                        } else if (cmpResult.equals("false")) {
                            Log.w("LastUpdate", "06");
                            im.functionSwitcher(updateOkFun, null);
                            Log.w(TAG, "Database latest ver");
                        } else {
                            Log.w("LastUpdate", "07");
                            im.functionSwitcher(updateOkFun, null);
                            Log.w(TAG, "Database update error");
                        }
                    } catch (Exception ex) {
                        im.functionSwitcher(updateOkFun, null);
                        Log.w(TAG, "Database update error");
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    im.functionSwitcher(existingDatabase, null);
                }
            });

        } catch (Exception ex) {
        }
    }

    /**
     * Downloads the district list and hands its "sub" array to DatabaseQuery.insertDistrict.
     * Failures are only logged and network errors are ignored, so callers receive no result code.
     */
    public void DistrictList(final Context context) {
        try {
            volleyService = new VolleyService(context);
            VolleyService.postj_Dashboard("dashboard/server/api.php?action=DISTRICTLIST", null, null, TAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    DatabaseQuery dbq = new DatabaseQuery(context);
                    try {
                        Log.w(TAG, "Starting insert");
                        dbq.insertDistrict("sub", json.getJSONArray("sub"));
                    } catch (Exception ex) {
                        Log.w(TAG, ex.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Requests news for user type "User", with postj placing P1 in the query string. The
     * response's "data" array goes to DatabaseQuery.insertNews. Unlike the other request methods,
     * this one has no outer try, so an exception while building the request reaches the caller.
     */
    public void getNewsFromServer(final Context context) {
        volleyService = new VolleyService(context);
        Map<String, String> postPara = new HashMap<>();
        postPara.put("P1", "User");

        volleyService.postj("index.php?ACTION=GETNEWSBYUSERTYPE", postPara, null, TAG, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.w("newsres", response.toString());
                DatabaseQuery dbq = new DatabaseQuery(context);
                try {
                    dbq.insertNews(response.getJSONArray("data"));
                } catch (Exception ex) {
                    Log.w(TAG, ex.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Signs in with the user name and the F.encrypt form of the password, both sent as query
     * parameters. A true status with Mem_Type USER saves the account, then Mem_Status picks the
     * outcome. ACTIVE reports getOkInt with "true". SUSPEND, BLOCKED, INACTIVE and MULTILOGIN each
     * show a status dialog instead, and any other value reports nothing. A false status or another
     * Mem_Type clears the account, shows a sign-in error and reports getDataFailedInt with
     * "false".
     */
    public void login(final String userName, final String password, final int getOkInt, final int getDataFailedInt) {
        try {
            volleyService = new VolleyService(context);
            Map<String, String> postPara = new HashMap<>();
            String encryptPW = F.encrypt(password);
            postPara.put("P1", userName);
            postPara.put("P2", encryptPW);

            volleyService.postj("index.php?ACTION=SIGNIN", postPara, null, TAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {

                        if (jsonObject.toString().length() > 0 && jsonObject.toString() != "") {
                            String status = jsonObject.getString("status");
                            if (status.equals("true")) {
                                String accType = jsonObject.getString("Mem_Type");
                                if (accType.equals("USER")) {
                                    SnackbarManager.dismiss();
                                    // The account is saved with the password as given, plus the
                                    // token and its time, before the status is checked. It is
                                    // therefore stored even when the status leads to a dialog.
                                    String key = jsonObject.getString("Token");
                                    String alive_ctdate = jsonObject.getString("Token_ctdate");
                                    app.sys_saveac(context, userName, password, key, alive_ctdate);
                                    String checkResult = jsonObject.getString("Mem_Status");
                                    if (checkResult.equals("ACTIVE")) {
                                        Log.w("CheckAcc", "Do Renew");
                                        im.functionSwitcher(getOkInt, "true");
                                    } else if (checkResult.equals("SUSPEND")) {
                                        Log.w("CheckAcc", "SUSPEND");
                                        cust_dialog_login_alert(context, "", "你的帳號已被暫停使用，請與FastCare家務快聯絡。", "", im, userName);
                                    } else if (checkResult.equals("BLOCKED")) {
                                        Log.w("CheckAcc", "BLOCKED");
                                        cust_dialog_login_alert(context, "", "你的帳號已被限制使用，請與FastCare家務快聯絡。", "", im, userName);
                                    } else if (checkResult.equals("INACTIVE")) {
                                        Log.w("CheckAcc", "INACTIVE");
                                        cust_dialog_login_alert(context, "", "你尚未輸入驗證碼啟動帳戶，請按鍵重新發送驗證碼。", "INACTIVE", im, userName);
                                    } else if (checkResult.equals("MULTILOGIN")) {
                                        Log.w("CheckAcc", "MULTILOGIN");
                                        cust_dialog_login_alert(context, "", "你的帳號已在其他裝置登入，請重新登入。", "", im, userName);
                                    }
                                } else {
                                    app.sys_logoutac(context);
                                    app.sb(context, "登入名稱或密碼不正確", 2);
                                    im.functionSwitcher(getDataFailedInt, "false");
                                }
                            } else {

                                app.sys_logoutac(context);
                                app.sb(context, "登入名稱或密碼不正確", 2);
                                im.functionSwitcher(getDataFailedInt, "false");
                            }
                        }
                    } catch (Exception ex) {
                        // A missing key in the response lands here and is treated like a
                        // connection failure: the account is cleared and getDataFailedInt is
                        // reported.
                        Log.w(TAG, ex.toString());
                        app.sys_logoutac(context);
                        app.sb(context, "無法連接網路，請檢查連線狀態", 2);
                        im.functionSwitcher(getDataFailedInt, "false");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    app.sys_logoutac(context);
                    app.sb(context, "無法連接網路，請檢查連線狀態", 2);
                    im.functionSwitcher(getDataFailedInt, "false");
                }
            });
        } catch (Exception exception) {
            app.sys_logoutac(context);
            app.sb(context, "無法連接網路，請檢查連線狀態", 2);
            im.functionSwitcher(getDataFailedInt, "false");
        }

    }

    /**
     * Uploads a profile image as a JSON body holding the member token and the image string, with
     * no query parameters. Status "true" shows a success snackbar and reports SuccInt. Any other
     * status, a missing field or a network error reports FailInt. Both codes are passed an empty
     * string.
     */
    public void SUBMITPROFILEPIC_TK(String mem_tk, String imgstr, final int SuccInt, final int FailInt) {
        try {
            volleyService = new VolleyService(context);
            JSONObject jo = new JSONObject();
            jo.put("mem_tk", mem_tk);
            jo.put("imgstr", imgstr);
            volleyService.postj("index.php?ACTION=SUBMITPROFILEPIC_TK", null, jo, TAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {

                        if (jsonObject.toString().length() > 0 && jsonObject.toString() != "") {
                            String status = jsonObject.getString("status");
                            if (status.equals("true")) {
                                app.sb(context, "用戶照片上傳成功", 1);
                                im.functionSwitcher(SuccInt, "");
                            } else {
                                im.functionSwitcher(FailInt, "");
                            }
                        }
                    } catch (Exception ex) {
                        im.functionSwitcher(FailInt, "");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    im.functionSwitcher(FailInt, "");
                }
            });
        } catch (Exception exception) {
            im.functionSwitcher(FailInt, "");
        }

    }

    /**
     * Reports getoInt with "true" when the server status is "true" and "false" for any other
     * status. It reports "error" for a missing status field, a network error or a failure while
     * building the request. The caller therefore gets one code carrying one of three values.
     */
    public void checkUserExists(final String userName, final int getoInt) {
        try {
            volleyService = new VolleyService(context);
            Map<String, String> postPara = new HashMap<>();
            postPara.put("P1", userName);
            volleyService.postj("index.php?ACTION=CHECKUSEREXISTS", postPara, null, TAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {

                        if (jsonObject.toString().length() > 0 && jsonObject.toString() != "") {
                            String status = jsonObject.getString("status");
                            if (status.equals("true")) {
                                im.functionSwitcher(getoInt, "true");
                            } else {
                                im.functionSwitcher(getoInt, "false");
                            }
                        }
                    } catch (Exception ex) {
                        im.functionSwitcher(getoInt, "error");
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    im.functionSwitcher(getoInt, "error");
                }
            });
        } catch (Exception ex) {
            im.functionSwitcher(getoInt, "error");
        }
    }

    /**
     * Downloads all holidays into LocalDatabase, inserting a record only when no stored row has
     * the same holiday_date, so repeated calls add only new dates. Errors are ignored without
     * logging, and no result code is reported.
     */
    public void getHoilday(Context context) {
        try {
            volleyService = new VolleyService(context);
            VolleyService.postjArr_Dashboard("dashboard/server/api.php?action=ALLHOILDAY", null, null, TAG, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        LocalDatabase db = new LocalDatabase(context);
                        db.open();

                        for (int numRecord = 0; numRecord < response.length(); numRecord++) {
                            JSONObject jo = response.getJSONObject(numRecord);
                            // Runs for each record before the lookup, so the table check happens
                            // before any find or insert, including on first use.
                            db.chkHolidayTable();
                            if (db.findHoliday(jo.getString("holiday_date")).getCount() == 0) {
                                db.insertHoliday(jo.getString("holiday_details"), jo.getString("holiday_date"));
                            }
                        }
                        db.close();
                    } catch (Exception ex) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Shows a full-screen, untitled dialog with hdt as its heading and bdt as its message. When
     * memStatus is "INACTIVE", the confirm button opens PageActivate with userName as Mem_ID and
     * finishes the current activity. Otherwise the button closes the dialog and reports code 8
     * with "false" to im.
     */
    public void cust_dialog_login_alert(final Context context, final String hdt, final String bdt, final String memStatus, final IntMain im, final String userName) {
        final Dialog News_dialog = new Dialog(context);
        News_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        News_dialog.setContentView(R.layout.custom_common_dialog_wurl_ntitle);
        TextView dia_title_disp = (TextView) News_dialog.findViewById(R.id.tv_dia_title);
        TextView dia_bodydt_disp = (TextView) News_dialog.findViewById(R.id.tv_dia_message);
        dia_title_disp.setText(hdt);
        dia_bodydt_disp.setText(bdt);
        Button btn_confirm = (Button) News_dialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (memStatus.equals("INACTIVE")) {
                    Intent i = new Intent(context, PageActivate.class);
                    i.putExtra("Mem_ID", userName);
                    context.startActivity(i);
                    ((Activity) context).finish();
                    News_dialog.dismiss();
                } else {
                    News_dialog.dismiss();
                    im.functionSwitcher(8, "false");
                }

            }
        });
        // Stretches the dialog window to match its parent in both directions, after the content
        // has been set.
        Window window = News_dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        News_dialog.show();
    }
}
