/*
 * Runs a background account check when a broadcast carrying msg "play_timer" arrives and a stored
 * account exists. CheckMemStatus posts the stored identifiers to CHECK_STATUS. An ACTIVE reply
 * leads to renew_token, which signs in again with the stored credentials and saves the returned
 * token. SUSPEND, BLOCKED, INACTIVE or MULTILOGIN instead open a full-screen alert whose confirm
 * button clears local data, logs out and opens PageLogin. Both requests go through
 * VolleyService.postj with the tag "PlayReceiver" and are handled asynchronously in listener
 * callbacks, all reading the stored account through the shared session field.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.com.pelrivio.fastcare_user.model.DatabaseQuery;
import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayReceiver extends BroadcastReceiver{
	F session = new F();
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent must carry extras with a "msg" entry; any value other than "play_timer" is
		// ignored.
		Object msg = intent.getExtras().get("msg");
		if (msg.equals("play_timer")){
			// The check only starts when the stored account array exists and is non-empty;
			// CheckMemStatus then reads its elements 0 and 2, and renew_token element 1.
			if (session.sys_getac(context) != null && session.sys_getac(context).length > 0 ) 
			{
				CheckMemStatus(context);
			}
		}
	}
	public void CheckMemStatus(final Context context ){
		try {
			VolleyService vs   = new VolleyService(context);
			final Map<String,String> params = new HashMap<String, String>();
			// CHECK_STATUS gets element 2 of the stored account as P1 and element 0 as P2, while
			// the SIGNIN request in renew_token sends element 0 as its P1.
			params.put("P1", session.sys_getac(context)[2]);
			params.put("P2", session.sys_getac(context)[0]);
			
			VolleyService.postj("index.php?ACTION=CHECK_STATUS", params, null, "PlayReceiver", 
					new Response.Listener<JSONObject>() {
				
	            @Override
	            public void onResponse(JSONObject response) {
	            	try {
						if (response.toString().length() > 0 && response.toString() != "") {
							Log.w("InsertDeviceToken",response.toString());
							String status = response.getString("status");
							// Only a reply whose status is the string "true" is acted on; a
							// Mem_Status value outside the five handled ones does nothing.
							if (status.equals("true")){ 
								String Mem_Status = response.getString("Mem_Status");
								if (Mem_Status.equals("ACTIVE")){
									Log.w("CheckAcc","Do Renew");
									renew_token(context, session.sys_getac(context)[0] , session.sys_getac(context)[1]);
								} else  if (Mem_Status.equals("SUSPEND")){
									Log.w("CheckAcc","SUSPEND");
									cust_dialog_login_alert(context, "", "你的帳號已被暫停使用，請與HelpCo安心服務聯絡。" ,"");
								} else if (Mem_Status.equals("BLOCKED")){
									Log.w("CheckAcc","BLOCKED");
									cust_dialog_login_alert(context, "", "你的帳號已被限制使用，請與HelpCo安心服務聯絡。" ,"");
								} else if (Mem_Status.equals("INACTIVE")){
									Log.w("CheckAcc","INACTIVE");
									cust_dialog_login_alert(context, "", "你尚未輸入驗證碼啟動帳戶，請按鍵重新發送驗證碼。" ,"");
								} else if (Mem_Status.equals("MULTILOGIN")){
									Log.w("CheckAcc","MULTILOGIN");
									cust_dialog_login_alert(context, "", "你的帳號已在其他裝置登入，請重新登入。" ,"");
								}

							}
						}
					} catch (Exception e) {
						Log.w("CheckAcc","in_fail" + e.toString());
					}
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	Log.w("CheckAcc","fail1" + error.toString());
	            }
	        });
			 
		} catch (Exception e){
			Log.w("CheckAcc","fail2" + e.toString());
		}
	}
	/**
	 * Signs in again with the stored account and password; on a USER reply it overwrites the
	 * stored session with the new Token and Token_ctdate, while any network or parsing failure
	 * leaves the old session unchanged without logging.
	 */
	public void renew_token(final Context context , final String ac , final String ps) {
		try {
			
			VolleyService vs   = new VolleyService(context);
			// Only the value sent to the server goes through F.encrypt; ps itself is what
			// sys_saveac stores again below.
			final String pss = F.encrypt(ps);

			final Map<String,String> params = new HashMap<String, String>();
			params.put("P1", ac);
			params.put("P2", pss);

			VolleyService.postj("index.php?ACTION=SIGNIN", params, null, "PlayReceiver", 
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response)  {
							try {
								if (response.toString().length() > 0 && response.toString() != "") {
									String status = response.getString("status");
									if (status.equals("true")){

										String Mem_Type = response.getString("Mem_Type");
										// A reply for any member type other than USER stops here,
										// so no token is saved.
										if (!Mem_Type.equals("USER")) {
											return ;
										}	
										String Token = response.getString("Token");
										String Token_ctdate = response.getString("Token_ctdate");
										session.sys_saveac(context, ac, ps, Token,Token_ctdate);
										Log.w("CheckAcc", session.sys_getac(context)[0] +" "+  session.sys_getac(context)[2]);

										Log.w("CheckAcc", "Done Renew");
									}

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
	 * Builds a dialog filling the whole window with the given title and message; callers here pass
	 * an empty title. On confirm it runs renew_service, logs the account out, starts PageLogin,
	 * finishes the context and then dismisses the dialog, so the context must be an Activity for
	 * the cast to succeed.
	 */
	public void cust_dialog_login_alert(final Context context,String titles,String msg_m,String Mem_ID){
	    final Dialog News_dialog = new Dialog(context);
	    News_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    News_dialog.setContentView(R.layout.custom_common_dialog_wurl_ntitle);

	    TextView tv_dia_title = (TextView) News_dialog.findViewById(R.id.tv_dia_title);
	    TextView tv_dia_message  = (TextView) News_dialog.findViewById(R.id.tv_dia_message);

	    tv_dia_title.setText(titles);
	    tv_dia_message.setText(msg_m);

	    Button but_confirm = (Button) News_dialog.findViewById(R.id.btn_confirm);
	   
	    but_confirm.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	DatabaseQuery dq = new DatabaseQuery(context);
				dq.renew_service();
	        	session.sys_logoutac(context);
	        	
	        	Intent intent = new Intent(context, PageLogin.class);
				context.startActivity(intent);
				((Activity) context).finish();
	            News_dialog.dismiss();
	        }
	    });

	    Window window = News_dialog.getWindow();
	    WindowManager.LayoutParams wlp = window.getAttributes();
	    wlp.width = WindowManager.LayoutParams.FILL_PARENT;
	    wlp.height = WindowManager.LayoutParams.FILL_PARENT;
	    window.setAttributes(wlp);

	    News_dialog.show();
	}
}
