package hk.com.pelrivio.fastcare_user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.com.pelrivio.fastcare_user.model.VolleyService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * The s_ lists are parallel, so index i of each holds one field of the same pending row.
 * confirm_list and dia_confirm read several of them with one index, so they must grow and shrink
 * together.
 */
public class FragTabRec1_live extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SimpleExpandableListAdapter adapter;
    ExpandableListView lv_today;
    int order_n;
    ScrollView sv_order;
    VolleyService volleyService;
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    ArrayList<HashMap<String, String>> listc = new ArrayList<>();
    ArrayList<ArrayList<HashMap<String, String>>> elistc = new ArrayList<ArrayList<HashMap<String, String>>>();
    int order_c =0;
    private SimpleExpandableListAdapter adapter_c;
    ExpandableListView lv_confirm;
    F f = new F();
    int Manpower_Total = 0;
    int Manpower_Remain = 0;
    ArrayList<String> s_address = new ArrayList<>();
    ArrayList<String> s_address2 = new ArrayList<>();
    ArrayList<String> s_time = new ArrayList<>();
    ArrayList<String> s_wages = new ArrayList<>();
    ArrayList<String> s_bonus = new ArrayList<>();
    ArrayList<String> s_orderuser = new ArrayList<>();
    ArrayList<String> s_serviceid = new ArrayList<>();
    ArrayList<String> s_status = new ArrayList<>();
    ArrayList<String> s_skillcode = new ArrayList<>();
    ArrayList<String> s_extra_details = new ArrayList<>();
    ArrayList<String> s_skillcode1 = new ArrayList<>();
    ArrayList<String> s_skillcode2 = new ArrayList<>();
    ArrayList<String> s_skillcode3 = new ArrayList<>();
    ArrayList<String> s_skillcode4 = new ArrayList<>();
    ArrayList<String> s_skillcode5 = new ArrayList<>();
    ArrayList<String> s_skillcode6 = new ArrayList<>();
    ArrayList<String> s_matching_points = new ArrayList<>();
    ArrayList<String> s_address_display = new ArrayList<>();
    ArrayList<String> s2_address = new ArrayList<>();
    ArrayList<String> s2_address2 = new ArrayList<>();
    ArrayList<String> s2_time = new ArrayList<>();
    ArrayList<String> s2_wages = new ArrayList<>();
    ArrayList<String> s2_bonus = new ArrayList<>();
    ArrayList<String> s2_orderuser = new ArrayList<>();
    ArrayList<String> s2_serviceid = new ArrayList<>();
    ArrayList<String> s2_status = new ArrayList<>();
    ArrayList<String> s2_skillcode = new ArrayList<>();
    ArrayList<String> s2_extra_details = new ArrayList<>();
    ArrayList<String> s2_helper_no = new ArrayList<>();
    ArrayList<String> s2_serv_type = new ArrayList<>();
    ArrayList<String> s2_fixed_days = new ArrayList<>();


