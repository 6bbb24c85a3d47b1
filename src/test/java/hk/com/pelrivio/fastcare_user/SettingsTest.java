/*
 * Tests the settings tab of PageHome against the local user rows and server.db. amy() signs in and
 * loads the local rows through PreUser. settings() opens PageHome and gives the tab's view, and
 * tab() rebuilds it from the local rows. Changes go through edit mode and dialogs filled by
 * answer, choose and searchPlace. saved and newPicture then wait until both server.db and the
 * local rows hold the result before the tab is rebuilt. Pictures are built as Base64 PNGs by png,
 * and NATIVE graphics mode makes getPixel read the pixels that were really drawn.
 */
package hk.com.pelrivio.fastcare_user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import hk.com.pelrivio.fastcare_user.model.DatabaseQuery;
import hk.com.pelrivio.fastcare_user.model.VolleyFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab of PageHome: the profile from the local database and each change sent to the stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTestBase {
    /**
     * Set by settings(), so tab() and the searchPlace helper must only be used after it.
     */
    private PageHome home;

    @After
    public void leavePreview() {
        // preview is static, so it is reset after each test to keep it from leaking into the next
        // one.
        PageHome.preview = false;
    }

    /** Amy signed in, her rows in the local storage table loaded by PreUser through GETMEMBYID_TK. */
    private void amy() throws Exception {
        signedIn("amy", "1234");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new PreUser().renewUserData(RuntimeEnvironment.getApplication());
        // renewUserData answers later, so the wait holds until the local rows carry the member id.
        waitFor(() -> "amy".equals(local().get("Mem_ID")));
    }

    private static HashMap<String, String> local() {
        return new DatabaseQuery(RuntimeEnvironment.getApplication()).userData();
    }

    /** PageHome on its settings tab; the tab's view. */
    private View settings() {
        home = open(PageHome.class, null);
        return tab();
    }

    /** Shows the settings tab again (its view is made anew from the local database). */
    private View tab() {
        // Going to "more" first means the settings tab is selected again and builds its view anew.
        tab(home, "more");
        return tab(home, "settings").getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Fills the latest dialog's text boxes in order and presses its positive button. */
    private void answer(String... values) {
        // Boxes are filled in tree order. The password dialog, for example, takes the old
        // password, the new one and the new one again. Fewer values than boxes throws, and extra
        // values are ignored.
        int i = 0;
        for (EditText box : boxes(latestDialog().getWindow().getDecorView())) {
            box.setText(values[i++]);
        }
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks an item of the latest list dialog. */
    private static void choose(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Runs the work posted by the item click before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Walks the view tree depth-first and collects EditTexts in layout order, which is the order
     * answer fills them.
     */
    private static java.util.List<EditText> boxes(View v) {
        java.util.List<EditText> out = new java.util.ArrayList<>();
        if (v instanceof EditText) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(boxes(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private String member(String field) throws Exception {
        // optString gives an empty string for a missing field. The photo tests rely on this to
        // treat "" as no picture.
        return server.db.member("amy").optString(field);
    }

    @Test
    public void profileShowsTheSavedMemberAndLogsOut() throws Exception {
        // The picture is put on the server before amy() so that the local rows, and then the tab,
        // receive it.
        server.db.member("amy").put("Mem_ProfilePic", png(Color.RED, Color.RED));
        amy();
        View v = settings();
        assertEquals("amy", text(v, R.id.username));
        assertEquals("中西區皇后大道中100號", text(v, R.id.useradd));
        assertEquals("61234567", text(v, R.id.userphone));
        assertEquals("10樓A室", text(v, R.id.edit_adrs_full));
        assertEquals("amy.chan@example.com", text(v, R.id.edit_email));
        // The shown bitmap is larger than the 60 by 60 source, so the point 250, 250 lies inside
        // it.
        assertEquals(Color.RED, picture(v).getPixel(250, 250));
        assertEquals("登出 amy", text(v, R.id.btn_logout));
        click(v, R.id.btn_logout);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(new F().sys_getac(home));
        assertEquals(PageLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void guestSeesSamplesAndNobodySignedInIsOfferedLogIn() throws Exception {
        // In preview the tab shows sample values, and edit_set only says to log in first, leaving
        // the fields locked.
        PageHome.preview = true;
        View v = settings();
        assertEquals("Test", text(v, R.id.username));
        assertEquals("98878888", text(v, R.id.edit_tel));
        assertEquals("mail", text(v, R.id.edit_email));
        assertEquals("請先登入", text(v, R.id.edit_set));
        click(v, R.id.edit_set);
        assertFalse(v.findViewById(R.id.edit_tel).isEnabled());

        PageHome.preview = false;
        // With preview off and nobody signed in, the profile is hidden and the logout button
        // offers logging in.
        v = settings();
        assertEquals(View.GONE, v.findViewById(R.id.lyt_profile).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.edit_set).getVisibility());
        assertEquals("登入", text(v, R.id.btn_logout));
        click(v, R.id.btn_logout);
        assertEquals(PageLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void editModeUnlocksAndLocksTheFields() throws Exception {
        amy();
        View v = settings();
        int[] fields = {R.id.edit_tel, R.id.edit_adrs, R.id.imageButton, R.id.edit_email, R.id.edit_pw, R.id.edit_adrs_full, R.id.rotate};
        // The first click on edit_set unlocks every listed field and hides grey_box, and the
        // second click locks them again.
        for (boolean on : new boolean[]{true, false}) {
            click(v, R.id.edit_set);
            for (int id : fields) {
                assertEquals(on, v.findViewById(id).isEnabled());
            }
            assertEquals(on ? View.GONE : View.VISIBLE, v.findViewById(R.id.grey_box).getVisibility());
        }
    }

    /** Amy's settings tab in edit mode. */
    private View editing() throws Exception {
        amy();
        View v = settings();
        click(v, R.id.edit_set);
        return v;
    }

    /** Waits until the stand-in and then the local rows hold the value, and returns the tab made anew. */
    private View saved(String field, String value) throws Exception {
        // Both copies must match, because tab() rebuilds the view from the local rows.
        waitFor(() -> value.equals(member(field)) && value.equals(local().get(field)));
        return tab();
    }

    /** Waits until the stand-in's picture is no longer old and the local rows hold the new one. */
    private Bitmap newPicture(String old) throws Exception {
        // Passing "" as old suits a member that had no picture before.
        waitFor(() -> !old.equals(member("Mem_ProfilePic")) && member("Mem_ProfilePic").equals(local().get("Mem_ProfilePic")));
        return decode(member("Mem_ProfilePic"));
    }

    /** Runs the activity the settings tab started for a result, and hands its result back to the tab. */
    private void searchPlace(String query) throws Exception {
        // Takes the request that the tab started for a result and runs it as a real activity.
        Intent search = shadowOf(home).getNextStartedActivityForResult().intent;
        PlaceAutocomplete place = open(PlaceAutocomplete.class, search);
        ShadowLooper.idleMainLooper();
        View root = place.getWindow().getDecorView();
        boxes(root).get(0).setText(query);
        for (View b : root.getTouchables()) {
            // Only the button whose text matches the search label is clicked.
            if (b instanceof Button && "搜尋".equals(((Button) b).getText().toString())) {
                b.performClick();
            }
        }
        // The place activity's result code and Intent are handed back unchanged, so a failed
        // search reaches the tab as it would in use.
        shadowOf(home).receiveResult(search, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addressFromThePlaceSearch() throws Exception {
        // Districts are inserted locally first, since amy() does not load them.
        new DatabaseQuery(RuntimeEnvironment.getApplication()).insertDistrict("sub", server.db.table("districts"));
        View v = editing();
        click(v, R.id.edit_adrs);
        searchPlace("灣仔軒尼詩道1號");
        v = saved("Mem_ContactAddr2", "灣仔軒尼詩道1號");
        // The coordinates of the place go to Mem_ContactAddr, and the address text goes to
        // Mem_ContactAddr2.
        assertEquals("22.277,114.175", member("Mem_ContactAddr"));
        assertEquals("灣仔軒尼詩道1號", text(v, R.id.useradd));
        assertEquals("灣仔軒尼詩道1號", text(v, R.id.edit_adrs));
    }

    @Test
    public void fullAddressSaved() throws Exception {
        View v = editing();
        click(v, R.id.edit_adrs_full);
        answer("12樓B室");
        v = saved("Mem_ContactAddr4", "12樓B室");
        assertEquals("12樓B室", text(v, R.id.edit_adrs_full));
    }

    @Test
    public void placeNotFoundAndEmptyFullAddressChangeNothing() throws Exception {
        View v = editing();
        click(v, R.id.edit_adrs);
        // A search with no match shows an error, and an empty full address is dropped without
        // starting an update.
        searchPlace("火星");
        assertTrue(screen(home).contains("地點尋找出錯, 請與我們的服務員聯絡"));
        click(v, R.id.edit_adrs_full);
        answer("");
        assertEquals("10樓A室", text(v, R.id.edit_adrs_full));
        assertFalse(screen(home).contains("用戶資料更新中"));
    }

    @Test
    public void phoneChangedAfterTheSmsCode() throws Exception {
        View v = editing();
        click(v, R.id.edit_tel);
        answer("98765432");
        // The new phone is only saved after the SMS code, so the test first waits for the
        // activation page to start.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity activate = follow(home);
        waitFor(() -> server.db.first("sms", "tel", "98765432") != null);
        ((EditText) activate.findViewById(R.id.et_activate_code)).setText(server.db.first("sms", "tel", "98765432").getString("code"));
        activate.findViewById(R.id.btn_next).performClick();
        v = saved("Mem_ContactTel", "98765432");
        assertEquals("98765432", text(v, R.id.userphone));
        assertTrue(activate.isFinishing());
    }

    @Test
    public void phoneRules() throws Exception {
        // A second member holding this number makes it taken.
        server.db.add("members", new JSONObject().put("Mem_ID", "bob").put("Mem_Type", "USER").put("Mem_ContactTel", "98887777"));
        View v = editing();
        // Four digits fail the length rule, while numbers starting with 2 or 999 are refused as
        // not mobile; all three cases are decided before any server call.
        String[][] cases = {{"9123", "請輸入8位有效手提電話號碼"}, {"21234567", "請輸入手提電話號碼"}, {"99912345", "請輸入手提電話號碼"}};
        for (String[] c : cases) {
            click(v, R.id.edit_tel);
            answer(c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        click(v, R.id.edit_tel);
        answer("98887777");
        waitFor(() -> "電話已被使用".equals(ShadowToast.getTextOfLatestToast()));
        // A taken number starts no activation page.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void emailWithADotBeforeTheAtSaved() throws Exception {
        View v = editing();
        click(v, R.id.edit_email);
        answer("amy.new@example.hk");
        v = saved("Mem_Email", "amy.new@example.hk");
        assertEquals("amy.new@example.hk", text(v, R.id.edit_email));
    }

    @Test
    public void emailRules() throws Exception {
        // A second member holding this email makes it taken.
        server.db.add("members", new JSONObject().put("Mem_ID", "bob").put("Mem_Type", "USER").put("Mem_Email", "bob@example.com"));
        View v = editing();
        // One address has no dot after the @ and the other has no dot in its domain, so both are
        // refused.
        for (String bad : new String[]{"amy@examplecom", "amy.chan@example"}) {
            click(v, R.id.edit_email);
            answer(bad);
            assertEquals("請輸入正確電郵地址", ShadowToast.getTextOfLatestToast());
        }
        click(v, R.id.edit_email);
        answer("bob@example.com");
        waitFor(() -> "電郵已被使用".equals(ShadowToast.getTextOfLatestToast()));
        // The refused addresses left the server's email unchanged.
        assertEquals("amy.chan@example.com", member("Mem_Email"));
    }

    @Test
    public void passwordChangedThenLogsIn() throws Exception {
        View v = editing();
        click(v, R.id.edit_pw);
        answer("1234", "abcd", "abcd");
        waitFor(() -> screen(home).contains("密碼更改成功"));
        assertEquals(F.encrypt("abcd"), member("pw"));
        int[] reached = {0};
        // Logging in with the password saved locally at index 1 shows that the local copy changed
        // together with the server's. The test expects action 2, the third argument of login.
        new VolleyFunction(home, (action, code) -> reached[0] = action).login("amy", new F().sys_getac(home)[1], 2, 8);
        waitFor(() -> reached[0] == 2);
    }

    @Test
    public void passwordMismatchAndWrongOldPassword() throws Exception {
        View v = editing();
        click(v, R.id.edit_pw);
        answer("1234", "abcd", "abce");
        Dialog error = latestDialog();
        assertTrue(screen(error).contains("兩次輸入的新密碼需一致及有效, 並不少於四位!"));
        // The negative button of the error dialog returns to the password dialog, which is filled
        // again below.
        press(error, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen(latestDialog()).contains("更改密碼"));
        answer("9999", "abcd", "abcd");
        waitFor(() -> screen(home).contains("登入名稱或密碼不正確"));
        // A wrong old password leaves the stored pw as F.encrypt of "1234".
        assertEquals(F.encrypt("1234"), member("pw"));
    }

    @Test
    public void photoFromTheCameraCroppedAndUploaded() throws Exception {
        View v = editing();
        click(v, R.id.imageButton);
        choose(0);
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's output is written to this path, and the crop request must point at the same
        // Uri.
        write(new File(Environment.getExternalStorageDirectory(), "Fastcare_images/cert/propic.jpg"), png(Color.RED, Color.BLUE));
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        File cropped = new File(home.getCacheDir(), "cropped");
        // The crop result is green, unlike the red and blue capture, so the checks below can tell
        // the cropped picture apart.
        write(cropped, png(Color.GREEN, Color.GREEN));
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped)));
        assertEquals(Color.GREEN, picture(v).getPixel(250, 250));
        // The uploaded copy is decoded at its own size, which is why it is checked at 30, 30.
        assertEquals(Color.GREEN, newPicture("").getPixel(30, 30));
        assertEquals(Color.GREEN, picture(tab()).getPixel(250, 250));
    }

    @Test
    public void photoNeedsPermissionsAndAFailedCropSaysSo() throws Exception {
        View v = editing();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(v, R.id.imageButton);
        assertEquals("請讓程式取得權限，以便正常操作。", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(v, R.id.imageButton);
        choose(1);
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        // 404 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the tab reports an upload
        // error and sends nothing.
        shadowOf(home).receiveResult(crop, 404, null);
        assertEquals("上載錯誤", ShadowToast.getTextOfLatestToast());
        assertEquals("", member("Mem_ProfilePic"));
    }

    @Test
    public void rotateTurnsThePictureAndUploadsItAgain() throws Exception {
        String before = png(Color.RED, Color.BLUE);
        server.db.member("amy").put("Mem_ProfilePic", before);
        View v = editing();
        click(v, R.id.rotate);
        // Red moves from the left half to the top (y 100) and blue to the bottom (y 400), as a
        // clockwise quarter turn does.
        assertEquals(Color.RED, picture(v).getPixel(250, 100));
        assertEquals(Color.BLUE, picture(v).getPixel(250, 400));
        Bitmap uploaded = newPicture(before);
        assertEquals(Color.RED, uploaded.getPixel(250, 100));
        assertEquals(Color.BLUE, uploaded.getPixel(250, 400));
        assertEquals(Color.RED, picture(tab()).getPixel(250, 100));
    }

    private static Bitmap decode(String base64) {
        byte[] b = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray gives null if the bytes are not an image.
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    private static void write(File f, String base64) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes the raw decoded bytes, so the file holds a PNG even when its name ends in
            // .jpg.
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }

    private static Bitmap picture(View v) {
        return ((BitmapDrawable) ((ImageView) v.findViewById(R.id.imageButton)).getDrawable()).getBitmap();
    }

    /** A 60×60 PNG, left half and right half in the given colours, as Base64. */
    private static String png(int left, int right) {
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                // With 60 columns, x from 0 to 29 takes left and x from 30 to 59 takes right.
                b.setPixel(x, y, x < 30 ? left : right);
            }
        }
        return new PreUser().encodeBitmap(b);
    }
}
