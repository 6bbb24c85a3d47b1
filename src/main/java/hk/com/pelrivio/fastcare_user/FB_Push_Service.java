/*
 * Handles each incoming Firebase push by first asking the server for the account's member status,
 * and only then, from the Volley success callback, parsing the message's data into three strings
 * and posting a notification. The request sends the saved token and username read through
 * F.sys_getac. A failed request, a status other than "true" or a parse problem ends handling with
 * at most a log line. The third value picks the notification type: job cancel, job accept and
 * reminder codes open PageHome. A chat message, recognized by a phrase in the first value, is
 * broadcast in-app and opens PageChat under an id derived from the service id.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FB_Push_Service extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Holds the Mem_Status value from the most recent successful status check.
     */
    String AccStatus = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Nothing is shown until the server answers the status request below.
        CheckMemStatus(remoteMessage);

    }

    public void CheckMemStatus(final RemoteMessage remoteMessage) {
        try {
            final F helper = new F();
            new VolleyService(this);
            Map<String, String> params = new HashMap<String, String>();
            // P1 is the saved token (index 2) and P2 the username (index 0). With no saved
            // account, sys_getac returns null, the indexing throws, and the outer catch logs
            // "fail2", so the message is dropped.
            params.put("P1", helper.sys_getac(this)[2]);
            params.put("P2", helper.sys_getac(this)[0]);

            VolleyService.postj("index.php?ACTION=CHECK_STATUS", params, null, TAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (jsonObject.toString().length() > 0 && jsonObject.toString() != "") {

                            Log.w("InsertDeviceToken", jsonObject.toString());

                            // Only a response whose "status" equals "true" continues to parsing. A
                            // missing field makes getString throw JSONException, which the catch
                            // below logs.
                            if (jsonObject.getString("status").equals("true")) {
                                AccStatus = jsonObject.getString("Mem_Status");
                                DoMessageTypeCheck(remoteMessage);
                            }
                        }
                    }catch (Exception e){
                        Log.w("CheckAcc", "in_fail" + e.toString());
                    }
                }}, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.w("CheckAcc", "fail1" + error.toString());
                }
            });
        } catch (Exception e){
            Log.w("CheckAcc", "fail2" + e.toString());
        }

    }

    /**
     * Turns the data payload into var1, var2 and var3 and dispatches on var3, returning early
     * whenever a value needed for a notification is missing.
     */
    private void DoMessageTypeCheck(RemoteMessage remoteMessage){
        String var1="";
        String var2="";
        String var3="";

        try {

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                // Parses the text form of the data Map rather than reading keys, so it relies on
                // the "{key=value, key=value}" layout and on the entries appearing in a fixed
                // order.
                String FB_data = remoteMessage.getData().toString();

                try {
                    // Drops the surrounding braces.
                    String payload = FB_data.substring(1, FB_data.length() - 1);
                    /// [1] & [2] & [3]
                    String [] split_result = payload.split(",(?= \\w{4}=)");
                    var1 = split_result[0].substring(11);
                    var2 = split_result[1].substring(6);
                    var3 = split_result[2].substring(6);
                    Log.d(TAG, "split_result: "+var1+var2+var3);
                } catch (Exception e1){

                }

                // If parsing failed before any assignment, all three values stay "" and the
                // message is ignored.
                if ((var1+var2+var3).equals("")){
                    return;
                }

                if ((var1+var2+var3).equals("NewMsgfor")){
                    return;
                }

                // Without a type code in var3, no notification is built.
                if (var3.equals("")){
                    return;
                }

                // The two job codes must match exactly, while the reminder codes only need to
                // appear inside var3. The chat check runs only when var3 matched none of these.
                if (var3.equals("JobCancel")) {
                    Log.w("buildnotice_JobCancel", var3);
                    buildnotice_JobCancel(var1, var2, var3);
                }
                else if (var3.equals("JobAccept")) {
                    Log.w("buildnotice_JobAccept", var3);
                    buildnotice_JobAccept(var1, var2, var3);
                }else if (var3.contains("user_ask_confirm_order_auto")) {
                    Log.w("buildnotice_JobReminder", var3);
                    buildnotice_JobReminder(var1, var2, var3);
                }else if (var3.contains("user_ask_confirm_order_manbook_last")) {
                    Log.w("buildnotice_JobReminder", var3);
                    buildnotice_JobReminder(var1, var2, var3);
                }else if (var3.contains("user_no_helper_auto_1")) {
                    Log.w("buildnotice_JobReminder", var3);
                    buildnotice_JobReminder(var1, var2, var3);
                }else if (var3.contains("user_no_helper_auto_2")) {
                    Log.w("buildnotice_JobReminder", var3);
                    buildnotice_JobReminder(var1, var2, var3);
                }else if (var3.contains("user_no_helper_auto_3")) {
                    Log.w("buildnotice_JobReminder", var3);
                    buildnotice_JobReminder(var1, var2, var3);
                }else if (var3.contains("user_no_helper_booking_1")) {
                    Log.w("buildnotice_JobReminder", var3);
                    buildnotice_JobReminder(var1, var2, var3);
                }else if (var3.contains("user_no_helper_booking_2")) {
                    Log.w("buildnotice_JobReminder", var3);
                    buildnotice_JobReminder(var1, var2, var3);
                }else if (var3.contains("user_no_helper_booking_3")) {
                    Log.w("buildnotice_JobReminder", var3);
                    buildnotice_JobReminder(var1, var2, var3);
                }else if (var3.contains("user_no_helper_booking_Conf")) {
                    Log.w("buildnotice_JobReminder", var3);
                    buildnotice_JobReminder(var1, var2, var3);
                }
                else if (var1.contains("向你發出訊息")) {
                    updateMyActivity(getApplicationContext(), var1,var2,var3);
                    buildnotice_PageChat(var1, var2, var3);
                }

            }

        } catch (Exception e){

        }

        // Reached only when none of the early returns above fired.
        Log.d(TAG, "Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
    }

    /**
     * Builds a negative notification id from a service id by concatenating
     * Character.getNumericValue of each character and negating the result. For example, "7" gives
     * -7, "123" gives -123, and "a1" gives "101" because 'a' maps to 10, and so -101. Empty or
     * null input, a character that maps to -1 and breaks parsing, or a number beyond int range all
     * return 0.
     */
    private int convert_from_string_to_int (String id_string){

        //convert a string to int.
        //eg , "7" ->> -7

        String new_id_string = "";

        try {

            if (id_string.equals("")) {
                return 0;
            }

            int len = id_string.length();
            for (int i = 0; i < len; i++) {

                // -1 refers to the case which c is not a number.
                new_id_string = new_id_string + Integer.toString(Character.getNumericValue(id_string.charAt(i)));
            }

            Log.w("intfromstr", new_id_string+"");
            int new_id_int = -Integer.parseInt(new_id_string);
            Log.w("intfromstr", new_id_int+"");
            return new_id_int;
        } catch (Exception e){
        }

        return 0;
    }

    private void start_buildnotice_multi (NotificationCompat.Builder mBuilder, String title, String text, String remarks) {
        Log.w("start_buildnotice_multi","Start");
        NotificationManager mNotificationManager =(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification needs a channel. The channel id is fixed, so repeated
        // calls reuse one channel, and its name and description follow the latest title and text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = this.getString(R.string.default_notification_channel_id);
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT);
            //DEFAULT importance CAN make sound
            mChannel.setDescription(text);
            mNotificationManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        // The id is the current time in whole seconds reduced modulo Integer.MAX_VALUE.
        // Notifications from different seconds stack, while two posted within the same second
        // replace each other. For example, 5000 ms gives id 5.
        mNotificationManager.notify((int) (new Date().getTime() / 1000L % Integer.MAX_VALUE), mBuilder.build());
    }

    private void start_buildnotice_multi_chat (NotificationCompat.Builder mBuilder, int maidID, String title, String text, String remarks) {
        Log.w("start_buildnotice_multi","Start");
        NotificationManager mNotificationManager =(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = this.getString(R.string.default_notification_channel_id);
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT);
            //DEFAULT importance CAN make sound
            mChannel.setDescription(text);
            mNotificationManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        // Posting under the caller's id means a new chat message for the same service replaces
        // that service's earlier notification.
        mNotificationManager.notify(maidID, mBuilder.build());
    }

    private void buildnotice_JobCancel(String var1, String var2, String var3) {

        Intent it = new Intent(this, PageHome.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("home", "fromJobCancel");
        it.putExtra("var1", var1);
        it.putExtra("var2", var2);
        it.putExtra("var3", var3);

        // The request code changes each second, so pending intents from different seconds don't
        // overwrite each other's extras. FLAG_ONE_SHOT lets each pending intent fire only once.
        PendingIntent p_it = PendingIntent.getActivity(this, (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE), it, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Shows var1 as the title and var2 as the body; tapping it opens PageHome with
        // home="fromJobCancel" and all three values.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.fastcare_logo)
                        .setContentTitle(var1)
                        .setContentText(var2)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(p_it)
                        .setPriority(NotificationCompat.PRIORITY_MAX);
        start_buildnotice_multi(mBuilder, var1, var2, var3);
    }

    private void buildnotice_JobAccept(String var1, String var2, String var3) {

        Intent it = new Intent(this, PageHome.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("home", "fromJobAccept");
        it.putExtra("var1", var1);
        it.putExtra("var2", var2);
        it.putExtra("var3", var3);

        PendingIntent p_it = PendingIntent.getActivity(this, (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE), it, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Unlike the other builders, this one uses a fixed title and ignores var1 for display,
        // although var1 is still passed in the intent extras.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.fastcare_logo)
                        .setContentTitle("您有合適人選")
                        .setContentText(var2)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(p_it)
                        .setPriority(NotificationCompat.PRIORITY_MAX);
        start_buildnotice_multi(mBuilder, var1, var2, var3);
    }

    private void buildnotice_JobReminder(String var1, String var2, String var3) {

        Intent it = new Intent(this, PageHome.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same flow as the cancel notice, except PageHome receives home="fromJobReminder".
        it.putExtra("home", "fromJobReminder");
        it.putExtra("var1", var1);
        it.putExtra("var2", var2);
        it.putExtra("var3", var3);

        PendingIntent p_it = PendingIntent.getActivity(this, (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE), it, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.fastcare_logo)
                        .setContentTitle(var1)
                        .setContentText(var2)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(p_it)
                        .setPriority(NotificationCompat.PRIORITY_MAX);
        start_buildnotice_multi(mBuilder, var1, var2, var3);
    }

    private void buildnotice_PageChat(String var1, String var2, String var3) {

        // Opens PageChat with var1 as the name and var3 as the service id, so the same var3 also
        // determines the notification id below.
        Intent it = new Intent(this, PageChat.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        it.putExtra("maidName", var1);
        it.putExtra("serviceid", var3);
        it.putExtra("fromFB","fromFB");

        PendingIntent p_it = PendingIntent.getActivity(this, (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE), it, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.fastcare_logo)
                        .setContentTitle(var1)
                        .setContentText(var2)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(p_it)
                        .setPriority(NotificationCompat.PRIORITY_MAX);

        start_buildnotice_multi_chat(mBuilder, convert_from_string_to_int(var3), var1, var2, var3);
    }

    private void updateMyActivity(Context context, String var1, String var2, String var3) {
        // setPackage limits delivery to receivers inside this app that listen for the
        // "unique_name" action. JSONObject.quote escapes quotes and backslashes in var1, so
        // json_message stays valid JSON.
        Intent intent = new Intent("unique_name");
        intent.setPackage(context.getPackageName());
        intent.putExtra("var1", var1);
        intent.putExtra("var2", var2);
        intent.putExtra("var3", var3);
        intent.putExtra("json_message", "{\"var1\":" + JSONObject.quote(var1) + "}");
        Log.w("FBsendBroadcast", var1+var2+var3);
        context.sendBroadcast(intent);
    }

}
