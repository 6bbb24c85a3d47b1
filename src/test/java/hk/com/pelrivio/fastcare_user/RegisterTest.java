/*
 * Drives the registration pages in Robolectric the way a user would, by typing into fields,
 * clicking buttons, answering dialogs, and handing back what the camera, gallery and crop
 * activities would return. Static helpers fill step one, run the place search, write test pictures
 * to disk and play the crop activity. photo and register chain these helpers so that a test can
 * reach the end of step two in one call. Results are checked against the member and sms rows of
 * server.db and against what the pages show. waitFor is used wherever a page's answer depends on a
 * server round trip that completes after the click returns.
 */
package hk.com.pelrivio.fastcare_user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import hk.com.pelrivio.fastcare_user.model.DatabaseQuery;
import hk.com.pelrivio.fastcare_user.model.VolleyFunction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Registration (PageReg1, PageReg2 with place and photo) and activation by SMS code. */
public class RegisterTest extends AppTestBase {

    /**
     * Sets the text directly on the EditText, so the field's text watchers run but no key events
     * are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Gives the error message set on the field, or null when there is none, so it can be compared
     * with assertEquals or polled inside a waitFor condition.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Fills the four step-one fields in the order of the parameters and presses next. It returns
     * the same page so that one page can take several attempts in a row.
     */
    private static PageReg1 reg1(Activity page, String id, String pw, String pw2, String email) {
        PageReg1 reg1 = (PageReg1) page;
        type(reg1, R.id.editText3, id);
        type(reg1, R.id.editText4, pw);
        type(reg1, R.id.editText42, pw2);
        type(reg1, R.id.editText5, email);
        // The click only starts the checks. Checks that need the server finish later, so callers
        // wait on a field error or on isFinishing.
        reg1.findViewById(R.id.btn_next).performClick();
        return reg1;
    }

    /** Types an address into the place box and searches it. */
    private static void place(PageReg2 reg2, String address) {
        // The child indexes assume the fragment's view holds the text box first and the search
        // control second. A different order would type into the wrong child or click the wrong
        // one.
        ViewGroup box = (ViewGroup) reg2.autocompleteFragment.getView();
        ((EditText) box.getChildAt(0)).setText(address);
        box.getChildAt(1).performClick();
    }

