package hk.com.pelrivio.fastcare_user;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.com.pelrivio.fastcare_user.model.VolleyService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that keeps one booking per index across the parallel lists below and opens detail
 * dialogs built from server responses. The schedule loaders rewrite entries of s2_time and
 * s_service_days in place.
 */
public class FragTabRec1_live extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {

    VolleyService volleyService;
    private ProgressBar mProgress;
    F f = new F();
    boolean falseConfirm = false;

    /**
     * Parallel lists: index i in s2_serviceid, s2_skillcode, s2_fixed_days, s2_time and
     * s_service_days must describe the same booking. The schedule loaders call set(i) on all of
     * them, so the lists must stay the same length.
     */
    ArrayList<String> s_address2 = new ArrayList<>();
    ArrayList<String> s_service_days = new ArrayList<>();
    ArrayList<String> s2_time = new ArrayList<>();
    ArrayList<String> s2_serviceid = new ArrayList<>();
    ArrayList<String> s2_skillcode = new ArrayList<>();
    ArrayList<String> s2_fixed_days = new ArrayList<>();

    /**
     * Sends memId as P1 and shows the returned certificates under SkillSub. Every outcome ends in
     * a dialog with the same title.
     */
    private void get_cert_to_dia_2(String memId,String SkillSub) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P1",memId);

