package hk.com.pelrivio.fastcare_user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

public class FragTabRec1_live extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View v;
    int order_n;
    TextView confirm, tv_header_no;
    LinearLayout no_order;
    RelativeLayout rr_sum;
    ScrollView sv_order;

    /**
     * One map per order, in the same order as the s2_ lists, so a group position indexes both list
     * and the s2_ lists.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Child rows for each group, at the same index as list.
     */
    ArrayList<ArrayList<HashMap<String, String>>> elist = new ArrayList<ArrayList<HashMap<String, String>>>();

    ExpandableListView lv_confirm, lv_today;

    Button btn_back;
    F f = new F();

    boolean ArgumentsRead = false;
    /**
     * Bonus total from the most recent extra-bonus input, shared by every extra-bonus dialog.
     */
    int updatetotal = 0;
    String Helper_List_Serv_Type = "";
    boolean falseConfirm = false;

    /**
     * Parallel lists for the helper query results. They are replaced with new instances before
     * each query.
     */
    ArrayList<String> s_address = new ArrayList<String>();
    ArrayList<String> s_address2 = new ArrayList<String>();
    ArrayList<String> s_time = new ArrayList<String>();
    ArrayList<String> s_wages = new ArrayList<String>();
    ArrayList<String> s_bonus = new ArrayList<String>();
    ArrayList<String> s_orderuser = new ArrayList<String>();
    ArrayList<String> s_serviceid = new ArrayList<String>();
    ArrayList<String> s_status = new ArrayList<String>();
    ArrayList<String> s_skillcode = new ArrayList<String>();
    ArrayList<String> s_extra_details = new ArrayList<String>();
    ArrayList<String> s_score = new ArrayList<String>();
    ArrayList<Bitmap> s_maidicon = new ArrayList<>();
    ArrayList<String> s_skillcode1 = new ArrayList<String>();
    ArrayList<String> s_skillcode2 = new ArrayList<String>();
    ArrayList<String> s_skillcode3 = new ArrayList<String>();
    ArrayList<String> s_skillcode4 = new ArrayList<String>();
    ArrayList<String> s_skillcode5 = new ArrayList<String>();
    ArrayList<String> s_skillcode6 = new ArrayList<String>();
    ArrayList<String> s_sid = new ArrayList<String>();
    ArrayList<String> s_service_days = new ArrayList<>();
    ArrayList<String> s_matching_points = new ArrayList<>();
    ArrayList<String> s_address_display = new ArrayList<>();
    ArrayList<String> s_serv_type = new ArrayList<>();

    /**
     * Parallel lists describing the pending orders. Index i of each list belongs to the same order
     * and to group i of the list view.
     */
    ArrayList<String> s2_address = new ArrayList<String>();
    ArrayList<String> s2_address2 = new ArrayList<String>();
    ArrayList<String> s2_time = new ArrayList<String>();
    ArrayList<String> s2_wages = new ArrayList<String>();
    ArrayList<String> s2_bonus = new ArrayList<String>();
    ArrayList<String> s2_orderuser = new ArrayList<String>();
    ArrayList<String> s2_serviceid = new ArrayList<String>();
    ArrayList<String> s2_status = new ArrayList<String>();
    ArrayList<String> s2_skillcode = new ArrayList<String>();
    ArrayList<String> s2_extra_details = new ArrayList<String>();
    ArrayList<String> s2_helper_no = new ArrayList<String>();
    ArrayList<String> s2_serv_type = new ArrayList<String>();

    private SimpleExpandableListAdapter adapter;

    /**
     * Rebuilds the pending-order list from the s2_ lists. v, tv_header_no and btn_back are used
     * without being assigned here, so they must already be set before this is called.
     */
    public void listview_function_Header() {
        rr_sum = (RelativeLayout) v.findViewById(R.id.rr_sum);
        rr_sum.setVisibility(View.GONE);
        tv_header_no.setText("");
        tv_header_no.setVisibility(View.GONE);
        btn_back.setVisibility(View.GONE);
        lv_confirm = (ExpandableListView) v.findViewById(R.id.lv_confirm);
        lv_today = (ExpandableListView) v.findViewById(R.id.lv_today);
        order_n = s2_address.size();
        sv_order = (ScrollView) v.findViewById(R.id.Scroll);

        if (!list.isEmpty()) {
            list.clear();
        }

        // Each index i reads the same position from every s2_ list and from s_service_days, so all
        // of them must hold at least s2_address.size() entries or get() throws. s_service_days is
        // not among the lists replaced before a helper query.
        for (int i = 0; i < s2_address.size(); i++) {

            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put("address", s2_address.get(i));
            hashmap.put("address2", s2_address2.get(i));
            hashmap.put("time", s2_time.get(i));
            hashmap.put("wages", s2_wages.get(i));
            hashmap.put("bonus", s2_bonus.get(i));
            hashmap.put("orderuser", s2_orderuser.get(i));
            hashmap.put("serviceid", s2_serviceid.get(i));
            hashmap.put("status", s2_status.get(i));
            // Despite the key name, this holds the skill code. It is parsed with Integer.parseInt
            // when the row is drawn and when cancelling, so a non-integer value throws there.
            hashmap.put("no_order", s2_skillcode.get(i));
            hashmap.put("helper_no", s2_helper_no.get(i));
            hashmap.put("serv_type", s2_serv_type.get(i));
            hashmap.put("service_days", s_service_days.get(i));
            list.add(hashmap);

            ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
            // Runs exactly once, so each group has a single child, the "確認" row.
            for (int j = 0; j < 1; j++) {
                HashMap<String, String> childHashmap = new HashMap<String, String>();
                childHashmap.put("order", "確認");
                childList.add(childHashmap);
            }
            elist.add(childList);
        }

        TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
        TextView tv_order = (TextView) v.findViewById(R.id.tv_order);
        if (order_n > 0) {
            lv_confirm.setVisibility(View.VISIBLE);
            lv_today.setVisibility(View.VISIBLE);
        } else {
            lv_confirm.setVisibility(View.GONE);
            lv_today.setVisibility(View.GONE);
        }

        // The from keys and to ids pair up by position and must stay the same length (nine each).
        // "timestamp" is never put into the group maps and its view is hidden in getGroupView.
        // no_order, helper_no, serv_type and service_days are not bound to views; the overrides
        // read them from list.
        adapter = new SimpleExpandableListAdapter(getActivity(), list,
                R.layout.list_order_pending_extra_header, new String[]{"address", "address2",
                "time", "wages", "bonus", "timestamp", "orderuser", "serviceid", "status"}, new int[]{R.id.tv_address,
                R.id.tv_address2, R.id.tv_time, R.id.btn_price, R.id.btn_bonus, R.id.tv_timestamp, R.id.tv_orderuser,
                R.id.tv_serviceid, R.id.tv_status}, elist, R.layout.list_expand, new String[]{"order"},
                new int[]{R.id.tv_confirm}) {
            public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                     ViewGroup parent) {

                View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
                TextView tv_show_order = (TextView) v.findViewById(R.id.tv_confirm);

                tv_show_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                return v;
            }

            public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

                final View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
                TextView tv_timestamp = (TextView) v.findViewById(R.id.tv_timestamp);
                TextView tv_bonus = (TextView) v.findViewById(R.id.btn_bonus);

                LinearLayout ll_skillset1 = (LinearLayout) v.findViewById(R.id.ll_skillset1);
                LinearLayout ll_skillset2 = (LinearLayout) v.findViewById(R.id.ll_skillset2);
                LinearLayout ll_skillset3 = (LinearLayout) v.findViewById(R.id.ll_skillset3);
                LinearLayout ll_skillset4 = (LinearLayout) v.findViewById(R.id.ll_skillset4);
                LinearLayout ll_skillset5 = (LinearLayout) v.findViewById(R.id.ll_skillset5);
                LinearLayout ll_skillset6 = (LinearLayout) v.findViewById(R.id.ll_skillset6);
                // The timestamp column is always hidden in this list.
                tv_timestamp.setVisibility(View.GONE);

                // the skill code decides which skill rows are shown
                int no = Integer.parseInt(list.get(groupPosition).get("no_order"));

                // Group views are recycled through convertView, so every branch sets all six skill
                // rows; a branch that left a row untouched would show the previous order's state.
                // Codes 1 to 6 show only the matching row, 7 shows rows 1, 2 and 5, 8 shows 1 and
                // 2, 9 shows 1 and 5, 10 shows 2 and 5, and any other number falls back to the
                // code 7 layout.
                if (no == 1) {
                    ll_skillset1.setVisibility(View.VISIBLE);
                    ll_skillset2.setVisibility(View.GONE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.GONE);
                    ll_skillset6.setVisibility(View.GONE);
                } else if (no == 2) {
                    ll_skillset1.setVisibility(View.GONE);
                    ll_skillset2.setVisibility(View.VISIBLE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.GONE);
                    ll_skillset6.setVisibility(View.GONE);
                } else if (no == 3) {
                    ll_skillset1.setVisibility(View.GONE);
                    ll_skillset2.setVisibility(View.GONE);
                    ll_skillset3.setVisibility(View.VISIBLE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.GONE);
                    ll_skillset6.setVisibility(View.GONE);
                } else if (no == 4) {
                    ll_skillset1.setVisibility(View.GONE);
                    ll_skillset2.setVisibility(View.GONE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.VISIBLE);
                    ll_skillset5.setVisibility(View.GONE);
                    ll_skillset6.setVisibility(View.GONE);
                } else if (no == 5) {
                    ll_skillset1.setVisibility(View.GONE);
                    ll_skillset2.setVisibility(View.GONE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.VISIBLE);
                    ll_skillset6.setVisibility(View.GONE);
                } else if (no == 6) {
                    ll_skillset1.setVisibility(View.GONE);
                    ll_skillset2.setVisibility(View.GONE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.GONE);
                    ll_skillset6.setVisibility(View.VISIBLE);
                } else if (no == 7) {
                    ll_skillset1.setVisibility(View.VISIBLE);
                    ll_skillset2.setVisibility(View.VISIBLE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.VISIBLE);
                    ll_skillset6.setVisibility(View.GONE);
                } else if (no == 8) {
                    ll_skillset1.setVisibility(View.VISIBLE);
                    ll_skillset2.setVisibility(View.VISIBLE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.GONE);
                    ll_skillset6.setVisibility(View.GONE);
                } else if (no == 9) {
                    ll_skillset1.setVisibility(View.VISIBLE);
                    ll_skillset2.setVisibility(View.GONE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.VISIBLE);
                    ll_skillset6.setVisibility(View.GONE);
                } else if (no == 10) {
                    ll_skillset1.setVisibility(View.GONE);
                    ll_skillset2.setVisibility(View.VISIBLE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.VISIBLE);
                    ll_skillset6.setVisibility(View.GONE);
                } else {
                    ll_skillset1.setVisibility(View.VISIBLE);
                    ll_skillset2.setVisibility(View.VISIBLE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.VISIBLE);
                    ll_skillset6.setVisibility(View.GONE);
                }
                TextView tv_pending = (TextView) v.findViewById(R.id.tv_pending);
                tv_pending.setVisibility(View.VISIBLE);
                // Only the exact value "AUTO" gets the 即 badge; any other value, including an
                // empty string, gets the 預 badge. A null serv_type throws here.
                if (list.get(groupPosition).get("serv_type").equals("AUTO")) {
                    tv_pending.setText("  即  ");
                    tv_pending.setBackgroundResource(R.drawable.btn_sq_yellow);
                    tv_pending.setTextColor(Color.parseColor("#ffcc02"));

                } else {
                    tv_pending.setText("  預  ");
                    tv_pending.setBackgroundResource(R.drawable.btn_sq_violet_text);
                    tv_pending.setTextColor(Color.parseColor("#a260a3"));

                }
                RelativeLayout rl_order = (RelativeLayout) v.findViewById(R.id.touch);
                rl_order.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // s2_extra_details is read by group index rather than from list, so it
                        // must stay in the same order as s2_address.
                        get_skilldetail_to_schedule_dia(list.get(groupPosition).get("serviceid"), list.get(groupPosition).get("time"), s2_extra_details.get(groupPosition), list.get(groupPosition).get("no_order"));

                    }

                });

                ImageView img_shadow = (ImageView) v.findViewById(R.id.img_shadow);
                ImageView img_shadow2 = (ImageView) v.findViewById(R.id.img_shadow2);
                // The shadow images are shown only while the group is expanded.
                if (isExpanded == true) {
                    img_shadow.setVisibility(View.VISIBLE);
                    img_shadow2.setVisibility(View.VISIBLE);
                } else {
                    img_shadow.setVisibility(View.GONE);
                    img_shadow2.setVisibility(View.GONE);
                }


                Log.w("order_renew", list.get(groupPosition).get("no_order"));

                ImageView btn_cancel = (ImageView) v.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int positioncancel = groupPosition;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("要取消服務？")
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The skill code is read at click time from the same group
                                        // position the dialog was opened for.
                                        int n = Integer.parseInt(list.get(positioncancel).get("no_order"));
                                        // The cancel dialog from dia_cancel is shown before this
                                        // confirmation dialog is dismissed.
                                        dia_cancel(list.get(positioncancel).get("address2"), list.get(positioncancel).get("time"), n, positioncancel, list.get(positioncancel).get("serviceid")).show();
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });

                TextView btn_show_helper = (TextView) v.findViewById(R.id.tv_show_helper);
                btn_show_helper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembers the service type of the tapped order before the helper query
                        // starts.
                        Helper_List_Serv_Type = list.get(groupPosition).get("serv_type");
                        // New lists are created rather than cleared, so any earlier reference to
                        // the old lists keeps the previous results while this query fills the
                        // fresh ones.
                        s_address = new ArrayList<String>();
                        s_address2 = new ArrayList<String>();
                        s_time = new ArrayList<String>();
                        s_wages = new ArrayList<String>();
                        s_bonus = new ArrayList<String>();
                        s_orderuser = new ArrayList<String>();
                        s_serviceid = new ArrayList<String>();
                        s_status = new ArrayList<String>();
                        s_skillcode = new ArrayList<String>();
                        s_extra_details = new ArrayList<String>();
                        s_score = new ArrayList<String>();
                        s_maidicon = new ArrayList<Bitmap>();
                        s_skillcode1 = new ArrayList<String>();
                        s_skillcode2 = new ArrayList<String>();
                        s_skillcode3 = new ArrayList<String>();
                        s_skillcode4 = new ArrayList<String>();
                        s_skillcode5 = new ArrayList<String>();
                        s_skillcode6 = new ArrayList<String>();
                        s_sid = new ArrayList<String>();
                        s_matching_points = new ArrayList<>();
                        s_address_display = new ArrayList<>();
                        s_serv_type = new ArrayList<>();
                        // The loading message is shown only while falseConfirm is false.
                        if (!falseConfirm) {
                            f.sb(getActivity(), "查詢中", 1);

                        }
                        // The time comes from s2_time by index. It equals list's "time" only while
                        // s2_time is unchanged since the list was built.
                        get_Job_Status_Rec(list.get(groupPosition).get("serviceid"), list.get(groupPosition).get("address"), list.get(groupPosition).get("wages"),
                                list.get(groupPosition).get("bonus"), s2_time.get(groupPosition));
                    }
                });
                btn_show_helper.setVisibility(View.VISIBLE);

                //add extra bonus or allowance
                ImageView btn_extra = (ImageView) v.findViewById(R.id.btn_extra);
                btn_extra.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.dialog_extra_bonus);
                        dialog.setTitle("增加額外賞金/舟車津貼");

                        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
                        // The day count shown here is the same value used as the multiplier for
                        // the total.
                        tv_message.setText("請輸入每天金額(共" + list.get(groupPosition).get("service_days") + "天)");

                        // set the custom dialog components - text, image and button
                        final EditText et_bonus = (EditText) dialog.findViewById(R.id.et_bonus);
                        et_bonus.setHint("每天金額");
                        et_bonus.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // updatetotal is a fragment field, not per dialog, and changes
                                // only when the text changes; a new dialog starts from whatever
                                // the last dialog left in it.
                                int total = 0;
                                try {
                                    // The total is service days times the per-day amount, e.g. 5
                                    // days at 100 gives 500. Empty or non-numeric text, or a
                                    // non-numeric service_days, throws and resets the total to 0.
                                    // The int product is not checked, so 3 days at 1000000000
                                    // wraps to a negative total.
                                    total = Integer.parseInt(list.get(groupPosition).get("service_days")) * Integer.parseInt(s.toString());

                                    TextView tv_totalBonus = (TextView) dialog.findViewById(R.id.tv_totalBonus);
                                    tv_totalBonus.setText("共" + total + "元");
                                    updatetotal = total;
                                } catch (Exception ex) {
                                    total = 0;
                                    TextView tv_totalBonus = (TextView) dialog.findViewById(R.id.tv_totalBonus);
                                    tv_totalBonus.setText("共0元");
                                    updatetotal = 0;
                                }
                            }
                        });

                        Button dialogButton = (Button) dialog.findViewById(R.id.btn_cancel);
                        // if button is clicked, close the custom dialog
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        Button btn_submit = (Button) dialog.findViewById(R.id.btn_submit);
                        // submit the extra amount if one was entered, then close the custom dialog
                        btn_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Zero means the input was empty, invalid or 0; the dialog then
                                // closes without submitting. A negative amount parses and is
                                // submitted.
                                if (updatetotal != 0) {
                                    TextView btn_bonus = (TextView) v.findViewById(R.id.btn_bonus);
                                    btn_bonus.setText("$" + updatetotal + " 賞金/津貼");
                                    // The amount sent is the whole total for all service days, not
                                    // the per-day figure typed in.
                                    Submit_Extra(getActivity(), list.get(groupPosition).get("serviceid"), updatetotal + "");
                                    f.sb(getActivity(), "已增加額外賞金/舟車津貼", 2);
                                    dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });


                        dialog.show();
                    }
                });
                return v;
            }
        };


        lv_today.setAdapter(adapter);
        // Returning true consumes the click, so tapping a group header never expands or collapses
        // it through the default handling.
        lv_today.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;

            }
        });

        lv_today.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int previousGroup = -1;


            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        confirm = (TextView) v.findViewById(R.id.tv_confirm);
        confirm.setVisibility(View.GONE);
        no_order = (LinearLayout) v.findViewById(R.id.tv_no_order);
        no_order.setVisibility(View.GONE);


        setListViewHeight(lv_today, -1, 0);


        // Starts one schedule request per order, by serviceid. It iterates over s2_address2, so
        // s2_serviceid must be at least as long.
        for (int i = 0; i < s2_address2.size(); i++) {
            get_manbook_schedule(s2_serviceid.get(i));
        }


        updateHeaderListview();
        // Opening the order named in the arguments happens once per fragment instance. The flag is
        // set only when a matching serviceid is found, so with no match this block runs again on
        // every rebuild.
        if (!ArgumentsRead) {
            s_address = new ArrayList<String>();
            s_address2 = new ArrayList<String>();
            s_time = new ArrayList<String>();
            s_wages = new ArrayList<String>();
            s_bonus = new ArrayList<String>();
            s_orderuser = new ArrayList<String>();
            s_serviceid = new ArrayList<String>();
            s_status = new ArrayList<String>();
            s_skillcode = new ArrayList<String>();
            s_extra_details = new ArrayList<String>();
            s_score = new ArrayList<String>();
            s_maidicon = new ArrayList<Bitmap>();
            s_skillcode1 = new ArrayList<String>();
            s_skillcode2 = new ArrayList<String>();
            s_skillcode3 = new ArrayList<String>();
            s_skillcode4 = new ArrayList<String>();
            s_skillcode5 = new ArrayList<String>();
            s_skillcode6 = new ArrayList<String>();
            s_sid = new ArrayList<String>();
            s_matching_points = new ArrayList<>();
            s_address_display = new ArrayList<>();
            s_serv_type = new ArrayList<>();

            // open the helper list of the service passed in the arguments
            String getserviceid = getArguments().getString("var1");
            // Only the first group with the matching serviceid is opened. A missing "var1" gives
            // null, which matches no group.
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).get("serviceid").equals(getserviceid)) {
                    f.sb(getActivity(), "查詢中", 1);
                    // The header list is refreshed again before the helper query for the matched
                    // order starts.
                    updateHeaderListview();

                    ArgumentsRead = true;
                    get_manbook_schedule_n_list_helper(list.get(j).get("serviceid"), list.get(j).get("address"), list.get(j).get("wages"),
                            list.get(j).get("bonus"), list.get(j).get("time"));
                    break;
                }
            }
        }


    }


}
