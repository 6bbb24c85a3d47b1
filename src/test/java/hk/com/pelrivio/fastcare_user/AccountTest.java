/*
 * Drives PageLogin under Robolectric against the booking server that AppTestBase starts, covering
 * login outcomes, guest preview, both recovery dialogs and Google and Facebook sign-in. Helpers
 * type into fields and tap buttons, then waitFor runs the main looper until the screen, a dialog
 * or a started activity shows the result. next and follow read the activities PageLogin started,
 * while the member records on server.db set up the server's answers and are checked afterwards.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import hk.com.pelrivio.fastcare_user.model.VolleyFunction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, browse as a guest, forgot password or name, and social sign-in, from PageLogin. */
public class AccountTest extends AppTestBase {

    /**
     * Opens a fresh PageLogin on each call, types into the two text fields and taps login without
     * waiting; callers wait for the server's answer.
     */
    PageLogin logIn(String id, String password) {
        PageLogin page = open(PageLogin.class, null);
        ((EditText) page.findViewById(R.id.editText)).setText(id);
        ((EditText) page.findViewById(R.id.editText2)).setText(password);
        page.findViewById(R.id.login).performClick();
        return page;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next one
     * started, and null once none is left.
     */
    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The text fields of a dialog, in order. */
    static List<EditText> fields(Dialog d) {
        List<EditText> out = new ArrayList<>();
        // Walks the view tree depth first, so the order is that of the dialog's layout.
        collectFields(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectFields(View v, List<EditText> out) {
        if (v instanceof EditText) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectFields(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Fills the first texts.length fields and leaves the rest as they are, throwing
     * IndexOutOfBoundsException when texts outnumber the fields; the dialog must be the support
     * AlertDialog for the cast.
     */
    static void fill(Dialog d, String... texts) {
        List<EditText> f = fields(d);
        for (int i = 0; i < texts.length; i++) {
            f.get(i).setText(texts[i]);
        }
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void logInSavesTheAccountAndOpensHome() throws Exception {
        PageLogin page = logIn("amy", "1234");
        waitFor(page::isFinishing);
        assertEquals(PageHome.class.getName(), next(page));
        // The saved account holds the id, the password as typed and the token the server stored
        // for that member.
        assertArrayEquals(new String[]{"amy", "1234", server.db.member("amy").getString("Token")}, new F().sys_getac(page));
    }

    @Test
    public void wrongPasswordAndHelperAccountAreRefused() throws Exception {
        PageLogin page = logIn("amy", "4321");
        waitFor(() -> screen(page).contains("登入名稱或密碼不正確"));
        assertNull(new F().sys_getac(page));
        // A helper account has valid credentials but the wrong account type, so the page stays
        // open.
        PageLogin maid = logIn("maid01", "5678");
        waitFor(() -> screen(maid).contains("帳戶類別不正確"));
        assertFalse(maid.isFinishing());
    }

    @Test
    public void blockedStatusesShowTheirDialogAndInactiveGoesToActivate() throws Exception {
        String[][] cases = {{"SUSPEND", "你的帳號已被暫停使用"}, {"BLOCKED", "你的帳號已被限制使用"},
                {"MULTILOGIN", "你的帳號已在其他裝置登入"}};
        for (String[] c : cases) {
            server.db.member("amy").put("Mem_Status", c[0]);
            PageLogin page = logIn("amy", "1234");
            // Checks for null first because no dialog may have been shown yet in the first round;
            // the text check tells this round's dialog from the one before.
            waitFor(() -> latestDialog() != null && latestDialog().isShowing() && screen(latestDialog()).contains(c[1]));
            // Confirming finishes the page and starts a new PageLogin in every blocked case.
            latestDialog().findViewById(R.id.btn_confirm).performClick();
            assertTrue(page.isFinishing());
            assertEquals(PageLogin.class.getName(), next(page));
        }
        server.db.member("amy").put("Mem_Status", "INACTIVE");
        PageLogin page = logIn("amy", "1234");
        // Needs no null check, as the loop above left a dialog behind.
        waitFor(() -> latestDialog().isShowing() && screen(latestDialog()).contains("你尚未輸入驗證碼啟動帳戶"));
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent activate = shadowOf(page).getNextStartedActivity();
        assertEquals(PageActivate.class.getName(), activate.getComponent().getClassName());
        assertEquals("amy", activate.getStringExtra("Mem_ID"));
    }

    @Test
    public void guestBrowsesHomeInPreview() {
        PageLogin page = open(PageLogin.class, null);
        // The assertions follow without waiting, so the switch to PageHome and the preview flag
        // both happen within the click.
        page.findViewById(R.id.preview).performClick();
        assertEquals(PageHome.class.getName(), next(page));
        assertTrue(PageHome.preview);
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        PageLogin page = open(PageLogin.class, null);
        page.findViewById(R.id.forget_pw).performClick();
        // Email, phone and an empty third field; when they match, the next dialog greets the
        // member by name.
        fill(latestDialog(), "amy.chan@example.com", "61234567", "");
        waitFor(() -> latestDialog().isShowing() && screen(latestDialog()).contains("歡迎你 陳美美"));
        fill(latestDialog(), "abcd", "abcd");
        waitFor(() -> screen(page).contains("密碼更改成功"));
        // The server keeps F.encrypt of the new password, and the old password is refused
        // afterwards.
        assertEquals(F.encrypt("abcd"), server.db.member("amy").getString("pw"));
        PageLogin old = logIn("amy", "1234");
        waitFor(() -> screen(old).contains("登入名稱或密碼不正確"));
        PageLogin renewed = logIn("amy", "abcd");
        waitFor(renewed::isFinishing);
        assertEquals(PageHome.class.getName(), next(renewed));
    }

    @Test
    public void forgotPasswordRefusesWrongDataAndUnequalPasswords() throws Exception {
        PageLogin page = open(PageLogin.class, null);
        page.findViewById(R.id.forget_pw).performClick();
        fill(latestDialog(), "amy.chan@example.com", "69999999", "");
        waitFor(() -> latestDialog().isShowing() && screen(latestDialog()).contains("資料不正確"));
        page.findViewById(R.id.forget_pw).performClick();
        // With the phone empty, email and login name together also identify the member.
        fill(latestDialog(), "amy.chan@example.com", "", "amy");
        waitFor(() -> latestDialog().isShowing() && screen(latestDialog()).contains("歡迎你 陳美美"));
        fill(latestDialog(), "abcd", "abce");
        waitFor(() -> latestDialog().isShowing() && screen(latestDialog()).contains("兩次輸入的新密碼需一致!"));
        assertEquals(F.encrypt("1234"), server.db.member("amy").getString("pw"));
    }

    @Test
    public void forgotNameShowsItWhenThePhoneMatches() throws Exception {
        PageLogin page = open(PageLogin.class, null);
        page.findViewById(R.id.forget_name).performClick();
        // Forgot-name takes the phone first, then the email; a phone one digit off is refused.
        fill(latestDialog(), "61234567", "amy.chan@example.com");
        waitFor(() -> latestDialog().isShowing() && screen(latestDialog()).contains("你的登入名稱為 amy"));
        page.findViewById(R.id.forget_name).performClick();
        fill(latestDialog(), "61234568", "amy.chan@example.com");
        waitFor(() -> latestDialog().isShowing() && screen(latestDialog()).contains("資料不正確"));
    }

    @Test
    public void googleAccountKnownToTheServerLogsIn() throws Exception {
        // A copy of the seeded member under a new id, password and email; the id gg1234 checked at
        // the end can only come from this copy.
        server.db.add("members", new JSONObject(server.db.member("amy").toString()).put("Mem_ID", "gg1234")
                .put("pw", F.encrypt("gg1234")).put("Mem_Email", "g@example.com"));
        PageLogin page = open(PageLogin.class, null);
        // what Google's sign-in activity hands back, the account made by the SDK's own factory from JSON
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "1234")
                .put("email", "g@example.com").put("expirationTime", 4102444800L).put("obfuscatedIdentifier", "x")
                .put("grantedScopes", new JSONArray()).toString());
        // Delivers the sign-in result straight to onActivityResult with request code 1002, passing
        // the account and a success status as extras.
        page.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        waitFor(page::isFinishing);
        assertEquals(PageHome.class.getName(), next(page));
        assertEquals("gg1234", new F().sys_getac(page)[0]);
    }

    @Test
    public void newFacebookAccountSignsUpThroughPageReg1() throws Exception {
        PageLogin page = open(PageLogin.class, null);
        // as the Graph "me" callback does with the id Facebook hands back
        page.account = "fb5678";
        // Asks the server about the id with request code 1001, with the page as both context and
        // receiver of the answer.
        new VolleyFunction(page, page).checkUserExists("fb5678", 1001);
        // peek leaves the intent in place so that follow below can consume it and open PageReg1.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null
                && PageReg1.class.getName().equals(shadowOf(page).peekNextStartedActivity().getComponent().getClassName()));
        PageReg1 reg1 = (PageReg1) follow(page);
        EditText email = reg1.findViewById(R.id.editText5);
        email.setText("fb@example.com");
        assertEquals("fb@example.com", email.getText().toString());
        assertEquals("fb5678", ((EditText) reg1.findViewById(R.id.editText3)).getText().toString());
        reg1.findViewById(R.id.btn_next).performClick();
        waitFor(reg1::isFinishing);
        // Next finishes PageReg1 and passes the form to PageReg2 as a serialized HashMap under
        // "data".
        Intent reg2 = shadowOf(reg1).getNextStartedActivity();
        assertEquals(PageReg2.class.getName(), reg2.getComponent().getClassName());
        assertEquals("fb@example.com", ((HashMap<?, ?>) reg2.getSerializableExtra("data")).get("email"));
    }
}
