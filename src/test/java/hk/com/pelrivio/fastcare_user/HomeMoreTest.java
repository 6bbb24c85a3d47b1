/*
 * Robolectric tests cover the home activity's more tab, the screens its rows start and the
 * PageInfo booking screen. Most checks read intents from Robolectric's queue of started
 * activities; both started() overloads remove what they read, so each call consumes the intents it
 * checks. Info pages are compared byte for byte with the files under stubs/pages as the test
 * server serves them. Only the first test signs in; the others run as a guest.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

import hk.com.pelrivio.fastcare_user.views.more.Tutor;
import hk.com.pelrivio.fastcare_user.views.more.Tutor_simp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The more menu and the screens it opens: info pages, tutorials, contact, payment; and PageInfo. */
public class HomeMoreTest extends AppTestBase {

    /** Clicks the view and returns the intent the click started (null when none). */
    private static Intent started(Activity a, int id) {
        // Returns the oldest queued intent and removes it; null when the click started nothing, as
        // for logout while signed in.
        click(a, id);
        return shadowOf(a).getNextStartedActivity();
    }

    private PageHome moreTab() {
        // Opens the home activity as a guest unless the caller has signed in beforehand.
        PageHome home = open(PageHome.class, null);
        tab(home, "more");
        return home;
    }

