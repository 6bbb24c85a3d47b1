package hk.com.pelrivio.fastcare_user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.SimpleExpandableListAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that downloads the account's services, keeps the PENDING ones in the parallel s2_
 * lists, and lets a row be cancelled through a confirmation dialog. It also serves as the
 * swipe-to-refresh listener.
 */
public class FragTabRec1_live extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private ProgressBar mProgress;

    VolleyService volleyService;

    private SimpleExpandableListAdapter adapter;
    /**
     * Group rows for the adapter. A cancelled row is removed from here by its group position.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();


    /**
     * order_c goes up by one and order_n goes down by one for each confirmed cancel.
     */
    int order_c = 0;
    int order_n;


    /**
     * F is used for the update notice and for reading the account array whose third element is
     * sent as P1.
     */
    F f = new F();


    ArrayList <String> s_address = new ArrayList<>();
    ArrayList <String> s_address2 = new ArrayList<>();
    ArrayList <String> s_time = new ArrayList<>();
    ArrayList <String> s_wages = new ArrayList<>();
    ArrayList <String> s_bonus = new ArrayList<>();
    ArrayList <String> s_orderuser = new ArrayList<>();
    ArrayList <String> s_serviceid = new ArrayList<>();
    ArrayList <String> s_status = new ArrayList<>();
    ArrayList <String> s_skillcode = new ArrayList<>();
    ArrayList <String> s_extra_details = new ArrayList<>();
    ArrayList <String> s_score = new ArrayList<>();
    ArrayList <Bitmap> s_maidicon = new ArrayList<>();
    ArrayList <String> s_skillcode1 = new ArrayList<>();
    ArrayList <String> s_skillcode2 = new ArrayList<>();
    ArrayList <String> s_skillcode3 = new ArrayList<>();
    ArrayList <String> s_skillcode4 = new ArrayList<>();
    ArrayList <String> s_skillcode5 = new ArrayList<>();
    ArrayList <String> s_skillcode6 = new ArrayList<>();
    ArrayList <String> s_sid = new ArrayList<>();
    ArrayList <String> s_service_days = new ArrayList<>();
    ArrayList <String> s_matching_points = new ArrayList<>();
    ArrayList <String> s_address_display = new ArrayList<>();

    ArrayList <String> s_serv_type = new ArrayList<>();

    /**
     * The s2_ lists are parallel. Each PENDING row adds exactly one entry to each list, so index k
     * in every list refers to the same service. A new field must be added once per row, or later
     * entries will point at the wrong service.
     */
    ArrayList <String> s2_address = new ArrayList<>();
    ArrayList <String> s2_address2 = new ArrayList<>();
    ArrayList <String> s2_time = new ArrayList<>();
    ArrayList <String> s2_wages = new ArrayList<>();
    ArrayList <String> s2_bonus = new ArrayList<>();
    ArrayList <String> s2_orderuser = new ArrayList<>();
    ArrayList <String> s2_serviceid = new ArrayList<>();
    ArrayList <String> s2_status = new ArrayList<>();
    ArrayList <String> s2_skillcode = new ArrayList<>();
    ArrayList <String> s2_extra_details = new ArrayList<>();
    ArrayList <String> s2_helper_no = new ArrayList<>();
    ArrayList <String> s2_serv_type = new ArrayList<>();
    ArrayList <String> s2_fixed_days = new ArrayList<>();

    /**
     * Fallback text shown when Total_Wage is empty, zero or the literal "null".
     */
    String price_view_detail;


    ExpandableListView lv_today;

    /**
     * When true, the "清單更新中" notice is not shown during a download.
     */
    boolean falseConfirm = false;


    /**
     * Builds the confirmation dialog. On "是" the row is removed locally, every parallel list is
     * replaced with an empty one, and then the cancel request is sent. Any exception in that
     * handler is swallowed.
     */
    public Dialog dia_cancel(final String add, final String s1, final int i, final int groupPosition, final String Serv_ID ) {
        AlertDialog.Builder cons3 = new AlertDialog.Builder(getActivity());
        cons3.setMessage("注意！取消的服務將不能還原！確定要取消服務？")
                .setPositiveButton("是",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    order_n = order_n -1;
                                    order_c = order_c+1;
                                    // The group is collapsed while groupPosition still refers to
                                    // it, before the row is removed.
                                    lv_today.collapseGroup(groupPosition);
                                    list.remove(groupPosition);
                                    adapter.notifyDataSetChanged();
                                    setListViewHeight(lv_today, groupPosition, 1);
                                    // The lists are replaced, not cleared, so the next download
                                    // starts filling them from index 0.
                                    s_address = new ArrayList<>();
                                    s_address2 = new ArrayList<>();
                                    s_time = new ArrayList<>();
                                    s_wages = new ArrayList<>();
                                    s_bonus = new ArrayList<>();
                                    s_orderuser = new ArrayList<>();
                                    s_serviceid = new ArrayList<>();
                                    s_status = new ArrayList<>();
                                    s_skillcode = new ArrayList<>();
                                    s_extra_details = new ArrayList<>();
                                    s_score = new ArrayList<>();
                                    s_maidicon = new ArrayList<>();
                                    s_skillcode1 = new ArrayList<>();
                                    s_skillcode2 = new ArrayList<>();
                                    s_skillcode3 = new ArrayList<>();
                                    s_skillcode4 = new ArrayList<>();
                                    s_skillcode5 = new ArrayList<>();
                                    s_skillcode6 = new ArrayList<>();
                                    s_sid = new ArrayList<>();
                                    s_service_days = new ArrayList<>();
                                    s_matching_points = new ArrayList<>();
                                    s_address_display = new ArrayList<>();
                                    s_serv_type = new ArrayList<>();
                                    s2_address = new ArrayList<>();
                                    s2_address2 = new ArrayList<>();
                                    s2_time = new ArrayList<>();
                                    s2_wages = new ArrayList<>();
                                    s2_bonus = new ArrayList<>();
                                    s2_orderuser = new ArrayList<>();
                                    s2_serviceid = new ArrayList<>();
                                    s2_status = new ArrayList<>();
                                    s2_skillcode = new ArrayList<>();
                                    s2_extra_details = new ArrayList<>();
                                    s2_helper_no = new ArrayList<>();
                                    s2_serv_type = new ArrayList<>();
                                    s2_fixed_days = new ArrayList<>();

                                    maidJobCancel(Serv_ID, add);
                                }catch(Exception e) {

                                }
                            }
                        })
                .setNegativeButton("否",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //CANCELATION
                                dialog.dismiss();
                            }
                        });

        return cons3.create();
    }

    /**
     * Posts a cancel for one service, with P1 as the service id, P2 as "syscancel" and P3 as
     * "CANCEL". Unlike the other requests, the parameters go in a map as the second argument, and
     * the third argument is null.
     */
    public void maidJobCancel (final String _Serv_ID, final String add){
        try {
            String URL = "index.php?ACTION=SUBMITSERVICEMAIDSTATUS";
            Map<String, String> params = new HashMap<String, String>();
            params.put("P1", _Serv_ID);
            params.put("P2", "syscancel");
            params.put("P3", "CANCEL");
            Log.w("SUBMITSERVICEMAIDSTATUS", _Serv_ID);
            Log.w("SUBMITSERVICEMAIDSTATUS", add);


            volleyService.postj(URL, params, null, "TAG_FC_FragTabRec1_live", new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // The cancel counts as successful only when "status" is the string "true". A
                    // missing or unreadable status counts as a failure.
                    boolean temp = false;

                    try {
                        if (response.getString("status").equals("true")) {
                            temp = true;
                        }
                    }catch (Exception e) {
                        temp = false;
                    }

                    if(temp) {
                        //SUCCESS
                    }else {
                        //FAIL
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

            });
        }catch (Exception e) {
            //ERROR
        }

    }

    /**
     * Sends Serv_ID and Extra_Wage as a JSON object. If building that object fails, the partly
     * filled object is still posted.
     */
    private void Submit_Extra(Context context, String Serv_ID, String Extra_Wage) {
        JSONObject params = new JSONObject();

        try {

            params.put("Serv_ID", Serv_ID);
            params.put("Extra_Wage", Extra_Wage);

        }catch (Exception e) {

        }

        try {
            String URL = "index.php?ACTION=UPDATERECSERVICEITEMS";
            volleyService.postj(URL, null, params, "TAG_FC_FragTabRec1_live", new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                    } catch(Exception e_inner) {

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

    /**
     * Shows progress, then requests the account's services and rebuilds the pending lists from the
     * "data" array. If parsing fails, the progress bar is hidden and the list is not rebuilt.
     */
    private void dl_rec_service_w_progress() {

        if(!falseConfirm) f.sb(getActivity(), "清單更新中", 1);
        mProgress.setVisibility(View.VISIBLE);


        try {
            try {
                SimpleDateFormat dateformatJava = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar yesterday_cal = Calendar.getInstance();
                yesterday_cal.setTime(Calendar.getInstance().getTime());
                yesterday_cal.add(Calendar.DATE, -100);
                Date yesterday = yesterday_cal.getTime();
                Calendar last_cal = Calendar.getInstance();
                last_cal.setTime(Calendar.getInstance().getTime());
                last_cal.add(Calendar.DATE, 2);
                Date last = last_cal.getTime();

                dateformatJava.format(yesterday);
                dateformatJava.format(last);
            } catch (Exception e) {

            }

            JSONObject params = new JSONObject();
            // P2 and P3 are sent as empty strings.
            params.put("P1", f.sys_getac(getActivity())[2]);
            params.put("P2", "");
            params.put("P3", "");

            String URL = "index.php?ACTION=GETSERVICEBYUSERID_TK_J";
            volleyService.postj(URL, null, params, "TAG_FC_FragTabRec1_live", new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        JSONArray jsonArray = new JSONArray();

                        jsonArray = response.getJSONArray("data");

                        int i = 0;
                        int o = jsonArray.length();

                        for (i = 0; i < o; i++) {
                            JSONObject datai = jsonArray.getJSONObject(i);

                            // Only pending services are listed
                            if (datai.getString("Serv_Status").equals("PENDING")) {

                                // Every add for one row happens after the Serv_Status check, so
                                // non-pending rows never touch the lists.
                                s2_address2.add(datai.getString("Data_Value_Workplace"));
                                try {
                                    // Assumes "yyyy-MM-dd HH:mm:ss" values. substring(0, 10) is
                                    // the date and substring(11, 16) is HH:mm. Skill1_Code 0003
                                    // and 0006 show the date with the start time, 0004 shows only
                                    // the date, and other codes show the start and end times.
                                    if (datai.getString("Skill1_Code").equals("0003") || datai.getString("Skill1_Code").equals("0006")) {
                                        s2_time.add(datai.getString("DateTime_To").substring(0, 10) + "\n" + "1天" + "\n" + datai.getString("DateTime_From").substring(11, 16));
                                    } else if (datai.getString("Skill1_Code").equals("0004")) {
                                        s2_time.add(datai.getString("DateTime_To").substring(0, 10) + "\n" + "1天");

                                    } else {
                                        s2_time.add(datai.getString("DateTime_To").substring(0, 10) + "\n" + "1天" + "\n" + datai.getString("DateTime_From").substring(11, 16) + " - " + datai.getString("DateTime_To").substring(11, 16));
                                    }

                                } catch (Exception e) {
                                    // Reached when either value is too short to cut. Each string
                                    // is built before add is called, so a failed cut adds nothing,
                                    // and this line adds the single entry for the row.
                                    s2_time.add("由 " + datai.getString("DateTime_From") + "\n至 " + datai.getString("DateTime_To"));
                                }

                                // An empty Fixed_Days becomes "不固定".
                                if(datai.getString("Fixed_Days").equals("")) {
                                    s2_fixed_days.add("不固定");
                                }else {
                                    s2_fixed_days.add(datai.getString("Fixed_Days"));
                                }

                                // Headcount defaults to 1 when either field is missing or not an
                                // integer.
                                int totalmp = 1;
                                int remainmp = 1;

                                try {
                                    totalmp = Integer.parseInt(datai.getString("Manpower_Total"));
                                    remainmp = Integer.parseInt(datai.getString("Manpower_Remain"));
                                } catch(Exception e){
                                    totalmp = 1;
                                    remainmp = 1;
                                }

                                // A total below 1 resets both counts to 1. This keeps the later
                                // division by totalmp well defined and keeps the matched count at
                                // 0.
                                if(totalmp<1) {
                                    totalmp = 1;
                                    remainmp = 1;
                                };

                                if(totalmp==1) {
                                    // The literal text "null" and "0" are treated like an empty
                                    // wage.
                                    if(!datai.getString("Total_Wage").isEmpty() && !datai.getString("Total_Wage").equals("null") && !datai.getString("Total_Wage").equals("0")) {
                                        s2_wages.add("$" + datai.getString("Total_Wage") + " 服務費");
                                    } else {
                                        s2_wages.add(price_view_detail);
                                    }

                                    if(!datai.getString("Extra_Wage").isEmpty() && !datai.getString("Extra_Wage").equals("null") && !datai.getString("Extra_Wage").equals("0")) {
                                        s2_bonus.add("$" + datai.getString("Extra_Wage") + " 賞金/津貼");
                                    }  else {
                                        s2_bonus.add(getResources().getString(R.string.bonus_no_bonus_text));
                                    }
                                }
                                else {
                                    // Amounts are shown per person
                                    if(!datai.getString("Total_Wage").isEmpty() && !datai.getString("Total_Wage").equals("null") && !datai.getString("Total_Wage").equals("0")) {
                                        Float originalprice = 0.00f;
                                        // With more than one person, the amount is split per head.
                                        // For example, Total_Wage "500" with totalmp 3 gives
                                        // 166.67.
                                        originalprice = Float.parseFloat(datai.getString("Total_Wage")) / totalmp;
                                        DecimalFormat priceFormat = new DecimalFormat("0.00");
                                        // Lowering the maximum fraction digits to 0 also lowers
                                        // the minimum, so the amount is rounded to a whole number.
                                        // 166.67 becomes "167", shown as "$167x3 服務費".
                                        priceFormat.setMaximumFractionDigits(0);

                                        String price_feed = "";
                                        price_feed = priceFormat.format(originalprice);

                                        s2_wages.add("$" + price_feed + "x" + totalmp + " 服務費");
                                    } else {
                                        s2_wages.add(price_view_detail);
                                    }

                                    if(!datai.getString("Extra_Wage").isEmpty() && !datai.getString("Extra_Wage").equals("null") && !datai.getString("Extra_Wage").equals("0")) {
                                        Float originalprice = 0.00f;
                                        // Same per-head split and rounding as the wage. For
                                        // example, Extra_Wage "100" with totalmp 3 gives "$33x3
                                        // 賞金/津貼".
                                        originalprice = Float.parseFloat(datai.getString("Extra_Wage")) / totalmp;
                                        DecimalFormat priceFormat = new DecimalFormat("0.00");
                                        priceFormat.setMaximumFractionDigits(0);

                                        String price_feed = "";
                                        price_feed = priceFormat.format(originalprice);
                                        s2_bonus.add("$" + price_feed + "x" + totalmp + " 賞金/津貼");
                                    }  else {
                                        s2_bonus.add(getResources().getString(R.string.bonus_no_bonus_text));
                                    }
                                }

                                //ADDRESS AND ORDER NO
                                if(totalmp==1) {
                                    // Ref_ID is preferred as the order number, and _ID is used
                                    // when Ref_ID is empty or "null".
                                    if(!datai.getString("Ref_ID").equals("") && !datai.getString("Ref_ID").equals("null") && !datai.getString("Ref_ID").equals(null)) {
                                        s2_address.add("單號： " + datai.getString("Ref_ID"));
                                    }else {
                                        s2_address.add("單號： " + datai.getString("_ID"));
                                    }
                                }else {
                                    if(!datai.getString("Ref_ID").equals("") && !datai.getString("Ref_ID").equals("null") && !datai.getString("Ref_ID").equals(null)) {
                                        // The matched count is total minus remaining. For example,
                                        // Manpower_Total 3 and Manpower_Remain 1 give "[已配對2/3人]".
                                        s2_address.add("單號： " + datai.getString("Ref_ID") + " [已配對"+(totalmp-remainmp)+"/"+totalmp+"人]");
                                    }else {
                                        s2_address.add("單號： " + datai.getString("_ID") + " [已配對"+(totalmp-remainmp)+"/"+totalmp+"人]");
                                    }
                                }

                                s2_orderuser.add(datai.getString("Mem_ID"));
                                s2_serviceid.add(datai.getString("Serv_ID"));
                                s2_status.add(datai.getString("Serv_Status"));
                                s2_skillcode.add(datai.getString("Skill1_Code"));
                                // The helper number is always an empty placeholder, so the list
                                // stays the same length as the other s2_ lists.
                                s2_helper_no.add("");
                                s2_serv_type.add(datai.getString("Serv_Type"));
                                s2_extra_details.add(datai.getString("Extra_Detail"));

                                // This is the only s_ list filled here, always with "1".
                                s_service_days.add("1");


                            }
                        }

                        mProgress.setVisibility(View.GONE);


                        // Runs only after the whole array has been parsed, so every parallel list
                        // has the same length by then.
                        listview_function_Header();



                    } catch (Exception e) {

                        mProgress.setVisibility(View.GONE);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }
            );
        } catch (Exception e) {

        }


    }



}
