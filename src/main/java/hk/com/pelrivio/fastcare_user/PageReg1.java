/*
 * Runs the first step of user registration: it collects account name, password twice, email and
 * nickname, checks them locally, then asks the server whether the email and then the account name
 * are free before opening PageReg2. check_fill copies the field texts into the String fields, and
 * online_check later reads those copies, so check_fill must run first on each Next press. The two
 * server checks are chained: the account check starts only from the email check's success reply.
 * Fields can be prefilled from social-login extras in onCreate or from a "data" map in onResume,
 * and Back clears the "contact" preferences and PageReg2's static state.
 */
package hk.com.pelrivio.fastcare_user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
*PageLogin -> this -> PageReg2
* USER REGISTER
*/
public class PageReg1 extends AppCompatActivity {
    /**
     * Passed as the tag argument of both server posts made by this page.
     */
    public static final String thisTAG = "TAG_FC_PageReg1";
// UI, POJO
EditText et_ac, et_ps, et_ps2, et_em, et_nm;
    /**
     * Copies taken by check_fill at the moment Next is pressed; online_check sends and forwards
     * these copies, not whatever the fields hold when the reply arrives.
     */
    String account , password, passwordConfirm, email , nickname;
    Button back, next;

    /**
     * Created in onCreate, before any click listener can run.
     */
    VolleyService volleyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findView, because findViewById finds nothing until the layout is
        // inflated.
        setContentView(R.layout.page_reg1);

        // -- volley service and setup UI --
        volleyService = new VolleyService(this);
        findView();
        // Needs et_ac and et_nm already bound by findView.
        setSpannable();

        //getSocialLoginData
        getSocialLoginData();

        //設返上一頁
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Clear saved contact data

                SharedPreferences reg2 = PageReg1.this.getSharedPreferences("contact", Context.MODE_PRIVATE);
                // commit() writes synchronously, so the "contact" data is gone before PageLogin
                // starts.
                reg2.edit().clear().commit();

                // Any exception while resetting PageReg2's static members is swallowed, so the
                // return to PageLogin still happens.
                try{
                    PageReg2.reg2 = PageReg1.this.getSharedPreferences("contact", Context.MODE_PRIVATE);
                    PageReg2.reg2.edit().clear().commit();
                    PageReg2.search_place_text="";
                    PageReg2.file.delete();
                }catch (Exception e){}

