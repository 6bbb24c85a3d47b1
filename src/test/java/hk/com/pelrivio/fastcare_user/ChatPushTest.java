/*
 * Tests the chat page and the push services against server.db. order stores an order with a
 * confirmed helper and signs the user in, said adds earlier chat rows, and chat opens PageChat
 * with extras given as key, value pairs. bubbles reads back each row's text, time and side. Pushes
 * are fed straight into a service's onMessageReceived and checked through the notifications
 * Robolectric records and the intents they would start. Sending and loading run off the main
 * thread, so the tests wait on server tables or row counts before asserting.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatPushTest extends AppTestBase {
    /**
     * The order's full address, which the send-address button must send unchanged.
     */
    private static final String ADDRESS = "中西區皇后大道中100號10樓A室";

    /** Order 9001 of amy, taken by maid01, and amy signed in. */
    private void order() throws Exception {
        signedIn("amy", "1234");
        // The workplace has two entries: coordinates with Data_Type 0 and the address with
        // Data_Type 3.
        server.db.add("services", new JSONObject().put("Serv_ID", "9001").put("User_ID", "amy").put("workplace", new JSONArray()
                .put(new JSONObject().put("Data_Type", "0").put("Data_Value", "22.28,114.15"))
                .put(new JSONObject().put("Data_Type", "3").put("Data_Value", ADDRESS))));
        server.db.add("service_maids", new JSONObject().put("Serv_ID", "9001").put("Maid_ID", "maid01").put("Maid_Status", "CONFIRM"));
    }

    private void said(String by, String body, String lmdate) throws Exception {
        server.db.add("chat", new JSONObject().put("Serv_ID", "9001").put("sent_by", by).put("body", body).put("lmdate", lmdate));
    }

    /** PageLogin open, and over it amy's chat, once it shows her earlier "在嗎". */
    private PageChat chatOverLogin() throws Exception {
        // PageLogin is opened first, so the chat sits over another screen when a push arrives.
        open(PageLogin.class, null);
        order();
        said("amy", "在嗎", "2026-12-17 09:05:00");
        PageChat a = chat();
        waitFor(() -> rows(a) == 1);
        return a;
    }

    private PageChat chat(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageChat.class).putExtra("maidName", "maid01").putExtra("serviceid", "9001");
        // The extras are read two at a time as key, value, so they must come in pairs.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(PageChat.class, intent);
    }

    /** The bubbles shown, each as "text|time|side" (side END for the user's own, START for the helper's). */
    private static String bubbles(PageChat a) {
        ListView lv = a.findViewById(R.id.chat_list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows(a); i++) {
            // Each row is built straight from the adapter, so no layout pass is needed.
            View row = lv.getAdapter().getView(i, null, lv);
            // Only the horizontal part of the inner group's gravity is kept. END marks the user's
            // own message and anything else is counted as START.
            int gravity = ((LinearLayout) row.findViewById(R.id.ll_bubblegroup_inner)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
            out.append(((TextView) row.findViewById(R.id.user_content)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.user_time)).getText()).append(gravity == Gravity.END ? "|END\n" : "|START\n");
        }
        return out.toString();
    }

    private static int rows(PageChat a) {
        ListView lv = a.findViewById(R.id.chat_list);
        // The adapter is null until the history has loaded, and that case counts as no rows.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    private void send(PageChat a, String text) {
        ((EditText) a.findViewById(R.id.et_msg)).setText(text);
        a.findViewById(R.id.btn_send).performClick();
    }

    /** A data message as the push services parse it: a key of 10 letters, then two of 4, in the data map's order. */
    private static RemoteMessage message(String title, String text, String type) {
        // The data map keeps insertion order, so title_text, body and type arrive in that order.
        return new RemoteMessage.Builder("helper@fcm").addData("title_text", title).addData("body", text).addData("type", type).build();
    }

    private void push(String title, String text, String type) {
        // setupService creates the service and runs its onCreate before the message is delivered.
        Robolectric.setupService(FB_Push_Service.class).onMessageReceived(message(title, text, type));
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private static Intent opens(Notification n) {
        // The intent saved in the PendingIntent is what tapping the notification would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void openChatShowsHelperAndHistoryWithTheirTimes() throws Exception {
        order();
        // A 40×40 PNG, Base64 encoded, is stored as the helper's picture. The page shows it 500
        // pixels wide.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.db.member("maid01").put("Mem_ProfilePic", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        said("maid01", "你好", "2026-12-17 09:05:00");
        said("amy", "下午見", "2026-12-17 13:07:00");

        // The maidName extra has the push title's form, but the page's first line is the helper's
        // name alone.
        PageChat a = chat("maidName", "maid01向你發出訊息");
        waitFor(() -> rows(a) == 2 && ((ImageView) a.findViewById(R.id.imageView9)).getDrawable() instanceof BitmapDrawable);
        assertTrue(screen(a).startsWith("maid01\n"));
        // The times are the HH:mm of each lmdate. The helper's message sits at START and the
        // user's at END.
        assertEquals("你好|09:05|START\n下午見|13:07|END\n", bubbles(a));
        assertEquals(500, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView9)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void newBubblesShowTheHourOfTheDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The offset is (14 − utcHour + 36) % 24 − 12, which stays in −12 to +11. For example, at
        // 03 UTC it gives GMT+11:00 and at 20 UTC it gives GMT-06:00, and both are 14:00 local.
        // %+03d formats it as a sign and two digits.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // a zone where it is now 14 o'clock, which a 12-hour clock shows as 02
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (14 - utcHour + 36) % 24 - 12)));
        try {
            order();
            PageChat a = chat();
            send(a, "下午見");
            // Either 14 or 15 is accepted in case the hour turns during the test. A match shows a
            // 24-hour clock, not 02.
            assertTrue(bubbles(a), bubbles(a).matches("下午見\\|1[45]:\\d\\d\\|END\n"));
            // Waiting for the push lets the background send finish before the default zone is
            // restored.
            waitFor(() -> server.db.table("pushes").length() == 1);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void sentMessageShowsIsStoredPushedAndComesBack() throws Exception {
        order();
        PageChat a = chat();
        send(a, "明天9點到, 謝謝");
        assertTrue(bubbles(a).startsWith("明天9點到, 謝謝|"));
        assertEquals("", ((EditText) a.findViewById(R.id.et_msg)).getText().toString());
        waitFor(() -> server.db.table("pushes").length() == 1);
        JSONObject chat = server.db.first("chat", "Serv_ID", "9001");
        assertEquals("amy maid01 明天9點到, 謝謝", chat.get("sent_by") + " " + chat.get("sent_to") + " " + chat.get("body"));
        JSONObject p = server.db.table("pushes").getJSONObject(0);
        // P1 to P4 are the helper's device token, the title, the body and the order id.
        assertEquals("maid01-device amy向你發出訊息 明天9點到, 謝謝 9001", p.get("P1") + " " + p.get("P2") + " " + p.get("P3") + " " + p.get("P4"));

        PageChat again = chat();
        waitFor(() -> rows(again) == 1);
        // Characters 11 to 16 of the stored lmdate (yyyy-MM-dd HH:mm:ss) are its HH:mm.
        assertEquals("明天9點到, 謝謝|" + chat.getString("lmdate").substring(11, 16) + "|END\n", bubbles(again));
    }

    @Test
    public void messageToHelperWithoutDeviceIsStoredButNotPushed() throws Exception {
        order();
        // With an empty device token the message is stored but not pushed.
        server.db.member("maid01").put("device_token", "");
        PageChat a = chat();
        send(a, "在嗎");
        waitFor(() -> server.db.first("chat", "body", "在嗎") != null);
        // The sleep gives the background send time to push if it were going to, and idling the
        // looper runs anything it posted.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, server.db.table("pushes").length());
    }

    @Test
    public void sendAddressSendsTheOrdersFullAddress() throws Exception {
        order();
        said("maid01", "你好", "2026-12-17 09:05:00");
        PageChat a = chat();
        // the history comes in first, as it would replace a bubble that came before it
        waitFor(() -> rows(a) == 1);
        a.findViewById(R.id.btn_send_Addr).performClick();
        waitFor(() -> server.db.table("pushes").length() == 1);
        // The address bubble comes after the history.
        assertTrue(bubbles(a).startsWith("你好|09:05|START\n" + ADDRESS + "|"));
        assertEquals(ADDRESS, server.db.first("chat", "sent_by", "amy").get("body"));
        assertEquals(ADDRESS, server.db.table("pushes").getJSONObject(0).get("P3"));
    }

    @Test
    public void callDialsHelperWithoutPhotoAndReloadsHistoryOnce() throws Exception {
        order();
        said("maid01", "你好", "2026-12-17 09:05:00");
        said("amy", "你好", "2026-12-17 09:06:00");
        // A pushdata extra (var1 CHAT, var3 the order id) opens the chat as if from a
        // notification.
        PageChat a = chat("pushdata", "{\"var1\":\"CHAT\",\"var2\":\"\",\"var3\":\"9001\"}");
        // TelNo is filled once the helper's profile has loaded, and the call button needs it.
        waitFor(() -> rows(a) == 2 && !a.TelNo.isEmpty());
        // This row is added after the page has loaded. Pressing call reloads the history once, so
        // the list ends with exactly 3 rows.
        said("maid01", "到了", "2026-12-17 09:07:00");
        a.findViewById(R.id.imageButton14).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:91234567", dial.getAction() + " " + dial.getData());
        waitFor(() -> rows(a) >= 3);
        assertEquals(3, rows(a));
    }

    @Test
    public void backFollowsTheHomeExtra() throws Exception {
        order();
        PageChat a = chat("home", "go_home");
        a.findViewById(R.id.back).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        // home=go_home leads back to PageHome with home set to backfromchat, while confirmTab
        // simply finishes the chat.
        assertEquals(PageHome.class.getName() + " backfromchat", home.getComponent().getClassName() + " " + home.getStringExtra("home"));

        PageChat b = chat("home", "confirmTab");
        b.findViewById(R.id.back).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void chatPushNotifiesOpensChatAndReachesOpenScreens() throws Exception {
        PageChat a = chatOverLogin();
        push("maid01向你發出訊息", "我到了, 請開門", "9001");
        // The push both posts a notification and appends the message to the chat already open for
        // order 9001.
        waitFor(() -> notifications().size() == 1 && rows(a) == 2);
        Notification n = notifications().get(0);
        assertEquals("maid01向你發出訊息 我到了, 請開門", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT));
        Intent it = opens(n);
        assertEquals(PageChat.class.getName() + " maid01向你發出訊息 9001",
                it.getComponent().getClassName() + " " + it.getStringExtra("maidName") + " " + it.getStringExtra("serviceid"));
        assertTrue(bubbles(a).startsWith("在嗎|09:05|END\n我到了, 請開門|"));
        // The pushed message is the helper's, so the last bubble is at START.
        assertTrue(bubbles(a).endsWith("|START\n"));
        waitFor(() -> snackbarShows("maid01向你發出訊息"));
    }

    @Test
    public void olderPushServiceKeepsChatInTheAppAndOpensTheLatestChat() throws Exception {
        PageChat a = chatOverLogin();
        // The older service gets messages for two different orders. The open chat for 9001 shows
        // only its own.
        FB_Push_Service_bak service = Robolectric.setupService(FB_Push_Service_bak.class);
        service.onMessageReceived(message("maid02向你發出訊息", "明天見", "9002"));
        service.onMessageReceived(message("maid01向你發出訊息", "我到了, 請開門", "9001"));
        waitFor(() -> rows(a) == 2);
        assertTrue(bubbles(a).startsWith("在嗎|09:05|END\n我到了, 請開門|"));
        // Every broadcast with the unique_name action must be limited to the app's own package.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("unique_name".equals(sent.getAction())) {
                assertEquals(a.getPackageName(), sent.getPackage());
            }
        }
        waitFor(() -> snackbarShows("maid01向你發出訊息"));
        // The first notification in the list opens the latest chat, for order 9001.
        Intent it = opens(notifications().get(0));
        assertEquals("maid01向你發出訊息 9001", it.getStringExtra("maidName") + " " + it.getStringExtra("serviceid"));
    }

    @Test
    public void orderPushesOpenTheOrdersNotice() throws Exception {
        order();
        // Each row holds a title, text and type, then the home extra and the dialog text expected.
        // With an empty title the dialog shows the body alone.
        String[][] pushes = {{"訂單已取消", "服務員未能出席", "JobCancel", "fromJobCancel", "訂單已取消\n\n服務員未能出席"},
                {"", "李芳接受了你的訂單", "JobAccept", "fromJobAccept", "李芳接受了你的訂單"},
                {"提示", "請確認訂單", "user_ask_confirm_order_auto", "fromJobReminder", "提示\n\n請確認訂單"}};
        for (String[] p : pushes) {
            push(p[0], p[1], p[2]);
            waitFor(() -> notifications().size() > 0);
            Intent it = opens(notifications().get(0));
            // var1, var2 and var3 carry the title, body and type unchanged.
            assertEquals(PageHome.class.getName() + " " + p[3] + " " + p[0] + p[1] + p[2], it.getComponent().getClassName() + " "
                    + it.getStringExtra("home") + " " + it.getStringExtra("var1") + it.getStringExtra("var2") + it.getStringExtra("var3"));
            open(PageHome.class, it);
            waitFor(() -> latestDialog() != null && latestDialog().isShowing());
            assertTrue(screen(latestDialog()).contains(p[4]));
            latestDialog().dismiss();
            // Cancelling the PendingIntent and the notifications empties the list, so get(0) in
            // the next round is the new push.
            notifications().get(0).contentIntent.cancel();
            ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    @Test
    public void pushForMemberTheServerDoesNotKnowIsDropped() throws Exception {
        order();
        // With the member gone from the server, the push service drops the message, and after the
        // wait no notification has been posted.
        server.db.remove("members", server.db.member("amy"));
        push("maid01向你發出訊息", "你好", "9001");
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, notifications().size());
    }
}