///////////1 pending to confirm list
    public void confirm_list(int position) {
        Log.w("FragTabNow", Integer.toString(position));
        // A position of -1 adds no group, but the height is still recomputed below.
        if (position != -1) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("address", s_address.get(position));
            map.put("address2", s_address2.get(position));
            map.put("time", s_time.get(position));
            map.put("wages", s_wages.get(position));
            map.put("bonus", s_bonus.get(position));
            // The row's position is stored as text under no_confirm, and getGroupView parses it
            // back to choose which bonus and skill views to show.
            map.put("no_confirm", String.valueOf(position));
            map.put("no_confirm", String.valueOf(position));
            map.put("no_confirm", String.valueOf(position));
            map.put("no_confirm", String.valueOf(position));
            listc.add(map);


            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

            // This loop runs once, so every confirmed group has exactly one child. The child's
            // text ends with j and then the position, so position 4 gives "04".
            for (int j = 0; j < 1; j++) {
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("order", "取消\n確認" + j + position);
                list.add(map1);
            }
            // elistc grows in step with listc, so the children of group i are always at elistc
            // index i.
            elistc.add(list);

            // A new adapter is built on every call over the same listc and elistc, so groups added
            // earlier stay visible.
            adapter_c = new SimpleExpandableListAdapter(
                    getActivity(),
                    listc,
                    R.layout.list_order,
                    new String[]{"address", "address2", "time", "wages", "bonus", "timestamp"},
                    new int[]{R.id.tv_address, R.id.tv_address2, R.id.tv_time, R.id.btn_price, R.id.btn_bonus, R.id.tv_timestamp},
                    elistc,
                    R.layout.list_expand,
                    new String[]{"order"},
                    new int[]{R.id.tv_confirm}) {
                @Override
                public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                    View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
                    TextView tv_expand = (TextView) v.findViewById(R.id.tv_confirm);
                    tv_expand.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getActivity(), "clicked " + groupPosition + " " + childPosition, Toast.LENGTH_SHORT).show();
                        }
                    });

                    return v;
                }


                @Override
                public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                    View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
                    TextView tv_ts = (TextView) v.findViewById(R.id.tv_timestamp);
                    TextView tv_bonus = (TextView) v.findViewById(R.id.btn_bonus);
                    int no_confirm = Integer.parseInt(listc.get(groupPosition).get("no_confirm"));
                    LinearLayout ll_1 = (LinearLayout) v.findViewById(R.id.ll_skillset1);
                    LinearLayout ll_2 = (LinearLayout) v.findViewById(R.id.ll_skillset2);
                    LinearLayout ll_3 = (LinearLayout) v.findViewById(R.id.ll_skillset3);
                    if (no_confirm == 2 || no_confirm == 3 || no_confirm == 5 || no_confirm == 7) {
                        tv_ts.setVisibility(View.INVISIBLE);
                        tv_ts.setHeight(0);

                    } else {
                        tv_ts.setVisibility(View.VISIBLE);
                        tv_ts.setHeight(50);
                    }
                    tv_ts.setVisibility(View.GONE);
                    if (no_confirm == 2 || no_confirm == 5 || no_confirm == 6 || no_confirm == 7) {
                        tv_bonus.setVisibility(View.INVISIBLE);
                    } else {
                        tv_bonus.setVisibility(View.VISIBLE);
                    }
                    // Values outside these branches (for example 8) set none of the three skill
                    // rows, so a reused view keeps its earlier visibility.
                    if (no_confirm == 0 || no_confirm == 1 || no_confirm == 6) {
                        ll_1.setVisibility(View.VISIBLE);
                        ll_2.setVisibility(View.INVISIBLE);
                        ll_3.setVisibility(View.INVISIBLE);
                    } else if (no_confirm == 2 || no_confirm == 4) {
                        ll_1.setVisibility(View.INVISIBLE);
                        ll_2.setVisibility(View.VISIBLE);
                        ll_3.setVisibility(View.INVISIBLE);
                    } else if (no_confirm == 3 || no_confirm == 5) {
                        ll_1.setVisibility(View.INVISIBLE);
                        ll_2.setVisibility(View.INVISIBLE);
                        ll_3.setVisibility(View.VISIBLE);
                    }
                    TextView tv_pending = (TextView) v.findViewById(R.id.tv_pending);
                    tv_pending.setVisibility(View.VISIBLE);
                    TextView tv_timer = (TextView) v.findViewById(R.id.tv_timer);
                    tv_timer.setVisibility(View.GONE);
                    ImageView iv2 = (ImageView) v.findViewById(R.id.img_shadow);
                    ImageView iv3 = (ImageView) v.findViewById(R.id.img_shadow2);
                    // The shadow images show only while the group is expanded.
                    if (isExpanded){
                        iv2.setVisibility(View.VISIBLE);
                        iv3.setVisibility(View.VISIBLE);
                    }else{
                        iv2.setVisibility(View.GONE);
                        iv3.setVisibility(View.GONE);
                    }
                    Log.w("confirm_renew",listc.get(groupPosition).get("no_confirm"));
                    return v;
                }
            };
            lv_confirm.setAdapter(adapter_c);
            // Consuming the click keeps these groups from expanding by touch. That is why the
            // height below can be computed with no group toggling.
            lv_confirm.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // groups of the confirm list do not expand on click
                    return true;
                }
            });


        }
        // Group -1 matches no index and sub is 0, so the height is the plain sum of group rows,
        // expanded children and dividers.
        setListViewHeight(lv_confirm, -1, 0);
    }
    /**
     * This only builds the dialog, and the caller shows it. Confirming notifies, moves one order
     * from the today count to the confirm count and removes the row from lv_today.
     */
    public Dialog dia_confirm(final String helper_id, final String time, int _id, final int row_id, final String serviceid,
                              final String orderuser,
                              final String add_work, final String serv_type, final String Skill_Code) {
        Log.w("Serv_Type_n_code",serv_type);
        Log.w("Serv_Type_n_code",Skill_Code);
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMessage("決定選取服務員 " + helper_id + "?")
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //multi-helper
                        if (Manpower_Total > 1 && (Manpower_Total - Manpower_Remain) > 1) {
                            // s_address is read here, before the lists are replaced below. Moving
                            // the reset above this line would make get(row_id) throw.
                            get_FB_Token(s_address.get(row_id), "JobConfirm", helper_id, serviceid, time, add_work, true);
                        } else {
                            get_FB_Token(s_address.get(row_id), "JobConfirm", helper_id, serviceid, time, add_work, false);
                        }
                        order_n = order_n - 1;
                        order_c = order_c + 1;
                        sv_order.scrollTo(sv_order.getScrollX(), 0);
                        lv_today.collapseGroup(row_id);
                        list.remove(row_id);
                        adapter.notifyDataSetChanged();
                        // After the remove, index row_id holds the next row, which is collapsed
                        // and equals group. Its children are measured and then one child height is
                        // subtracted. With one child of height 100 that adds 100 and takes 100
                        // away.
                        setListViewHeight(lv_today, row_id, 1);
                        // Reset the cached lists
                        try {
                            // The lists are replaced, not cleared, so anything still holding the
                            // old list objects keeps the old contents.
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
                            s_skillcode1 = new ArrayList<>();
                            s_skillcode2 = new ArrayList<>();
                            s_skillcode3 = new ArrayList<>();
                            s_skillcode4 = new ArrayList<>();
                            s_skillcode5 = new ArrayList<>();
                            s_skillcode6 = new ArrayList<>();
                            s_matching_points =new ArrayList<String>();
                            s_address_display =new ArrayList<String>();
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
                            s2_fixed_days =new ArrayList<>();

                            // This test uses Manpower_Remain alone, not Total minus Remain as
                            // above. Total 3 with remain 2 calls copy_Service here, while the flag
                            // above is false.
                            if (Manpower_Total>1 && Manpower_Remain>1){
                                copy_Service(serviceid,helper_id,serv_type,Skill_Code);
                            }else{
                                maidJobComfirm(serviceid,helper_id,false,serv_type,Skill_Code);
                            }
                        } catch (Exception e) {

                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return b.create();
    }
    /**
     * This is the first of two server checks. The helper must report ACCEPT, then get_Job_Status
     * checks that the order is still pending, and only then is the confirm dialog shown.
     */
    private void get_Helper_Status(final String helper_id, final String time,
                                   int _id, final int row_id, final String serviceid,
                                   final String orderuser,
                                   final String add_work,final String serv_type, final String Skill_Code
    ) {
        try{
            Map<String, String> postParam = new HashMap<String, String>();
            postParam.put("P1", helper_id);
            postParam.put("P2", serviceid);
            volleyService.postj("index.php?ACTION=GETHELPERSTATUSBYSERVICE", postParam, null,
                    "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            String status = "";
                            String job_status ="";
                            // A missing field leaves its variable as "", and "" is handled as a
                            // failure below. If status is read but job_status is absent, the
                            // helper is reported as busy.
                            try {
                                status = response.getString("status");
                                job_status = response.getString("job_status");
                            } catch (Exception e) {

                            }
                            if (status.equals("true")) {
                                if (job_status.equals("ACCEPT")){
                                    get_Job_Status(helper_id, time,
                                            _id, row_id, serviceid,
                                            orderuser,
                                            add_work,serv_type,Skill_Code);
                                }else{
                                    // Both failure paths show the same busy message and reload the
                                    // list, so the user picks again from fresh data.
                                    cust_dialog("此服務員已有工作，\n請選擇另一位。", "", "");
                                    DoRecRefresh();
                                }
                            }else{
                                cust_dialog("此服務員已有工作，\n請選擇另一位。", "", "");
                                DoRecRefresh();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // A network or server error is reported as an invalid order, and the
                            // list is reloaded.
                            f.sb(getActivity(), "訂單無效", 2);
                            DoRecRefresh();
                        }
                    });
        }catch (Exception e){

        }
    }

    /**
     * This checks that the order is still pending and shows dia_confirm only when status is
     * "true".
     */
    private void get_Job_Status(final String helper_id, final String time,
                                int _id, final int row_id, final String serviceid,
                                final String orderuser,
                                final String add_work,final String serv_type, final String Skill_Code
                                ) {
        try{
            Map<String, String> postParam = new HashMap<String, String>();
            postParam.put("P1", serviceid);
            volleyService.postj("index.php?ACTION=GETSERVICEBYSERVICEID_PENDING_UPDATEEXPIRE", postParam, null,
                    "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            String status = "";
                            String reason = "";
                            try {
                                status = response.getString("status");
                                reason = response.getString("reason");
                            } catch (Exception e) {

                            }
                            if (status.equals("true")) {
                                    dia_confirm(helper_id, time,
                                            _id, row_id, serviceid,
                                            orderuser,
                                            add_work,serv_type,Skill_Code).show();
                            } else {
                                // 3 types of error
                                String error_text = "";
                                // Only "expired" gets its own text. "CONFIRM" and any other or
                                // missing reason share one message.
                                if (reason.equals("expired")){
                                    error_text ="此訂單已過期。";
                                } else if (reason.equals("CONFIRM")){
                                    error_text ="此訂單已完成/更新。";
                                } else {
                                    error_text ="此訂單已完成/更新。";
                                }
                                cust_dialog(error_text, "", "");
                                DoRecRefresh();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            f.sb(getActivity(), "訂單無效", 2);
                            DoRecRefresh();
                        }
                    });
        }catch (Exception e){

        }
    }

    /**
     * This is the same pending check as get_Job_Status, but success goes on to
     * dl_link_service_w_progress and not to the confirm dialog.
     */
    private void get_Job_Status_Rec(final String Serv_ID, final String header_no, final String wage,
                                    final String bonus, final String time_display) {
        try{
            Map<String, String> postParam = new HashMap<String, String>();
            postParam.put("P1", Serv_ID);
            volleyService.postj("index.php?ACTION=GETSERVICEBYSERVICEID_PENDING_UPDATEEXPIRE", postParam, null,
                    "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            String status = "";
                            String reason = "";
                            try {
                                status = response.getString("status");
                                reason = response.getString("reason");
                            } catch (Exception e) {

                            }
                            if (status.equals("true")) {
                                dl_link_service_w_progress(Serv_ID, header_no, wage,
                                        bonus, time_display);
                            } else {
                                // 3 types of error
                                String error_text = "";
                                // The reason mapping matches get_Job_Status, so any change to the
                                // texts should be made in both places.
                                if (reason.equals("expired")){
                                    error_text ="此訂單已過期。";
                                } else if (reason.equals("CONFIRM")){
                                    error_text ="此訂單已完成/更新。";
                                } else {
                                    error_text ="此訂單已完成/更新。";
                                }
                                cust_dialog(error_text, "", "");
                                DoRecRefresh();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            f.sb(getActivity(), "訂單無效", 2);
                            DoRecRefresh();
                        }
                    });
        }catch (Exception e){

        }
    }


    ///////////4 add extra bonus dialog
    public Dialog dia_add_extra(final String orderuser, final String serviceid, int position,
                                final int row_id, final String helper_no, final String time, final View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(5, 0, 5, 0);
        // The number class without sign or decimal flags accepts whole digits only.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setLayoutParams(lp);

        alert.setTitle("增加額外賞金/舟車津貼")
                .setMessage("請輸入金額").setView(input)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Empty input leaves the existing label unchanged.
                        if (input.getText().toString().length() != 0) {
                            ((TextView)v.findViewById(R.id.btn_bonus)).setText("$" + input.getText().toString()+" 賞金/津貼");
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return alert.create();

    }


    // Sizes the list to its content; "group" is the group whose expansion is about to toggle,
    // "sub" is how many child heights to subtract
    private void setListViewHeight(ExpandableListView listView,
                                   int group, int sub) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        int totalItemHeight = 0;
        // getWidth is 0 before the list's first layout, so rows measured then are measured at zero
        // width.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();

            // This counts the children of groups that will be expanded after the toggle: expanded
            // groups other than group, plus group itself when it is collapsed now.
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(width, View.MeasureSpec.UNSPECIFIED);
                    // Only the last measured child height is kept, and sub times that value is
                    // subtracted below.
                    totalItemHeight = listItem.getMeasuredHeight();
                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }
        totalItemHeight = totalItemHeight * sub;
        // n groups have n - 1 dividers, so 4 groups with a divider of 2 add 6.
        int height = totalHeight - totalItemHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


}
