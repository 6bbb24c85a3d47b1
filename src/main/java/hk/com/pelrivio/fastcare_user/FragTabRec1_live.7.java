package hk.com.pelrivio.fastcare_user;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.com.pelrivio.fastcare_user.model.VolleyService;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that fills per-helper columns (score, skill flags, display SID) from separate server
 * requests and builds the skill text for a dialog.
 */
public class FragTabRec1_live extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Hidden whenever a response cannot be parsed, so a failed lookup does not leave the spinner
	 * running.
	 */
	private ProgressBar mProgress;

    /**
     * Must be assigned before any request method runs; otherwise the call throws inside the outer
     * try and is silently dropped, so nothing is requested.
     */
    VolleyService volleyService;

    F f = new F();

    /**
     * Parallel lists: index h in every list belongs to the helper whose id is s_address2.get(h).
     * The other lists are updated with set(h), so they must already hold as many entries as
     * s_address2; a shorter list makes set throw, and the response handler only hides the progress
     * bar.
     */
    ArrayList<String> s_address2 = new ArrayList<String>();
    ArrayList<String> s_score = new ArrayList<String>();
    ArrayList<String> s_skillcode1 = new ArrayList<String>();
    ArrayList<String> s_skillcode2 = new ArrayList<String>();
    ArrayList<String> s_skillcode3 = new ArrayList<String>();
    ArrayList<String> s_skillcode4 = new ArrayList<String>();
    ArrayList<String> s_skillcode5 = new ArrayList<String>();
    ArrayList<String> s_skillcode6 = new ArrayList<String>();
    ArrayList<String> s_sid = new ArrayList<String>();

    /**
     * Fetches one helper's average score and writes it into s_score at every row whose id matches,
     * so duplicate rows get the same value.
     */
    private void get_score(String helper_id){
        try{
            // get the average score of the helper
            Map<String, String> parm = new HashMap<String, String>();
            parm.put("P1", helper_id);

            // Sends P1 as a parameter map with no JSON body, and uses the same tag string as every
            // other request in this class.
            volleyService.postj("index.php?ACTION=GETAVGSCOREBYMAIDID", parm, null, "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        // Rows are matched by id, not by position, because responses for several
                        // helpers can arrive in any order.
                        for (int h=0;h<(s_address2.size());h++)
                        {

                            if (s_address2.get(h).equals(helper_id))
                            {
                                // Both an empty string and the literal text "null" mean no score
                                // yet, and the cell is blanked rather than shown as zero.
                                if (data.getString("score_avg").equals("") ||  data.getString("score_avg").equals("null")) {
                                    s_score.set(h, "");
                                }else {
                                    double score = Double.parseDouble(data.getString("score_avg"));
                                    // A negative average is shown as 0.
                                    if (score < 0) score = 0;
                                    // At most one decimal and no trailing zero: 3.67 becomes
                                    // "3.7", 4.0 becomes "4". The separator follows the default
                                    // locale.
                                    DecimalFormat decimalFormat = new DecimalFormat("#.#");
                                    s_score.set(h, decimalFormat.format(score));
                                }
                                Log.w("SCORE", s_score.get(h));
                            }
                        }
                        // Runs after each score response, so the list refreshes once per helper
                        // rather than once in total.
                        update_helper_list();

                    }catch (Exception e1){
                        // A missing "data" object or a non-numeric score ends up here; earlier
                        // rows set in this loop keep their new values.
                        mProgress.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                // A network failure leaves s_score unchanged.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

        }catch (Exception e) {
        }

    }

    /**
     * Fetches the skill categories of one helper and marks the matching columns. P2 is sent as the
     * string "TRUE".
     */
    private void get_skill(String helper_id){
        try {
            // get the skill categories of the helper
            Map<String, String> parmb = new HashMap<String, String>();
            parmb.put("P1", helper_id);
            parmb.put("P2", "TRUE");
            volleyService.postj("index.php?ACTION=GETSKILLBYMID", parmb, null, "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Every row whose id matches gets the same flags.
                        for (int h = 0; h < (s_address2.size()); h++) {
                            if (s_address2.get(h).equals(helper_id)) {

                                // Parsed once per matching row; if the id is not in s_address2,
                                // the response is not read at all.
                                JSONArray datas = response.getJSONArray("data");
                                for (int i = 0; i < datas.length(); i++) {
                                    JSONObject data = datas.getJSONObject(i);
                                    // Codes 0001 to 0006 map to s_skillcode1 to s_skillcode6 in
                                    // order; any other code is ignored. Flags are only ever set to
                                    // "1" here, never cleared, so a flag already set stays set.
                                    if (data.getString("Data_Value").equals("0001")) {
                                        s_skillcode1.set(h, "1");
                                        Log.w("s_skillcode1", s_skillcode1.get(h));
                                    }
                                    if (data.getString("Data_Value").equals("0002")) {
                                        s_skillcode2.set(h, "1");
                                        Log.w("s_skillcode1", s_skillcode2.get(h));
                                    }
                                    if (data.getString("Data_Value").equals("0003")) {
                                        s_skillcode3.set(h, "1");
                                        Log.w("s_skillcode3", s_skillcode3.get(h));
                                    }
                                    if (data.getString("Data_Value").equals("0004")) {
                                        s_skillcode4.set(h, "1");
                                        Log.w("s_skillcode4", s_skillcode4.get(h));
                                    }
                                    if (data.getString("Data_Value").equals("0005")) {
                                        s_skillcode5.set(h, "1");
                                        Log.w("s_skillcode1", s_skillcode5.get(h));
                                    }
                                    if (data.getString("Data_Value").equals("0006")) {
                                        s_skillcode6.set(h, "1");
                                        Log.w("s_skillcode6", s_skillcode6.get(h));
                                    }

                                }

                            }
                        }
                        // Called even when no row matched, so the list refreshes after every skill
                        // response.
                        update_helper_list();
                    } catch (Exception e1) {
                        mProgress.setVisibility(View.GONE);
                        Log.w("SERVICEDETAILS", e1.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }catch (Exception e) {
        }
    }

    /**
     * Fetches the display SID of one helper. Unlike the other requests, this one sends its
     * parameters as a JSON body, not as a map.
     */
    private void get_helper_SID(String helper_id){
        try {
            // get the display SID of the helper
            F messageHelper = new F();
            HashMap<String, String> postParams1 = new HashMap<String, String>();
            // Uses the third element of the array returned by sys_getac as the token; the array
            // needs at least three entries, or the request is never sent.
            postParams1.put("Token", messageHelper.sys_getac(getContext())[2]);
            postParams1.put("display_mem_id", helper_id);
            postParams1.put("col", "SID");
            JSONObject parameter1 = new JSONObject(postParams1);


            volleyService.postj("index.php?ACTION=GETMEMDISPLAYINFO", null, parameter1, "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.w("GETMEMDISPLAYINFO", response.toString());
                        for (int h = 0; h < (s_address2.size()); h++) {
                            if (s_address2.get(h).equals(helper_id)) {
                                // The stored value is a fixed prefix, a space, then the "data"
                                // string exactly as returned.
                                s_sid.set(h, "\u7DE8\u865F " + response.getString("data"));
                            }
                        }
                        update_helper_list();
                    } catch (Exception e1) {
                        mProgress.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }catch (Exception e) {
        }
    }

    /**
     * Builds the readable skill text for one helper and passes it to get_cert_to_dia_2. This is
     * the same action and parameters as get_skill, but the result goes to the dialog and none of
     * the columns change.
     */
    private void get_skill_n_cert_to_dia(String helper_id) {
        try {

            Map<String, String> parmskill = new HashMap<String, String>();
            parmskill.put("P1", helper_id);
            parmskill.put("P2", "TRUE");
            volleyService.postj("index.php?ACTION=GETSKILLBYMID", parmskill, null, "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // An empty array still leads to get_cert_to_dia_2, with a text of just
                        // three newlines.
                        JSONArray datas = response.getJSONArray("data");
                        // Sections follow the order of the array from the server. Within a
                        // section, lines follow the order of the entries in Data_Value2.
                        String SkillSub = "";
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject data = datas.getJSONObject(i);
                            if (data.getString("Data_Value").equals("0001")) {
                                SkillSub += "\u5FEB\u6F54: \n";
                                // Data_Value2 is a braced list of "code":"level" entries; strip the braces and split it
                                String raw = data.getString("Data_Value2").substring(1, data.getString("Data_Value2").length() - 1);
                                // A value such as {"101":"1","103":"2"} becomes
                                // "101":"1","103":"2" after the braces are dropped, then two
                                // entries. A Data_Value2 shorter than two characters makes
                                // substring throw, so no text reaches the dialog.
                                String sub[] = raw.split(",");
                                for (int t = 0; t < sub.length; t++) {
                                    Log.w("subskillarray1", sub[t]);
                                    // Entries are compared as exact text, quotes included. A space
                                    // after the colon, or a level other than "1" or "2", matches
                                    // nothing, and the entry adds no line.
                                    if (sub[t].equals("\"101\":\"1\"")) {
                                        SkillSub += "\u5BB6\u5C45\u6E05\u6F54\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"102\":\"1\"")) {
                                        SkillSub += "\u6D17\u886B\u71A8\u886B\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"103\":\"1\"")) {
                                        SkillSub += "\u8FA6\u516C\u5BA4\u6E05\u6F54\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"104\":\"1\"")) {
                                        SkillSub += "\u5927\u6383\u9664\uFF0D\u57FA\u672C\n";
                                    }

                                    // Level "2" adds a separate line for the same code, so one
                                    // code yields a line only for the level it carries.
                                    if (sub[t].equals("\"101\":\"2\"")) {
                                        SkillSub += "\u5BB6\u5C45\u6E05\u6F54\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"102\":\"2\"")) {
                                        SkillSub += "\u6D17\u886B\u71A8\u886B\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"103\":\"2\"")) {
                                        SkillSub += "\u8FA6\u516C\u5BA4\u6E05\u6F54\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"104\":\"2\"")) {
                                        SkillSub += "\u5927\u6383\u9664\uFF0D\u8CC7\u6DF1\n";
                                    }
                                }
                                // Every category section ends with two newlines, even when none of
                                // its entries matched.
                                SkillSub += "\n\n";
                            }

                            Log.w("SkillSum", SkillSub);
                            if (data.getString("Data_Value").equals("0002")) {
                                SkillSub += "\u5FEB\u716E: \n";
                                String raw = data.getString("Data_Value2").substring(1, data.getString("Data_Value2").length() - 1);
                                Log.w("subskillraw2", raw);
                                String sub[] = raw.split(",");
                                for (int t = 0; t < sub.length; t++) {
                                    Log.w("subskillarray2", sub[t]);
                                    if (sub[t].equals("\"201\":\"1\"")) {
                                        SkillSub += "\u8CB7\u9938\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"202\":\"1\"")) {
                                        SkillSub += "\u716E\u98EF\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"203\":\"1\"")) {
                                        SkillSub += "\u7172\u6E6F\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"204\":\"1\"")) {
                                        SkillSub += "\u4E0A\u9580\u6559\u716E\uFF0D\u57FA\u672C\n";
                                    }

                                    if (sub[t].equals("\"201\":\"2\"")) {
                                        SkillSub += "\u8CB7\u9938\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"202\":\"2\"")) {
                                        SkillSub += "\u716E\u98EF\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"203\":\"2\"")) {
                                        SkillSub += "\u7172\u6E6F\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"204\":\"2\"")) {
                                        SkillSub += "\u4E0A\u9580\u6559\u716E\uFF0D\u8CC7\u6DF1\n";
                                    }
                                }
                                SkillSub += "\n\n";
                                Log.w("SkillSum", SkillSub);
                            }

                            if (data.getString("Data_Value").equals("0003")) {
                                SkillSub += "\u5FEB\u4FEE\u59A5: \n";
                                String raw = data.getString("Data_Value2").substring(1, data.getString("Data_Value2").length() - 1);
                                Log.w("subskillraw3", raw);
                                String sub[] = raw.split(",");
                                for (int t = 0; t < sub.length; t++) {
                                    Log.w("subskillarray2", sub[t]);
                                    // Only level "1" is recognised for codes 301 to 307; the same
                                    // codes with level "2" add no line.
                                    if (sub[t].equals("\"301\":\"1\"")) {
                                        SkillSub += "\u958B\u9396\u63DB\u9396\n";
                                    }
                                    if (sub[t].equals("\"302\":\"1\"")) {
                                        SkillSub += "\u901A\u6E20\u3001\u6F0F\u6C34\n";
                                    }
                                    if (sub[t].equals("\"303\":\"1\"")) {
                                        SkillSub += "\u8DF3\u5236\u7121\u96FB\n";
                                    }
                                    if (sub[t].equals("\"304\":\"1\"")) {
                                        SkillSub += "\u5EC1\u6240\u6C34\u7BB1\n";
                                    }
                                    if (sub[t].equals("\"305\":\"1\"")) {
                                        SkillSub += "\u7DAD\u4FEE\u51B7\u6C23\n";
                                    }
                                    if (sub[t].equals("\"306\":\"1\"")) {
                                        SkillSub += "\u9A57\u7A97\n";
                                    }
                                    if (sub[t].equals("\"307\":\"1\"")) {
                                        SkillSub += "\u5C0F\u578B\u5DE5\u7A0B\uFF0F\u5176\u4ED6\n";
                                    }
                                }
                                SkillSub += "\n\n";
                                Log.w("SkillSum", SkillSub);
                            }

                            if (data.getString("Data_Value").equals("0004")) {
                                SkillSub += "\u966A\u6708\n";
                                String raw = data.getString("Data_Value2").substring(1, data.getString("Data_Value2").length() - 1);
                                Log.w("subskillraw4", raw);
                                String sub[] = raw.split(",");
                                for (int t = 0; t < sub.length; t++) {
                                    Log.w("subskillarray2", sub[t]);
                                    if (sub[t].equals("\"401\":\"1\"")) {
                                        SkillSub += "22\u5929\uFF0D4\u5C0F\u6642\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"402\":\"1\"")) {
                                        SkillSub += "22\u5929\uFF0D8\u5C0F\u6642\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"403\":\"1\"")) {
                                        SkillSub += "22\u5929\uFF0D24\u5C0F\u6642\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"404\":\"1\"")) {
                                        SkillSub += "26\u5929\uFF0D4\u5C0F\u6642\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"405\":\"1\"")) {
                                        SkillSub += "26\u5929\uFF0D8\u5C0F\u6642\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"406\":\"1\"")) {
                                        SkillSub += "26\u5929\uFF0D24\u5C0F\u6642\uFF0D\u57FA\u672C\n";
                                    }

                                    if (sub[t].equals("\"401\":\"2\"")) {
                                        SkillSub += "22\u5929\uFF0D4\u5C0F\u6642\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"402\":\"2\"")) {
                                        SkillSub += "22\u5929\uFF0D8\u5C0F\u6642\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"403\":\"2\"")) {
                                        SkillSub += "22\u5929\uFF0D24\u5C0F\u6642\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"404\":\"2\"")) {
                                        SkillSub += "26\u5929\uFF0D4\u5C0F\u6642\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"405\":\"2\"")) {
                                        SkillSub += "26\u5929\uFF0D8\u5C0F\u6642\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"406\":\"2\"")) {
                                        SkillSub += "26\u5929\uFF0D24\u5C0F\u6642\uFF0D\u8CC7\u6DF1\n";
                                    }
                                }
                                SkillSub += "\n\n";
                                Log.w("SkillSum", SkillSub);
                            }

                            if (data.getString("Data_Value").equals("0005")) {
                                SkillSub += "\u5065\u5EB7\u95DC\u9867: \n";
                                String raw = data.getString("Data_Value2").substring(1, data.getString("Data_Value2").length() - 1);
                                Log.w("subskillraw5", raw);
                                String sub[] = raw.split(",");
                                for (int t = 0; t < sub.length; t++) {
                                    Log.w("subskillarray2", sub[t]);
                                    if (sub[t].equals("\"501\":\"1\"")) {
                                        SkillSub += "\u966A\u8A3A\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"502\":\"1\"")) {
                                        SkillSub += "\u5916\u51FA\u6563\u6B65\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"503\":\"1\"")) {
                                        SkillSub += "\u666E\u901A\u8B77\u7406\uFF0D\u57FA\u672C\n";
                                    }

                                    if (sub[t].equals("\"501\":\"2\"")) {
                                        SkillSub += "\u966A\u8A3A\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"502\":\"2\"")) {
                                        SkillSub += "\u5916\u51FA\u6563\u6B65\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"503\":\"2\"")) {
                                        SkillSub += "\u666E\u901A\u8B77\u7406\uFF0D\u8CC7\u6DF1\n";
                                    }
                                }
                                SkillSub += "\n\n";
                                Log.w("SkillSum", SkillSub);
                            }

                            if (data.getString("Data_Value").equals("0006")) {
                                SkillSub += "\u5FEB\u975A: \n";
                                String raw = data.getString("Data_Value2").substring(1, data.getString("Data_Value2").length() - 1);
                                Log.w("subskillraw6", raw);
                                String sub[] = raw.split(",");
                                for (int t = 0; t < sub.length; t++) {
                                    Log.w("subskillarray2", sub[t]);
                                    if (sub[t].equals("\"601\":\"1\"")) {
                                        SkillSub += "\u65B0\u5A18\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"602\":\"1\"")) {
                                        SkillSub += "\u6D3B\u52D5\u6D3E\u5C0D\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"603\":\"1\"")) {
                                        SkillSub += "\u821E\u53F0\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"604\":\"1\"")) {
                                        SkillSub += "\u7279\u6280\u5316\u599D\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"605\":\"1\"")) {
                                        SkillSub += "\u5F62\u8C61\u6307\u5C0E\uFF0D\u57FA\u672C\n";
                                    }
                                    if (sub[t].equals("\"606\":\"1\"")) {
                                        SkillSub += "\u79C1\u4EBA\u6559\u6388\uFF0D\u57FA\u672C\n";
                                    }

                                    if (sub[t].equals("\"601\":\"2\"")) {
                                        SkillSub += "\u65B0\u5A18\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"602\":\"2\"")) {
                                        SkillSub += "\u6D3B\u52D5\u6D3E\u5C0D\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"603\":\"2\"")) {
                                        SkillSub += "\u821E\u53F0\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"604\":\"2\"")) {
                                        SkillSub += "\u7279\u6280\u5316\u599D\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"605\":\"2\"")) {
                                        SkillSub += "\u5F62\u8C61\u6307\u5C0E\uFF0D\u8CC7\u6DF1\n";
                                    }
                                    if (sub[t].equals("\"606\":\"2\"")) {
                                        SkillSub += "\u79C1\u4EBA\u6559\u6388\uFF0D\u8CC7\u6DF1\n";
                                    }
                                }
                                SkillSub += "\n\n";
                            }

                        }
                        // Trailing newlines go after the last section, before the certificate part
                        // is appended.
                        SkillSub += "\n\n\n";
                        // Only reached when the whole array parsed without an exception, so the
                        // dialog never gets partial skill text from this method.
                        get_cert_to_dia_2(helper_id, SkillSub);
                    } catch (Exception e1) {
                        // Any parse failure here stops the chain: get_cert_to_dia_2 is not called,
                        // and only the progress bar is hidden.
                        mProgress.setVisibility(View.GONE);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }catch (Exception e) {
        }

    }
}