                //Go Back
                Intent select = new Intent(PageReg1.this, PageLogin.class);
                startActivity(select);
            }
        });

        //按next
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
/** 進行第一步驟，檢查email  + 隨跟跳去第二部 */
                if(check_fill()==5){
                    // The server checks start only when every field passed the local checks.
                    CHECKEMAILEXISTS_AND_NEXT_ONLINECHECK();
                }
            }
        });
        // A long press takes the same checks as a click, and consumes the press so that no click
        // follows it.
        next.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(check_fill()==5){
                    CHECKEMAILEXISTS_AND_NEXT_ONLINECHECK();
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        /** Prefill the fields from the "data" map when one was passed in */
        if(getIntent().getSerializableExtra("data")!=null){
            // Keys id, rpw, email and name match the map online_check builds for PageReg2. Because
            // onResume runs after onCreate, this prefill overwrites the social prefill when both
            // extras exist.
            HashMap<String ,String> MapData = (HashMap<String, String>) getIntent().getSerializableExtra("data");
            et_ac.setText(MapData.get("id"));
            et_ps.setText(MapData.get("rpw"));
            et_ps2.setText(MapData.get("rpw"));
            et_em.setText(MapData.get("email"));
            et_nm.setText(MapData.get("name"));
        }
    }

    // ---- local function -----

    private void findView(){
        et_ac = (EditText) findViewById(R.id.editText3);
        et_ps = (EditText) findViewById(R.id.editText4);
        et_ps2 = (EditText) findViewById(R.id.editText42);
        et_em = (EditText) findViewById(R.id.editText5);
        et_nm = (EditText) findViewById(R.id.editText6);
        back = (Button) findViewById(R.id.btn_back);
        next = (Button) findViewById(R.id.btn_next);
    }

    /* =========Social Login========== */
    private void getSocialLoginData(){
        String type = "";
        Intent intent = this.getIntent();
        if(intent.getExtras() !=null){

            // With extras present but no "type" key this is null, which the check below handles.
            type = this.getIntent().getExtras().getString("type");
            String username = this.getIntent().getExtras().getString("username");
            String password = this.getIntent().getExtras().getString("password");
            String email = this.getIntent().getExtras().getString("email");

            if(type!=null && type.equals("social")){
                et_ac.setText(username);
                et_ps.setText(password);
                et_ps2.setText(password);
                et_em.setText(email);

                // Locked fields still show their text but refuse edits through the filter below.
                setEdittextDisable(et_ac);
                setEdittextDisable(et_ps);
                setEdittextDisable(et_ps2);
                // Email stays editable when the social data gave none or an empty string.
                if (email != null && email.length() > 0) {
                    setEdittextDisable(et_em);
                }

                F helper = new F();
                helper.sb(this,"請填寫個人資料以繼續註冊",2);
            }
        }


    }
    /*============*/
    private void setEdittextDisable(EditText et){
        //Disable input data
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // On a deletion the source is empty, so the replaced range of dest is returned and
                // the text stays; on typing, "" is returned so nothing is inserted. E.g. deleting
                // the char at dstart=3, dend=4 returns that same char.
                return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
            }
        };
        // setFilters replaces the whole filter array, so any filter set earlier on this field is
        // dropped.
        et.setFilters(new InputFilter[] { filter });
    }

    /** @return 5: all fields valid, 0: otherwise */
    public int check_fill(){
        // check fill
        account  = et_ac.getText().toString();
        password = et_ps.getText().toString();
        passwordConfirm = et_ps2.getText().toString();
        email  = et_em.getText().toString();
        nickname = et_nm.getText().toString();

        // Old errors are cleared so only the failures of this press are shown; nickname is read
        // but never validated and may be empty.
        et_ac.setError(null);
        et_ps.setError(null);
        et_ps2.setError(null);
        et_em.setError(null);

        boolean[] b2 = new boolean[]{false,false,false,false};
        // All four validations run, with no short-circuit, so every bad field gets its own error
        // in one press.
        b2[0] = validate(account,"ac");
        b2[1] = validate(password,"ps");
        b2[2] = validate(passwordConfirm,"ps2");
        b2[3] = validate(email,"em");

        //check all boolean = true
        boolean b3 = true;
        for(boolean b: b2)
            b3 &= b;

        // The match and length rules are checked even when b3 is false. E.g. "abc"/"abc" fails the
        // length rule and sets an error on et_ps; "abcd"/"abcd" with the other fields valid
        // returns 5.
        if(password.equals(passwordConfirm)) {
            if(passwordConfirm.length()>3) {
                if (b3) {
                    return 5;
                }
            }else{ et_ps.setError("密碼長度不應少於四位"); }
        }else{ et_ps2.setError("密碼不乎，請再次輸入登入密碼確認"); et_ps2.requestFocus();}
        return 0;
    }

    /**
     * Returns 2 for a match of four or more characters, 1 for a short match and 0 for a mismatch.
     * It reads the copies set by check_fill.
     */
    private int check_ps(){
        if(password.equals(passwordConfirm)) {
            if(passwordConfirm.length()>3) { return 2; }
            else{ et_ps.setError("密碼長度不應少於四位"); return 1; }
        }else{ et_ps2.setError("密碼不乎，請重新輸入"); return 0;
        }
    }