    /** The crop app's work: a small picture at the output the crop was asked for, handed back. */
    private static void crop(PageReg2 reg2) throws Exception {
        // getNextStartedActivity takes the crop request off the queue, so a second call would not
        // see it again.
        Intent crop = shadowOf(reg2).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the picture to the output the request asked for, then returns that same Uri under
        // EXTRA_OUTPUT, as a crop activity would.
        picture(new File(output.getPath()));
        shadowOf(reg2).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    /** A small picture, red on its left half and blue on its right. */
    private static File picture(File file) throws Exception {
        // Creates the parent folders first, because the requested output or cache path may not
        // exist yet.
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                // With 40 columns, x from 0 to 19 is red and x from 20 to 39 is blue. This lets a
                // check tell whether the picture was turned.
                b.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the two colours survive exactly; the quality argument is ignored
            // for this format.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A photo picked from the gallery and cropped. */
    private void photo(PageReg2 reg2) throws Exception {
        // Only storage permission is granted; the gallery path below goes through without the
        // camera permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        reg2.findViewById(R.id.imageButton).performClick();
        // Item 1 of the source dialog leads to a pick from the gallery, while item 0 starts the
        // camera, as cameraPhotoIsCroppedAndKept shows.
        shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
        Intent pick = shadowOf(reg2).getNextStartedActivity();
        File picked = picture(new File(reg2.getCacheDir(), "picked.png"));
        // The picked file comes back as the result's data Uri. The page answers by starting the
        // crop request that crop() then serves.
        shadowOf(reg2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(reg2);
    }

    /** Gives a phone and a place and presses next, and waits until the page hands on. */
    private void register(PageReg2 reg2) throws Exception {
        // A PageReg2 opened directly has not passed through PageLogin, which fills the local
        // district table in the full flow, so the districts from server.db are inserted here.
        new DatabaseQuery(reg2).insertDistrict("sub", server.db.table("districts"));
        type(reg2, R.id.editText3, "98765432");
        place(reg2, "灣仔軒尼詩道1號");
        reg2.findViewById(R.id.btn_next).performClick();
        // Waits for the page to finish, because its server calls complete after the click returns.
        waitFor(reg2::isFinishing);
    }

    /** The picture the page shows, as registration would send it. */
    private static String shown(PageReg2 reg2) {
        return new F().encodeBitmap(((BitmapDrawable) ((ImageView) reg2.findViewById(R.id.imageButton)).getDrawable()).getBitmap());
    }

    /**
     * Starts step two with the step-one values under the "data" extra, skipping PageReg1 and its
     * server checks.
     */
    private PageReg2 reg2() {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", "bob");
        data.put("rpw", "abcd");
        data.put("email", "bob@example.com");
        return open(PageReg2.class, new Intent(RuntimeEnvironment.getApplication(), PageReg2.class).putExtra("data", data));
    }

    @Test
    public void registerActivateAndLogIn() throws Exception {
        PageMain main = open(PageMain.class, null);
        waitFor(main::isFinishing);
        PageLogin login = (PageLogin) follow(main);
        // Waits until the local database holds 18 district codes before going on to registration.
        waitFor(() -> new hk.com.pelrivio.fastcare_user.model.DatabaseQuery(login).allDistrictCode().size() == 18);
        login.findViewById(R.id.reg).performClick();
        PageReg1 reg1 = reg1(follow(login), "bob", "abcd", "abcd", "bob@example.com");
        waitFor(reg1::isFinishing);

        PageReg2 reg2 = (PageReg2) follow(reg1);
        type(reg2, R.id.editText3, "98765432");
        place(reg2, "灣仔軒尼詩道1號");
        type(reg2, R.id.et_full_address, "3樓");
        photo(reg2);
        reg2.findViewById(R.id.btn_next).performClick();
        waitFor(reg2::isFinishing);

        JSONObject bob = server.db.member("bob");
        assertEquals("INACTIVE", bob.getString("Mem_Status"));
        // The stored pw is the result of F.encrypt on the typed password, not the password itself.
        assertEquals(F.encrypt("abcd"), bob.getString("pw"));
        assertEquals("98765432", bob.getString("Mem_ContactTel"));
        // Mem_ContactAddr holds two comma-separated coordinates for the searched place.
        // Mem_ContactAddr2 keeps the address text, and Mem_ContactAddr4 keeps the extra line typed
        // into et_full_address.
        assertEquals("22.277,114.175", bob.getString("Mem_ContactAddr"));
        assertEquals("灣仔軒尼詩道1號", bob.getString("Mem_ContactAddr2"));
        assertEquals("3樓", bob.getString("Mem_ContactAddr4"));
        // This only checks that some picture was sent; rotatedPhotoIsUploadedAsShown compares the
        // exact content.
        assertNotEquals("", bob.getString("Mem_ProfilePic"));

        PageActivate activate = (PageActivate) follow(reg2);
        // The code to type is read from the first sms row in server.db whose Mem_ID is the new
        // member's.
        type(activate, R.id.et_activate_code, server.db.first("sms", "Mem_ID", "bob").getString("code"));
        activate.findViewById(R.id.btn_next).performClick();
        waitFor(activate::isFinishing);
        assertEquals("ACTIVE", bob.getString("Mem_Status"));
        PageWelcome welcome = (PageWelcome) follow(activate);
        // The two text views are joined with a newline so both, including the SID the server gave,
        // are checked in one comparison.
        assertEquals("bob , 歡迎您的加入！\n你的用戶編號是︰" + bob.getString("SID"),
                ((TextView) welcome.findViewById(R.id.tv_name)).getText() + "\n" + ((TextView) welcome.findViewById(R.id.tv_mid)).getText());
        welcome.findViewById(R.id.next_page).performClick();
        PageMain again = (PageMain) follow(welcome);
        waitFor(again::isFinishing);
        // After the welcome page, PageMain goes on to PageHome rather than PageLogin.
        assertEquals(PageHome.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraPhotoIsCroppedAndKept() throws Exception {
        PageReg2 reg2 = reg2();
        // The camera path needs CAMERA as well as storage permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        reg2.findViewById(R.id.imageButton).performClick();
        shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
        Intent camera = shadowOf(reg2).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the photo at the path the page keeps in link. The result carries no Intent, so
        // the page must find the photo by that path alone.
        File photo = picture(new File(reg2.link));
        shadowOf(reg2).receiveResult(camera, Activity.RESULT_OK, null);
        // peekNextStartedActivity leaves the crop request queued, so crop() can still take it.
        assertEquals(Uri.fromFile(photo), shadowOf(reg2).peekNextStartedActivity().getData());
        crop(reg2);
        // A non-empty base64 field shows that the cropped picture was kept.
        assertNotEquals("", reg2.base64);
    }

    @Test
    public void reg1RulesAndTakenNameOrEmailAreRefused() throws Exception {
        // One press reports three errors at once: a name with a space, passwords that differ, and
        // an email with no @ or dot.
        PageReg1 reg1 = reg1(open(PageReg1.class, null), "a b", "abc", "abd", "bad");
        assertEquals("請輸入正確登入名稱", error(reg1, R.id.editText3));
        assertEquals("密碼不乎，請再次輸入登入密碼確認", error(reg1, R.id.editText42));
        assertEquals("請輸入正確電郵地址", error(reg1, R.id.editText5));
        // With matching passwords, a three-letter password is refused for its length, while the
        // four-letter one used below passes.
        reg1(reg1, "bob", "abc", "abc", "bob@example.com");
        assertEquals("密碼長度不應少於四位", error(reg1, R.id.editText4));
        // This email already belongs to a seeded member. That answer needs the server, hence the
        // waitFor.
        reg1(reg1, "bob", "abcd", "abcd", "amy.chan@example.com");
        waitFor(() -> "請輸入未使用電郵地址".equals(error(reg1, R.id.editText5)));
        reg1(reg1, "amy", "abcd", "abcd", "bob@example.com");
        waitFor(() -> "登入名稱已被使用".equals(error(reg1, R.id.editText3)));
        // None of the refused attempts let the page finish.
        assertFalse(reg1.isFinishing());
    }

    @Test
    public void reg2RulesAndTakenPhoneAreRefused() throws Exception {
        PageReg2 reg2 = reg2();
        // This number is already on file for a seeded member, so the server refuses it.
        type(reg2, R.id.editText3, "61234567");
        reg2.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "請輸入未登記手提電話號碼".equals(error(reg2, R.id.editText3)));
        type(reg2, R.id.editText3, "29876543");
        reg2.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "請輸入手提電話號碼".equals(error(reg2, R.id.editText3)));
        type(reg2, R.id.editText3, "98765432");
        reg2.findViewById(R.id.btn_next).performClick();
        // Once the phone is accepted, the missing place is reported as a toast rather than as a
        // field error.
        waitFor(() -> "請輸入個人地址".equals(ShadowToast.getTextOfLatestToast()));
        // None of the attempts created a member row.
        assertEquals(null, server.db.member("bob"));
    }

    @Test
    public void wrongCodeIsRefusedAndResendSendsANewOne() throws Exception {
        // Parsing the seeded row's JSON text gives a separate object, so renaming it and marking
        // it inactive leaves the original row unchanged.
        server.db.add("members", new JSONObject(server.db.member("amy").toString()).put("Mem_ID", "bob").put("Mem_Status", "INACTIVE"));
        // Saves an account on the device for PageActivate to work on. Elsewhere, index 0 of the
        // saved array is read as the id and index 2 as the token.
        new F().sys_saveac(RuntimeEnvironment.getApplication(), "bob", "1234", "t", "");
        PageActivate activate = open(PageActivate.class, null);
        type(activate, R.id.et_activate_code, "000000");
        activate.findViewById(R.id.btn_next).performClick();
        waitFor(() -> screen(activate).contains("啟動碼無效"));
        // After the resend, the code to type is read from the sms table of server.db.
        activate.findViewById(R.id.tv_resend_activate_code).performClick();
        waitFor(() -> screen(activate).contains("已發出啟動碼"));
        type(activate, R.id.et_activate_code, server.db.first("sms", "Mem_ID", "bob").getString("code"));
        activate.findViewById(R.id.btn_next).performClick();
        waitFor(activate::isFinishing);
        assertEquals("ACTIVE", server.db.member("bob").getString("Mem_Status"));
    }

    @Test
    public void reg3BackReturnsToReg2WithItsData() throws Exception {
        PageReg2 reg2 = reg2();
        // On PageReg2, a long press on next opens the following page even though no phone or place
        // was typed.
        reg2.findViewById(R.id.btn_next).performLongClick();
        Activity reg3 = follow(reg2);
        reg3.findViewById(R.id.btn_back).performClick();
        // The id passed in the "data" extra is still in the hmap of the reopened PageReg2.
        assertEquals("bob", ((PageReg2) follow(reg3)).hmap.get("id"));
    }

    @Test
    public void longPressOnNextTakesTheChecksOfAClick() {
        PageReg1 reg1 = open(PageReg1.class, null);
        // With every field empty, a long press gives the empty-name error and starts nothing, just
        // as a click would.
        reg1.findViewById(R.id.btn_next).performLongClick();
        assertEquals("請輸入登入名稱", error(reg1, R.id.editText3));
        assertFalse(reg1.isFinishing());
        assertNull(shadowOf(reg1).getNextStartedActivity());
    }

    @Test
    public void permissionsDeniedOnceAreAskedForAgain() {
        PageReg2 reg2 = reg2();
        // With the rationale flag set for both permissions, each click asks again instead of
        // giving up.
        shadowOf(reg2.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(reg2.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        reg2.findViewById(R.id.imageButton).performClick();
        // The first click asks for storage alone.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(reg2).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        reg2.findViewById(R.id.imageButton).performClick();
        // Once storage is granted, choosing the camera item asks for CAMERA alone.
        shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(reg2).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void rotatedPhotoIsUploadedAsShown() throws Exception {
        PageReg2 reg2 = reg2();
        photo(reg2);
        reg2.findViewById(R.id.rotate).performClick();
        // The picture is read from the ImageView after the turn and before registering, so the
        // upload must match what was shown.
        String rotated = shown(reg2);
        register(reg2);
        assertEquals(rotated, server.db.member("bob").getString("Mem_ProfilePic"));
    }

    @Test
    public void photoIsKeptThroughAVisitBackToStepOne() throws Exception {
        PageReg2 reg2 = reg2();
        photo(reg2);
        reg2.findViewById(R.id.btn_back).performClick();
        PageReg1 reg1 = (PageReg1) follow(reg2);
        // Step one is passed again without typing anything. The new PageReg2 must still show, and
        // then send, the photo chosen earlier.
        reg1.findViewById(R.id.btn_next).performClick();
        waitFor(reg1::isFinishing);
        PageReg2 again = (PageReg2) follow(reg1);
        String photo = shown(again);
        register(again);
        assertEquals(photo, server.db.member("bob").getString("Mem_ProfilePic"));
    }

    @Test
    public void failedSmsRequestStillOpensActivation() throws Exception {
        // the stand-in fails on the SMS request: its table of sent codes can't be read
        server.db.load(new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.seed", "stubs/seed.json"))), "UTF-8")).put("sms", "out of order"));
        PageReg2 reg2 = reg2();
        register(reg2);
        assertEquals(PageActivate.class.getName(), shadowOf(reg2).getNextStartedActivity().getComponent().getClassName());
        // The account id is saved locally at index 0 even though the SMS request failed.
        assertEquals("bob", new F().sys_getac(reg2)[0]);
    }

    @Test
    public void failedPhotoUploadReachesTheFailureCode() throws Exception {
        // The value starts at -1, so neither 1 nor 0 counts as reached before the callback runs.
        int[] reached = {-1};
        // The listener keeps the action number it receives. The call passes a session that does
        // not exist, empty picture data, and then 1 and 0.
        new VolleyFunction(RuntimeEnvironment.getApplication(), (action, code) -> reached[0] = action)
                .SUBMITPROFILEPIC_TK("no-such-session", "", 1, 0);
        // Passes only once the callback reports action 0, the last argument, which the test's name
        // calls the failure code.
        waitFor(() -> reached[0] == 0);
    }
}
