package hk.com.pelrivio.fastcare_user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import hk.com.pelrivio.fastcare_user.model.VolleyService;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment holding two expandable lists (lv_today, lv_confirm) and refreshed by pull-to-refresh.
 * Data is kept in parallel s_ and s2_ lists indexed by row, and list and elist are groups and
 * children paired by index.
 */
public class FragTabRec1_live extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String thisTAG = "TAG_FC_FragTabRec1_live";

    VolleyService volleyService;


    View v;
    Button btn_back;
    TextView tv_header_no;
    LinearLayout no_order;
    ExpandableListView lv_today, lv_confirm;
    private ProgressBar mProgress;
    private SimpleExpandableListAdapter adapter, adapter_c;
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    ArrayList<ArrayList<HashMap<String, String>>> elist = new ArrayList<ArrayList<HashMap<String, String>>>();
    ArrayList<HashMap<String, String>> listc = new ArrayList<HashMap<String, String>>();
    ArrayList<ArrayList<HashMap<String, String>>> elistc = new ArrayList<ArrayList<HashMap<String, String>>>();
    TextView confirm;
    /**
     * Only order_c has an explicit initializer, but order_n also starts at 0 as a field default.
     */
    int order_n, order_c = 0;
    SwipeRefreshLayout swipeRefreshLayout;
    ScrollView sv_order;
    RelativeLayout rr_sum;
    String price_view_detail;

    /**
     * Created with the fragment, so every later view uses the same instance.
     */
    F f = new F();

    int sum = 0;
    boolean ArgumentsRead = false;
    int updatetotal = 0;
    int Manpower_Total = 0;
    int Manpower_Remain = 0;
    int Seq = 0;
    String Ref_ID = "";
    String Helper_List_Serv_Type = "";
    /**
     * Refresh always leaves this false, whatever it held before.
     */
    boolean falseConfirm = false;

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
    ArrayList<Bitmap> s_maidicon = new ArrayList<Bitmap>();
    ArrayList<String> s_skillcode1 = new ArrayList<String>();
    ArrayList<String> s_skillcode2 = new ArrayList<String>();
    ArrayList<String> s_skillcode3 = new ArrayList<String>();
    ArrayList<String> s_skillcode4 = new ArrayList<String>();
    ArrayList<String> s_skillcode5 = new ArrayList<String>();
    ArrayList<String> s_skillcode6 = new ArrayList<String>();
    ArrayList<String> s_sid = new ArrayList<String>();
    ArrayList<String> s_service_days = new ArrayList<String>();
    ArrayList<String> s_matching_points = new ArrayList<String>();
    ArrayList<String> s_address_display = new ArrayList<String>();
    ArrayList<String> s_serv_type = new ArrayList<String>();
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
    ArrayList<String> s2_fixed_days = new ArrayList<String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment instance, not on every view creation.
        price_view_detail = getResources().getString(R.string.price_view_detail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created per view with the current context, so a recreated view gets a new instance.
        volleyService = new VolleyService(getContext());
        v = inflater.inflate(R.layout.frag_tab_rec1_live_w_progress_swipe, container, false);

        // Any failure here, including data having fewer than 3 entries, is swallowed so the view
        // still inflates.
        try {//Refresh device token
            String[] data = f.sys_getac(getActivity());
            InsertDeviceToken_TK(data[2]);
        } catch (Exception ex) {
        }

        mProgress = (ProgressBar) v.findViewById(R.id.pb_dl_big);
        // Hidden until a load shows it.
        mProgress.setVisibility(View.GONE);

        tv_header_no = (TextView) v.findViewById(R.id.tv_header_no);
        tv_header_no.setText("");
        tv_header_no.setVisibility(View.GONE);
        btn_back = (Button) v.findViewById(R.id.btn_back);
        // Hidden at start, but its click handler is wired so it can be shown later to reload.
        btn_back.setVisibility(View.GONE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Every s_ and s2_ list is replaced by a new empty list before the download,
                    // so nothing from an earlier load stays in them. Any other holder of the old
                    // lists keeps the old rows.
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
                    s_service_days = new ArrayList<String>();
                    s_matching_points = new ArrayList<String>();
                    s_address_display = new ArrayList<String>();
                    s_serv_type = new ArrayList<String>();
                    s2_address = new ArrayList<String>();
                    s2_address2 = new ArrayList<String>();
                    s2_time = new ArrayList<String>();
                    s2_wages = new ArrayList<String>();
                    s2_bonus = new ArrayList<String>();
                    s2_orderuser = new ArrayList<String>();
                    s2_serviceid = new ArrayList<String>();
                    s2_status = new ArrayList<String>();
                    s2_skillcode = new ArrayList<String>();
                    s2_extra_details = new ArrayList<String>();
                    s2_helper_no = new ArrayList<>();
                    s2_serv_type = new ArrayList<String>();
                    s2_fixed_days = new ArrayList<String>();
                    dl_rec_service_w_progress();
                } catch (Exception ex) {
                }
            }
        });
        // First load for this view. Any exception from the reset or the download is swallowed, so
        // a failed load leaves the empty layout in place.
        try {//load data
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
            s_service_days = new ArrayList<String>();
            s_matching_points = new ArrayList<String>();
            s_address_display = new ArrayList<String>();
            s_serv_type = new ArrayList<String>();
            s2_address = new ArrayList<String>();
            s2_address2 = new ArrayList<String>();
            s2_time = new ArrayList<String>();
            s2_wages = new ArrayList<String>();
            s2_bonus = new ArrayList<String>();
            s2_orderuser = new ArrayList<String>();
            s2_serviceid = new ArrayList<String>();
            s2_status = new ArrayList<String>();
            s2_skillcode = new ArrayList<String>();
            s2_extra_details = new ArrayList<String>();
            s2_helper_no = new ArrayList<>();
            s2_serv_type = new ArrayList<String>();
            s2_fixed_days = new ArrayList<String>();
            dl_rec_service_w_progress();
        } catch (Exception ex) {
        }

        //addSwipe
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        // The listener is attached only after the first load call has already started.
        swipeRefreshLayout.setOnRefreshListener(this);
        return v;
    }

    @Override
    public void onRefresh() {
        // Refresh always clears this flag.
        if (falseConfirm) {
            falseConfirm = false;
        }
        // Same reset-then-download sequence as the first load and the back button. Keep all three
        // in step when a list is added.
        try {//Refresh: reload data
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
            s_service_days = new ArrayList<String>();
            s_matching_points = new ArrayList<String>();
            s_address_display = new ArrayList<String>();
            s_serv_type = new ArrayList<String>();
            s2_address = new ArrayList<String>();
            s2_address2 = new ArrayList<String>();
            s2_time = new ArrayList<String>();
            s2_wages = new ArrayList<String>();
            s2_bonus = new ArrayList<String>();
            s2_orderuser = new ArrayList<String>();
            s2_serviceid = new ArrayList<String>();
            s2_status = new ArrayList<String>();
            s2_skillcode = new ArrayList<String>();
            s2_extra_details = new ArrayList<String>();
            s2_helper_no = new ArrayList<>();
            s2_serv_type = new ArrayList<String>();
            s2_fixed_days = new ArrayList<String>();
            dl_rec_service_w_progress();

        } catch (Exception ex) {
        }

        // Clears the swipe indicator as soon as the call returns, whether the load succeeded,
        // failed or threw.
        swipeRefreshLayout.setRefreshing(false);

    }

    //rebuild the groups and children of the expandable list
    public void updateHeaderListview() {
        // Only groups are cleared here. Children are appended to elist below.
        if (!list.isEmpty()) {
            list.clear();
        }
        // Rows are driven by s2_address. Every other s2_ list used here, and s_service_days, must
        // hold at least as many entries, or get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < s2_address.size(); i++) {
            HashMap<String, String> temp = new HashMap<String, String>();
            temp.put("address", s2_address.get(i));
            temp.put("address2", s2_address2.get(i));
            // Example: with 3 entries in s2_address, list gets 3 maps, and each map's time comes
            // from s2_time at the same index.
            temp.put("time", s2_time.get(i)); // service_time
            temp.put("wages", s2_wages.get(i));
            temp.put("bonus", s2_bonus.get(i));
            temp.put("orderuser", s2_orderuser.get(i));
            temp.put("serviceid", s2_serviceid.get(i));
            temp.put("status", s2_status.get(i));
            // The key "no_order" holds the skill code value.
            temp.put("no_order", s2_skillcode.get(i));
            temp.put("helper_no", s2_helper_no.get(i));
            temp.put("serv_type", s2_serv_type.get(i));
            temp.put("serv_type", s2_serv_type.get(i));
            // Taken from the s_ set, not the s2_ set, but indexed by the same s2 row.
            temp.put("service_days", s_service_days.get(i));

            list.add(temp); // 把資料存入列表中

            ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
            // Builds exactly one child per group, with the fixed label stored under "order".
            for (int j = 0; j < 1; j++) {
                HashMap<String, String> secondChildList = new HashMap<String, String>();
                secondChildList.put("order", "確認");
                childList.add(secondChildList);
            }
            // The child list for group i goes to the elist entry at that position, and the adapter
            // relies on that pairing.
            elist.add(childList);
        }
        // Notifies the adapter after both lists are rebuilt, so it reads the groups and children
        // in a consistent state.
        adapter.notifyDataSetChanged();
    }//updateHeaderListview

}