/*即時檢查 email 是否已被使用*/
private void CHECKEMAILEXISTS_AND_NEXT_ONLINECHECK(){
    try{
        final Map<String, String> params = new HashMap<>();
        // Reads the field directly; it equals the email copy because check_fill ran in the same
        // click.
        params.put("P1", et_em.getText().toString());
        params.put("P2", "USER");
        volleyService.postj("index.php?ACTION=CHECKEMAILEXISTSBYGROUP", params, null, thisTAG
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                F helper = new F();

                try {
                    // Only the exact strings "false" and "true" lead anywhere; other values do
                    // nothing. A missing key throws and shows the connection message below.
                    String status = response.getString("status");
                    if (status.equals("false")) {
                        // Email is not using
                        online_check(); //繼續做下去ACCOUNT EXISTS check
                        SnackbarManager.dismiss();
                    } else if (status.equals("true")) {
                        // email is using
                        helper.sb(PageReg1.this,"請輸入未使用電郵地址",1);
                        et_em.setError("請輸入未使用電郵地址");
                    }
                } catch (Exception e) {
                    helper.sb(PageReg1.this,"無法連接網路，請檢查連線狀態",1);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs; nothing is shown to the user and the page stays as it is.
                Log.w("CHECKTELEXISTSBYGROUP", "No TEL");
            }
        });
    }catch(Exception e){
        Log.w("CHECKTELEXISTSBYGROUP",e.toString());
    }
}

    private void online_check(){
        // An indefinite snackbar stays until it is dismissed or replaced by one of the replies
        // below.
        Snackbar notice =Snackbar.with(this).duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE).text("資料檢查中");
        SnackbarManager.show(notice);
        try{
            final Map<String, String> params = new HashMap<>();
            // Uses the account copy from check_fill.
            params.put("P1", account); // Username
            volleyService.postj("index.php?ACTION=CHECKUSEREXISTS", params, null, thisTAG
                    , new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String status = response.getString("status");

                                if (status.equals("false")) {
                                    // Account Can be used
                                    SnackbarManager.dismiss();
                                    // This map is what PageReg2 receives as "data". "pw" holds
                                    // F.encrypt's result, while "rpw" holds the typed password,
                                    // which onResume reads back to refill both password fields.
                                    HashMap<String,String> bundle = new HashMap();
                                    bundle.put("type", "USER");
                                    bundle.put("com","");
                                    bundle.put("id", account);
                                    bundle.put("pw", F.encrypt(password));
                                    bundle.put("rpw", password);
                                    bundle.put("email", email);
                                    bundle.put("name", nickname);

                                    bundle.put("address3", "");
                                    bundle.put("address4", "");
                                    bundle.put("lang", "CHIN");
                                    bundle.put("gender", "");
                                    bundle.put("birthdate", "");
                                    bundle.put("hkid", "");
                                    bundle.put("fullname","");

                                    Intent selectPage = new Intent(PageReg1.this, PageReg2.class);
                                    selectPage.putExtra("data", bundle);
                                    startActivity(selectPage);
                                    // Finishing removes this instance, so going back from PageReg2
                                    // does not land on it.
                                    PageReg1.this.finish();

                                } else if (status.equals("true")) {
                                    // account has been used
                                    SnackbarManager.show(Snackbar.with(PageReg1.this).text("登入名稱已被使用"));
                                    et_ac.setError("登入名稱已被使用");
                                }
                            } catch (Exception e) {
                                SnackbarManager.show(Snackbar.with(PageReg1.this).text("無法連接網路，請檢查連線狀態"));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The suffix [1] marks a Volley error reply, and [2] marks an
                            // exception thrown while building or sending the request.
                            SnackbarManager.show(Snackbar.with(PageReg1.this).text("無法連接網路，請檢查連線狀態[1]"));
                        }
                    });
        }catch(Exception e){
            SnackbarManager.show(Snackbar.with(PageReg1.this).text("無法連接網路，請檢查連線狀態[2]"));
        }
    }

    public boolean validate(String input,String s){
        // An unknown key matches no case and falls through to true.
        switch(s){
            case "ac":
                if (input.length() > 0) {
                    // Only ASCII letters and digits are allowed, e.g. "user1" passes and "user 1"
                    // fails on the space.
                    if (!input.matches("[a-zA-Z0-9]+")) {
                        et_ac.setError("請輸入正確登入名稱");
                        return false;
                    }
                } else {
                    et_ac.setError("請輸入登入名稱");
                    return false;
                }
                break;
            case "ps":
                // Passwords are only checked for being non-empty here; the length and match rules
                // live in check_fill.
                if(input.length()<1){et_ps.setError("請輸入登入密碼"); return false; }
                break;
            case "ps2":
                if(input.length()<1){et_ps2.setError("請再次輸入登入密碼確認"); return false; }
                break;
            case "em":
                if(input.length()>0) {
                    // A loose check that needs only an '@' and a '.' somewhere, so "a.b@c" passes.
                    if (!(input.contains("@") && input.contains("."))) {
                        et_em.setError("請輸入正確電郵地址"); return false;
                    }
                }else{et_em.setError("請輸入電郵地址"); return false; }
                break;
        }
        return true;
    }

    public void setSpannable(){
        Spannable sp = new SpannableString("登入名稱(不含間隔的英文字母或數字)");
        // The hint is 18 chars; chars 4 to 18 are the bracketed part after the four-char label,
        // drawn at 65% size.
        sp.setSpan(new RelativeSizeSpan(0.65f),4, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_ac.setHint(sp);
        sp = new SpannableString("用戶別名(可選填)");
        // The hint is 9 chars; chars 4 to 9 are the bracketed part, drawn at 75% size.
        sp.setSpan(new RelativeSizeSpan(0.75f),4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_nm.setHint(sp);
    }

}
