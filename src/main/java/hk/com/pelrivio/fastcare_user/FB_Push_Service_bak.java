package hk.com.pelrivio.fastcare_user;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class FB_Push_Service_bak extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // The whole data map goes through as its string form, and the empty title argument is
            // never read by the parser.
            sendNotification_frompl("", remoteMessage.getData().toString());
        }

        Log.d(TAG, "Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
    }


    private void buildnotice_PageChat(String title,String parmessage,String serviceid){

        Intent intent = new Intent(this, PageChat.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("maidName",title);
        intent.putExtra("serviceid",serviceid);

        // Request code 0 with FLAG_ONE_SHOT: the intent opens the chat once, and a later
        // notification's intent replaces it (FLAG_UPDATE_CURRENT puts in its extras).
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.fastcare_logo)
                .setContentTitle(title)
                .setContentText(parmessage)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification ID 0 is fixed, so each new message replaces the one already shown instead
        // of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }


    private void updateMyActivity(Context context, String title, String message, String msgtype) {

        // Receivers in this app must register for the action "unique_name" and read the extras
        // var1, var2 and var3 (or var1 from json_message).
        Intent intent = new Intent("unique_name");
        intent.setPackage(context.getPackageName());

        intent.putExtra("var1", title);
        intent.putExtra("var2", message);
        intent.putExtra("var3", msgtype);
        intent.putExtra("json_message", "{\"var1\":" + JSONObject.quote(title) + "}");

        Log.w("FBsendBroadcast",title+message+msgtype);
        context.sendBroadcast(intent);
    }



    private void sendNotification_frompl(String orititle, String oriparmessage) {

        String title="";
        String message="";
        String msgtype="";

        String split_result = oriparmessage;


        // The payload is a map's string form; each field's value follows a fixed-length prefix.
        try{
            // The first and last characters are dropped and the rest is split at each ", key=".
            String[] parts =split_result.substring(1,split_result.length()-1).split(",(?= \\w{4}=)") ;
            // If any step throws, the fields already set keep their values and the rest stay "".
            // With only two parts, title and message are set and msgtype is "".
            title=parts[0].substring(11);
            message=parts[1].substring(6);
            msgtype=parts[2].substring(6);
        }catch(Exception e){}

        try{
            Log.d(TAG, "split_result: "+title+message+msgtype);
        }catch(Exception e){}

        if ((title+message+msgtype).equals("")){return;}
        // A payload whose three fields joined read exactly "NewMsgfor" is dropped as well.
        if ((title+message+msgtype).equals("NewMsgfor")){return;}

        // A "JobCancel" message produces neither a broadcast nor a notification.
        if(!msgtype.equals("JobCancel")){
            updateMyActivity(getApplicationContext(), title, message,msgtype);
            // msgtype is passed as the "serviceid" extra.
            buildnotice_PageChat(title,message,msgtype);
        }

        return;

    } // end of send noitce


}