            String url = "index.php?ACTION=GETCERTBYMEMID";
            volleyService.postj(url, params, null,"TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String msg = "";
                        JSONArray jsonArray = response.getJSONArray("data");
                        // One "證書/類別" block per row. An empty data array leaves msg empty, so the
                        // dialog shows only SkillSub.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            msg = msg + "證書: " + obj.getString("cert_name") + "\n" + "類別: " + obj.getString("cert_description") + "\n\n";
                        }
                        Log.w("LISTDEBUG",s_address2.toString());
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // SkillSub is placed directly before the certificate list with no
                        // separator added here.
                        builder.setTitle("技能詳情")
                                .setMessage(SkillSub + msg
                                )
                                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } catch (Exception e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("技能詳情")
                                .setMessage(SkillSub + "有關證書現正核實中，可稍後查閱")
                                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }

                }
            }, new Response.ErrorListener() {
                // On a network error the message omits SkillSub, unlike the parse-failure branch.
                @Override
                public void onErrorResponse(VolleyError error) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("技能詳情")
                            .setMessage("有關證書現正核實中，可稍後查閱")
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("技能詳情")
                    .setMessage("有關證書現正核實中，可稍後查閱")
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Looks up the skill summary for Serv_ID, then always hands off to get_schedule_to_dia.
     * Success and every failure path lead to the schedule dialog.
     */
    private void get_skilldetail_to_schedule_dia(String Serv_ID,String Time,String extra_detail,String Skill_Code) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P1",Serv_ID);
            String url = "index.php?ACTION=GETSERVICEBYSERVICEID";
            volleyService.postj(url, params, null,"TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        Log.w("Scheduledata", jsonArray.toString());
                        String msg = "";
                        // Reads only the first row. An empty array throws here and falls to the
                        // catch, which passes an empty summary.
                        for (int i = 0; i < 1; i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            msg = msg + obj.getString("Skill1_sub");
                        }
                        get_schedule_to_dia(Serv_ID,Time,msg,extra_detail,Skill_Code);
                    } catch (Exception e) {
                        mProgress.setVisibility(View.GONE);
                        // An empty SkillSummary makes get_schedule_to_dia leave out the "技能詳情"
                        // section.
                        get_schedule_to_dia(Serv_ID,Time,"",extra_detail,Skill_Code);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    get_schedule_to_dia(Serv_ID,Time,"",extra_detail,Skill_Code);
                }
            });
        } catch (Exception e) {
            get_schedule_to_dia(Serv_ID,Time,"",extra_detail,Skill_Code);
        }
    }

    /**
     * Builds the service detail dialog from every date row of Serv_ID. If the response cannot be
     * used, Time (the caller's preformatted text) stands in for the date list.
     */
    private void get_schedule_to_dia(String Serv_ID,String Time,String SkillSummary,String extra_detail,String Skill_Code) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P1", Serv_ID);
            params.put("P2", "ALL");

            String url = "index.php?ACTION=GETSERVICEDATEBYSERVIDDATE";
            volleyService.postj(url, params, null,"TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        String msg = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Skill code picks the layout: 0004 shows dates only, 0003/0006 add
                            // one start time, and any other code shows a from-to time per row.
                            if (Skill_Code.equals("0004")) {
                                // With several rows, only the first and last add text, giving "日期:
                                // first 至 last". With 3 rows, row 1 is skipped entirely.
                                if (jsonArray.length() == 1) {
                                    msg = msg + "日期: " + obj.getString("Serv_Date");
                                } else {
                                    if (i == 0) {
                                        msg = msg + "日期: " + obj.getString("Serv_Date") + " 至 ";
                                    } else if (i == jsonArray.length() - 1) {
                                        msg = msg + obj.getString("Serv_Date") + "\n\n";
                                    }
                                }

                            } else if (Skill_Code.equals("0003") || Skill_Code.equals("0006")) {
                                if (jsonArray.length() == 1) {
                                    // substring(11,16) takes the HH:mm part of a "yyyy-MM-dd
                                    // HH:mm..." value. A shorter string throws and the fallback
                                    // dialog built from Time is shown instead.
                                    msg = msg + "日期: " + obj.getString("Serv_Date") + "\n時間: " + obj.getString("DateTime_From").substring(11,16) + "\n\n";
                                } else {
                                    if (i == 0) {
                                        msg = msg + "日期: " + obj.getString("Serv_Date") + " 至 ";
                                    } else if (i == jsonArray.length() - 1) {
                                        msg = msg + obj.getString("Serv_Date") + "\n時間: " + obj.getString("DateTime_From").substring(11,16) + "\n\n";
                                    }
                                }

                            } else {
                                // One full "日期/時間" entry per row, with no collapsing into a range.
                                msg = msg + "日期: " + obj.getString("Serv_Date") + "\n時間: " + obj.getString("DateTime_From").substring(11,16) + " 至 " + obj.getString("DateTime_To").substring(11,16)  + "\n\n";
                            }
                        }
                        String other_request = "";
                        // An empty extra_detail is shown as "沒有" rather than a blank section.
                        if (extra_detail.equals("")) {
                            other_request = "沒有";
                        } else {
                            other_request = extra_detail;
                        }
                        String combine_string = "";
                        if (SkillSummary.equals("")) {
                            combine_string = "日期詳情: " + "\n" + msg +  "\n\n" + "其他要求: " + "\n" + other_request;
                        } else {
                            combine_string = "技能詳情: " + "\n" + SkillSummary +  "\n" + "日期詳情: " + "\n" + msg +  "\n\n" + "其他要求: " + "\n" + other_request;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("服務詳情")
                                .setMessage(combine_string)
                                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } catch (Exception e) {
                        // Parse failure: same layout as the success path, but with Time in place
                        // of the per-row dates.
                        String other_request = "";
                        mProgress.setVisibility(View.GONE);
                        Log.w("SERVICEDETAILS", e.toString());
                        if (extra_detail.equals("")) {
                            other_request = "沒有";
                        } else {
                            other_request = extra_detail;
                        }
                        String combine_string = "";
                        if (SkillSummary.equals("")) {
                            combine_string = "日期詳情: " + "\n" + Time + "\n\n" + "其他要求: " + "\n" + other_request;
                        } else {
                            combine_string = "技能詳情: " + "\n" + SkillSummary + "\n" + "日期詳情: " + "\n" + Time + "\n\n" + "其他要求: " + "\n" + other_request;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("服務詳情")
                                .setMessage(combine_string)
                                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String other_request = "";
                    if (extra_detail.equals("")) {
                        other_request = "沒有";
                    } else {
                        other_request = extra_detail;
                    }
                    String combine_string = "";
                    if (SkillSummary.equals("")) {
                        combine_string = "日期詳情: " + "\n" + Time + "\n" + "其他要求: " + "\n" + other_request;
                    } else {
                        combine_string = "技能詳情: " + "\n" + SkillSummary + "\n" + "日期詳情: " + "\n" + Time + "\n" + "其他要求: " + "\n" + other_request;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("服務詳情")
                            .setMessage(combine_string)
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        } catch (Exception e) {
            // Failure before the request is queued: only the summary and Time are shown, without
            // the "其他要求" section.
            String combine_string = "";
            if (SkillSummary.equals("")) {
                combine_string = "" +  Time;
            } else {
                combine_string = "技能詳情: " + "\n" + SkillSummary + "\n\n" + Time;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("服務詳情")
                    .setMessage(combine_string)
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Fetches all dates of Serv_ID and rewrites the display text and day count of every list row
     * carrying that id. The confirmation message and list refresh run afterwards.
     */
    private void get_manbook_schedule(String Serv_ID) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P1", Serv_ID);
            params.put("P2", "ALL");

            String url = "index.php?ACTION=GETSERVICEDATEBYSERVIDDATE";
            volleyService.postj(url, params, null,"TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String DateTime_To = "";
                        String DateTime_From = "";
                        int days = 0;
                        JSONArray jsonArray = response.getJSONArray("data");
                        Log.w("Scheduledata", jsonArray.toString());
                        // The first row supplies DateTime_To and the last row supplies
                        // DateTime_From. Below, DateTime_To gives the start date and end time, and
                        // DateTime_From gives the end date and start time. The range therefore
                        // follows the order in which rows are returned.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            if (i == 0) {
                                DateTime_To = obj.getString("DateTime_To");
                            }
                            if (i == jsonArray.length() - 1) {
                                DateTime_From = obj.getString("DateTime_From");
                            }
                            // days is simply the row count. For example, 5 rows give "共5天" and
                            // s_service_days "5".
                            days++;
                            Log.w("DateTime_From", DateTime_From);
                            Log.w("DateTime_To", DateTime_To);

                        }
                        // Every row whose id matches is updated, so duplicate ids all receive the
                        // same text.
                        for (int i = 0; i < s2_serviceid.size(); i++) {
                            if (s2_serviceid.get(i).equals(Serv_ID)) {
                                // An empty data array also takes this branch. substring on the
                                // empty DateTime_To then throws and the catch leaves the lists
                                // unchanged.
                                if (days <= 1) {
                                    if (s2_skillcode.get(i).equals("0004")) {
                                        s2_time.set(i,DateTime_To.substring(0,10));
                                    } else if (s2_skillcode.get(i).equals("0003") || s2_skillcode.get(i).equals("0006")) {
                                        s2_time.set(i,DateTime_To.substring(0,10) + "\n1天\n" + DateTime_From.substring(11,16) );
                                    } else {
                                        s2_time.set(i,DateTime_To.substring(0,10) + "\n1天\n" + DateTime_From.substring(11,16) + " - " + DateTime_To.substring(11,16));
                                    }
                                    s_service_days.set(i,"1");
                                } else {
                                    // With "不固定" the fixed-days text gets its own line before
                                    // "共N天". Otherwise it is joined directly, e.g. fixed + "共3天".
                                    if (s2_fixed_days.get(i).equals("不固定")) {
                                        if (s2_skillcode.get(i).equals("0004")) {
                                            s2_time.set(i, DateTime_To.substring(0, 10) + "\n" + "至 " + DateTime_From.substring(0, 10));
                                        } else if (s2_skillcode.get(i).equals("0003") || s2_skillcode.get(i).equals("0006")) {
                                            s2_time.set(i, DateTime_To.substring(0, 10) + "\n" + "至 " + DateTime_From.substring(0, 10) + "\n" + DateTime_From.substring(11, 16));
                                        } else {
                                            s2_time.set(i, DateTime_To.substring(0, 10) + "\n" + "至 " + DateTime_From.substring(0, 10) + "\n" + s2_fixed_days.get(i) + "\n" + "共" + days + "天" + "\n" + DateTime_From.substring(11, 16) + " - " + DateTime_To.substring(11, 16));
                                        }
                                    } else {
                                        // 0003, 0004 and 0006 share this layout when days are
                                        // fixed, so 0004 shows a start time here, unlike its
                                        // single-day and "不固定" forms.
                                        if (s2_skillcode.get(i).equals("0003") || s2_skillcode.get(i).equals("0004") || s2_skillcode.get(i).equals("0006")) {
                                            s2_time.set(i, DateTime_To.substring(0,10) + "\n" + "至 " + DateTime_From.substring(0,10) + "\n" + s2_fixed_days.get(i) + "共" + days + "天" + "\n" + DateTime_From.substring(11,16));
                                        } else {
                                            s2_time.set(i, DateTime_To.substring(0,10) + "\n" + "至 " + DateTime_From.substring(0,10) + "\n" + s2_fixed_days.get(i) + "共" + days + "天" + "\n" + DateTime_From.substring(11,16) + " - " + DateTime_To.substring(11,16));
                                        }
                                    }
                                    s_service_days.set(i,"" + days);
                                }
                                Log.w("SCORE", s2_time.get(i));
                            }
                        }
                        // When falseConfirm is true, only the confirmation message is skipped. The
                        // list refresh below still runs.
                        if (!falseConfirm) {
                            f.sb(getActivity(), "清單更新完成", 1);
                        }
                        updateHeaderListview();
                    } catch (Exception e) {
                        mProgress.setVisibility(View.GONE);
                    }

                }
            }, new Response.ErrorListener() {
                // Network errors leave the lists unchanged and trigger no refresh.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Updates only index pos, which the caller must keep valid for every parallel list. An
     * out-of-range pos throws and is caught silently. Skill code is ignored, so every booking gets
     * the from-to time layout.
     */
    private void get_manbook_schedule(String Serv_ID,int pos,String Update) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P1", Serv_ID);
            params.put("P2", "ALL");

            String url = "index.php?ACTION=GETSERVICEDATEBYSERVIDDATE";
            volleyService.postj(url, params, null,"TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String DateTime_To = "";
                        String DateTime_From = "";
                        int days = 0;
                        JSONArray jsonArray = response.getJSONArray("data");
                        Log.w("Scheduledata", jsonArray.toString());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            if (i == 0) {
                                DateTime_To = obj.getString("DateTime_To");
                            }
                            if (i == jsonArray.length() - 1) {
                                DateTime_From = obj.getString("DateTime_From");
                            }
                            days++;

                        }
                        // An empty response also reaches this branch and throws on substring,
                        // leaving pos unchanged.
                        if (days <= 1) {
                            s2_time.set(pos,DateTime_To.substring(0,10) + "\n1天\n" + DateTime_From.substring(11,16) + " - " + DateTime_To.substring(11,16));
                            s_service_days.set(pos,"1");
                        } else {
                            if (s2_fixed_days.get(pos).equals("不固定")) {
                                s2_time.set(pos, DateTime_To.substring(0,10) + "\n" + "至 " + DateTime_From.substring(0,10) + "\n" + s2_fixed_days.get(pos) + "\n" + "共" + days + "天" + "\n" + DateTime_From.substring(11,16) + " - " + DateTime_To.substring(11,16));
                            } else {
                                s2_time.set(pos, DateTime_To.substring(0,10) + "\n" + "至 " + DateTime_From.substring(0,10) + "\n" + s2_fixed_days.get(pos) + "共" + days + "天" + "\n" + DateTime_From.substring(11,16) + " - " + DateTime_To.substring(11,16));
                            }
                            s_service_days.set(pos,"" + days);
                        }
                        // Only "Y" shows the message and refreshes the list. Any other value
                        // updates the lists silently, and the caller must refresh.
                        if (Update.equals("Y")) {
                            f.sb(getActivity(), "清單更新完成", 1);
                            updateHeaderListview();
                        }
                    } catch (Exception e) {
                        mProgress.setVisibility(View.GONE);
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

}