    @Test
    public void moreMenuRowsOpenTheirScreensAndVersion() throws Exception {
        signedIn("amy", "1234");
        PageHome home = moreTab();
        // The two arrays run in parallel, so row i must start screens[i]; adding a row means
        // adding to both.
        int[] rows = {R.id.intro, R.id.terms, R.id.service, R.id.tutor, R.id.contactus, R.id.payment};
        Class<?>[] screens = {Introduction.class, Terms.class, Services.class, Tutor.class, contact_us.class, Payment_method.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), started(home, rows[i]).getComponent().getClassName());
        }
        click(home, R.id.appversion);
        assertTrue(screen(latestDialog()).contains("家務快 - " + home.getString(R.string.version)));

        // Signed in, logout asks for confirmation in a dialog instead of starting anything.
        assertNull(started(home, R.id.logout));
        assertTrue(screen(latestDialog()).contains("確定登出?"));
    }

    @Test
    public void logoutForGuestOpensLogin() throws Exception {
        PageHome home = moreTab();
        // As a guest, logout goes straight to the login screen and finishes the home activity.
        assertEquals(PageLogin.class.getName(), started(home, R.id.logout).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void infoPagesLoadTheirPagesFromTheStandIn() throws Exception {
        for (Class<? extends Activity> c : Arrays.asList(Terms.class, Services.class, Introduction.class,
                Pricing_FastFix.class, Pricing_Pent.class, Service_Ref.class)) {
            Activity page = open(c, null);
            String url = shadowOf((WebView) page.findViewById(R.id.wv_terms)).getLastLoadedUrl();
            // The expected path is built from the class's simple name, so each page class needs an
            // html file of the same name.
            String path = "/fastcare/Terms_2016.07.21/" + c.getSimpleName() + ".html";
            assertEquals(page.getString(R.string.base_url) + path, url);
            // Swaps the base_url prefix for URL.United_BASE_URL_Volley so that the page can be
            // fetched from the test server.
            String local = url.replace(page.getString(R.string.base_url) + "/", URL.United_BASE_URL_Volley);
            try (Scanner served = new Scanner(new java.net.URL(local).openStream(), "UTF-8")) {
                // The "\A" delimiter makes next() return the whole stream as one token, compared
                // with the file decoded as UTF-8.
                assertEquals(new String(Files.readAllBytes(new File("stubs/pages" + path).toPath()), "UTF-8"),
                        served.useDelimiter("\\A").next());
            }
            page.findViewById(R.id.iv_exit).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void tutorialsSwipeAndClose() throws Exception {
        Tutor tutor = open(Tutor.class, null);
        SliderLayout slider = tutor.findViewById(R.id.slider);
        int start = slider.getCurrentPosition();
        // Eighteen moves each land away from the start and the nineteenth returns to it, so the
        // slider cycles through 19 slides.
        for (int i = 1; i < 19; i++) {
            slider.moveNextPosition(false);
            assertNotEquals(start, slider.getCurrentPosition());
        }
        slider.moveNextPosition(false);
        assertEquals(start, slider.getCurrentPosition());
        tutor.findViewById(R.id.btn_close).performClick();
        assertTrue(tutor.isFinishing());

        // Opening the login screen starts the short tutorial the first time; opening it again
        // starts none, so the tutorial shows once.
        Tutor_simp first = open(Tutor_simp.class, started(open(PageLogin.class, null), Tutor_simp.class));
        assertNull(started(open(PageLogin.class, null), Tutor_simp.class));
        SliderLayout simp = first.findViewById(R.id.slider);
        // Advances to slide 2, where a click must leave the tutorial open; on slide 3 a click
        // finishes it.
        while (simp.getCurrentPosition() != 2) {
            simp.moveNextPosition(false);
        }
        clickSlide(simp);
        assertFalse(first.isFinishing());
        simp.moveNextPosition(false);
        assertEquals(3, simp.getCurrentPosition());
        clickSlide(simp);
        assertTrue(first.isFinishing());
    }

    /** The intent the activity started for that class, if any (others it started are skipped). */
    private static Intent started(Activity a, Class<?> cls) {
        // Drains the queue until an intent for cls is found; the intents skipped over are
        // discarded, and null is returned once the queue is empty.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    private static void clickSlide(SliderLayout slider) {
        // Clicks the view of the slide currently shown.
        slider.getCurrentSlider().getView().performClick();
    }

    @Test
    public void contactButtonsSendTheirIntents() throws Exception {
        // Both contact screens must send identical intents.
        for (Class<? extends Activity> c : Arrays.asList(contact_us.class, contact_us_sim.class)) {
            Activity a = open(c, null);
            assertEquals("https://www.facebook.com/examplepage/", started(a, R.id.imageView29).getDataString());
            // The mail intent is the one stored in EXTRA_INTENT of the started intent, the way a
            // chooser wraps its target; the messaging one below is read the same way.
            Intent mail = started(a, R.id.imageView30).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("support@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals("有關家務快用戶版應用程式查詢", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            Intent dial = started(a, R.id.imageView31);
            // Action and data are joined into one string, so one assertion checks both the dial
            // action and the number.
            assertEquals(Intent.ACTION_DIAL + " tel:55550100", dial.getAction() + " " + dial.getDataString());
            Intent whatsapp = started(a, R.id.imageView32).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("smsto:55550100 com.whatsapp", whatsapp.getDataString() + " " + whatsapp.getPackage());
            Intent video = started(a, R.id.imageView72);
            assertEquals(Intent.ACTION_VIEW, video.getAction());
            assertTrue(video.getDataString().startsWith("https://www.youtube.com/channel/"));
            a.findViewById(R.id.iv_exit).performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void paymentInstructionsShowTheirText() throws Exception {
        Payment_method pay = open(Payment_method.class, null);
        String text = ((TextView) pay.findViewById(R.id.tv_content)).getText().toString();
        // The text must open with the service names and contain the payment-method heading.
        assertTrue(text.startsWith("快潔、快煮、健康關顧：") && text.contains("支付方法如下："));
        pay.findViewById(R.id.iv_exit).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void pageInfoSkillsTimeAndExtraRequest() throws Exception {
        PageInfo info = open(PageInfo.class, null);
        ImageButton skill2 = info.findViewById(R.id.ib_skill2);
        // The first click selects skill 2: the label changes, the button takes its selected
        // background and book_case1 falls back to its plain one; a second click gives skill2 the
        // skill_select2 background.
        skill2.performClick();
        assertEquals("深層清潔", ((TextView) info.findViewById(R.id.textView8)).getText().toString());
        assertEquals(R.drawable.skill2_2, shadowOf(skill2.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.skill2, shadowOf(info.findViewById(R.id.book_case1).getBackground()).getCreatedFromResId());
        skill2.performClick();
        assertEquals(R.drawable.skill_select2, shadowOf(skill2.getBackground()).getCreatedFromResId());

        Spinner time = info.findViewById(R.id.sp_time);
        // Four durations are offered, the last being "4小時".
        assertEquals(4, time.getAdapter().getCount());
        assertEquals("4小時", time.getAdapter().getItem(3).toString());

        TextView extra = info.findViewById(R.id.bt_extra);
        extra.performClick();
        AlertDialog d = (AlertDialog) latestDialog();
        editText(d.getWindow().getDecorView()).setText("帶狗散步");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the dialog click's queued work finish before the label is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("帶狗散步", extra.getText().toString());

        extra.performClick();
        d = (AlertDialog) latestDialog();
        EditText input = editText(d.getWindow().getDecorView());
        // Reopening the dialog refills it with the saved text; the negative button drops the new
        // edit, so the label keeps the old text.
        assertEquals("帶狗散步", input.getText().toString());
        input.setText("別的");
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("帶狗散步", extra.getText().toString());
    }

    private static EditText editText(View v) {
        // Depth-first search in child order that returns the first EditText found, or null when
        // the tree holds none.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }
}
