/*
 * Lists the user's pending service orders and, for a chosen order, up to five candidate helpers
 * the user can confirm, cancel or reward with a bonus, using JSON requests through volleyService.
 * dl_rec_service_w_progress fills the s2_ lists, listview_function_Header maps them into list and
 * elist behind lv_today, and get_manbook_schedule rewrites each order's time label once its
 * schedule arrives. The show-helper button leads through get_Job_Status_Rec and
 * dl_link_service_w_progress to listview_function, which reuses list and lv_today for helper rows
 * while get_score, get_skill and get_helper_SID patch the s_ lists by helper id. Both list
 * families are parallel and index-aligned, and they are replaced with empty lists before each
 * reload.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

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

public class FragTabRec1_live extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Every request this fragment sends through volleyService carries this tag, and onStop passes
     * the same tag to removeQueue, so requests from the order mode, the helper mode and the
     * dialogs all share one handle.
     */
    public static final String thisTAG = "TAG_FC_FragTabRec1_live";

    /**
     * Created anew in each onCreateView with the fragment's context. Every server call in the
     * class goes through its postj method, either with a form map (JSON argument null) or with a
     * JSON body (map argument null).
     */
    VolleyService volleyService;


    /**
     * Root view inflated in onCreateView. The list builders look up their widgets through it on
     * every call, so they can only run after onCreateView; the adapter callbacks declare their own
     * local v, which hides this field inside them.
     */
    View v;
    Button btn_back;
    TextView tv_header_no;
    /**
     * Looked up and hidden by both list builders; nothing in this class shows it again.
     */
    LinearLayout no_order;
    /**
     * lv_today shows either pending orders or helpers, depending on which builder ran last.
     * lv_confirm is only toggled visible together with it, except in confirm_list, which gives it
     * its own adapter.
     */
    ExpandableListView lv_today, lv_confirm;
    private ProgressBar mProgress;
    /**
     * adapter is rebuilt by listview_function and listview_function_Header, both over the shared
     * list and elist; update_helper_list and updateHeaderListview notify whichever one was set
     * last. adapter_c belongs to confirm_list alone.
     */
    private SimpleExpandableListAdapter adapter, adapter_c;
    /**
     * Group rows for lv_today in both modes. Each rebuild clears and refills it from the s_ or s2_
     * lists, and every click handler reads it by groupPosition when tapped, so the map at an index
     * must describe the row drawn at that index.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Holds one single-entry child list per group, added next to each group row as the rows are
     * built; the child only carries the "order" text.
     */
    ArrayList<ArrayList<HashMap<String, String>>> elist = new ArrayList<ArrayList<HashMap<String, String>>>();
    /**
     * Group and child rows for lv_confirm, appended one position at a time by confirm_list.
     */
    ArrayList<HashMap<String, String>> listc = new ArrayList<HashMap<String, String>>();
    ArrayList<ArrayList<HashMap<String, String>>> elistc = new ArrayList<ArrayList<HashMap<String, String>>>();
    TextView confirm;
    /**
     * order_n is set to the row count by each builder; dia_confirm and dia_cancel lower it by one
     * and raise order_c by one when they remove a row locally.
     */
    int order_n, order_c = 0;
    SwipeRefreshLayout swipeRefreshLayout;
    ScrollView sv_order;
    RelativeLayout rr_sum;
    /**
     * Fallback wage label, read once in onCreate and used whenever Total_Wage is empty, "null" or
     * "0".
     */
    String price_view_detail;

    F f = new F();

    int sum = 0;
    /**
     * False until listview_function_Header finds the pending order named by the "var1" argument.
     * It is set only on a match, so each reload retries the lookup until one succeeds, and after
     * that the order is never opened automatically again.
     */
    boolean ArgumentsRead = false;
    /**
     * Bonus total of the order-mode extra dialog: the per-day amount times the order's day count,
     * recomputed on every text change. The submit button sends it only when it is not 0.
     */
    int updatetotal = 0;
    /**
     * Manpower_Total and Manpower_Remain are taken from the first helper row in
     * dl_link_service_w_progress. dia_confirm uses them twice: to set the multi-helper flag for
     * the push and to choose between copy_Service and maidJobComfirm.
     */
    int Manpower_Total = 0;
    int Manpower_Remain = 0;
    /**
     * Seq and Ref_ID are read together with the manpower fields; for an order needing more than
     * one person, Ref_ID replaces the service id in the helper-mode summary.
     */
    int Seq = 0;
    String Ref_ID = "";
    /**
     * Set to the tapped order's serv_type just before its helper list is requested.
     */
    String Helper_List_Serv_Type = "";
    /**
     * Set by DoRecRefresh and cleared by onRefresh. While it is true, dl_rec_service_w_progress,
     * get_manbook_schedule and the show-helper button skip their progress messages, so reloads
     * after a failure or a cancel run quietly.
     */
    boolean falseConfirm = false;

    /**
     * Helper-mode parallel lists: entry i of each describes helper row i.
     * dl_link_service_w_progress appends exactly one entry to each per helper, and
     * listview_function and update_helper_list read index i from every list, so a list that is one
     * entry short makes the row build throw.
     */
    ArrayList<String> s_address = new ArrayList<String>();
    ArrayList<String> s_helper_id = new ArrayList<String>();
    ArrayList<String> s_time = new ArrayList<String>();
    ArrayList<String> s_wages = new ArrayList<String>();
    ArrayList<String> s_bonus = new ArrayList<String>();
    ArrayList<String> s_orderuser = new ArrayList<String>();
    ArrayList<String> s_serviceid = new ArrayList<String>();
    ArrayList<String> s_status = new ArrayList<String>();
    ArrayList<String> s_skillcode = new ArrayList<String>();
    ArrayList<String> s_extra_details = new ArrayList<String>();
    ArrayList<String> s_score = new ArrayList<String>();
    /**
     * Holds a rounded bitmap per helper, or null when the picture is empty or fails to decode,
     * which keeps it aligned with the other s_ lists.
     */
    ArrayList<Bitmap> s_maidicon = new ArrayList<Bitmap>();
    /**
     * The six skill flags start as "" for each helper and are set to "1" by get_skill when the
     * helper has skill codes 0001 to 0006; getGroupView shows the matching icon only for "1".
     */
    ArrayList<String> s_skillcode1 = new ArrayList<String>();
    ArrayList<String> s_skillcode2 = new ArrayList<String>();
    ArrayList<String> s_skillcode3 = new ArrayList<String>();
    ArrayList<String> s_skillcode4 = new ArrayList<String>();
    ArrayList<String> s_skillcode5 = new ArrayList<String>();
    ArrayList<String> s_skillcode6 = new ArrayList<String>();
    /**
     * Starts as "" per helper and is overwritten by get_helper_SID with a fixed prefix plus the
     * server's value.
     */
    ArrayList<String> s_sid = new ArrayList<String>();
    /**
     * Despite its prefix this list goes with the s2_ rows: one day count per pending order, "1"
     * when loaded, replaced by get_manbook_schedule with the number of schedule entries, and read
     * back as "service_days" by the order rows and the bonus dialog.
     */
    ArrayList<String> s_service_days = new ArrayList<String>();
    ArrayList<String> s_matching_points = new ArrayList<String>();
    ArrayList<String> s_address_display = new ArrayList<String>();
    ArrayList<String> s_serv_type = new ArrayList<String>();
    /**
     * Order-mode parallel lists, one entry per PENDING service from dl_rec_service_w_progress.
     * s2_address2 holds the workplace value, s2_helper_no is always "" and s2_fixed_days holds a
     * fixed placeholder when the server sends an empty Fixed_Days.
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
    ArrayList<String> s2_fixed_days = new ArrayList<String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved once when the fragment is created, so responses that arrive later can build
        // wage labels without reading resources each time.
        price_view_detail = getResources().getString(R.string.price_view_detail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fresh VolleyService per view creation; onStop removes requests by thisTAG rather than
        // discarding this object.
        volleyService = new VolleyService(getContext());
        // Inflated without attaching to container; the fragment framework attaches the returned
        // view.
        v = inflater.inflate(R.layout.frag_tab_rec1_live_w_progress_swipe, container, false);

        // Sends element 2 of the array from f.sys_getac, the same element other requests send as
        // the user token, together with this device's Firebase token. Any exception is swallowed
        // so the view is still built.
        try {//Refresh device token
            String[] data = f.sys_getac(getActivity());
            InsertDeviceToken_TK(data[2]);
        } catch (Exception ex) {
        }

        // The progress bar stays hidden until dl_rec_service_w_progress shows it.
        mProgress = (ProgressBar) v.findViewById(R.id.pb_dl_big);
        mProgress.setVisibility(View.GONE);

        // Order mode starts with the helper header and back button hidden; listview_function shows
        // them and listview_function_Header hides them again.
        tv_header_no = (TextView) v.findViewById(R.id.tv_header_no);
        tv_header_no.setText("");
        tv_header_no.setVisibility(View.GONE);
        btn_back = (Button) v.findViewById(R.id.btn_back);
        btn_back.setVisibility(View.GONE);
        // Back leaves helper mode. Every parallel list, s_service_days included, is replaced with
        // an empty one before dl_rec_service_w_progress reloads the orders, because that reload
        // only appends and would otherwise add each order a second time.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    s_address = new ArrayList<String>();
                    s_helper_id = new ArrayList<String>();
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
        // Initial load, with the same reset so the first response appends to empty lists.
        try {//load data
            s_address = new ArrayList<String>();
            s_helper_id = new ArrayList<String>();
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
        // The fragment itself receives the pull gesture through onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        return v;
    }

    @Override
    public void onRefresh() {
        // Clearing falseConfirm makes a manual pull show the progress messages that DoRecRefresh
        // had suppressed.
        if (falseConfirm) {
            falseConfirm = false;
        }
        // Same reset and reload as the back button, so a pull in helper mode also returns the
        // screen to the order list.
        try {//Refresh: reload data
            s_address = new ArrayList<String>();
            s_helper_id = new ArrayList<String>();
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

        // The swipe spinner stops right after the request starts. The request is asynchronous, so
        // the mProgress bar that dl_rec_service_w_progress showed is what remains visible until
        // the response.
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes the shared tag, so one call covers every request this fragment started.
        volleyService.removeQueue(thisTAG);
    }

	/**
	 * Switches lv_today to helper mode after dl_link_service_w_progress has filled the s_ lists:
	 * shows the summary header, picks that header's skill blocks, builds one group per helper and
	 * attaches a new adapter. time is the summary text, skill_set the first helper's Skill1_Code
	 * and timeDisplay the order's time label, which the cancel and confirm handlers pass on. An
	 * exception here reaches the caller's catch, which shows noHelper.
	 */
	public void listview_function(String time, String skill_set, String extra, final String timeDisplay) {

		// The summary block is shown only in helper mode; listview_function_Header hides it.
		rr_sum = (RelativeLayout) v.findViewById(R.id.rr_sum);
		rr_sum.setVisibility(View.VISIBLE);

		tv_header_no.setText(time);
		tv_header_no.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);

		lv_confirm = (ExpandableListView) v.findViewById(R.id.lv_confirm);
		lv_today = (ExpandableListView) v.findViewById(R.id.lv_today);

		// Number of helper rows; dia_confirm and dia_cancel lower it when they remove one.
		order_n = s_address.size();

		sv_order = (ScrollView) v.findViewById(R.id.Scroll);

		LinearLayout ll_skillset1 = (LinearLayout) v
				.findViewById(R.id.ll_skillset1);
		LinearLayout ll_skillset2 = (LinearLayout) v
				.findViewById(R.id.ll_skillset2);
		LinearLayout ll_skillset3 = (LinearLayout) v
				.findViewById(R.id.ll_skillset3);
		LinearLayout ll_skillset4 = (LinearLayout) v
				.findViewById(R.id.ll_skillset4);
		LinearLayout ll_skillset5 = (LinearLayout) v
				.findViewById(R.id.ll_skillset5);
		LinearLayout ll_skillset6 = (LinearLayout) v
				.findViewById(R.id.ll_skillset6);

		// skill_set is a code such as "0004"; parseInt turns it into 4, which shows only
		// ll_skillset4. Codes 7 to 10 show two or three blocks, and any other number shows blocks
		// 1, 2 and 5. An empty code, which the caller passes when the helper array is empty,
		// throws here and leads to noHelper.
		int skill_int = Integer.parseInt(skill_set);
		if (skill_int == 1) {
			ll_skillset1.setVisibility(View.VISIBLE);
			ll_skillset2.setVisibility(View.GONE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.GONE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 2) {
			ll_skillset1.setVisibility(View.GONE);
			ll_skillset2.setVisibility(View.VISIBLE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.GONE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 3) {
			ll_skillset1.setVisibility(View.GONE);
			ll_skillset2.setVisibility(View.GONE);
			ll_skillset3.setVisibility(View.VISIBLE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.GONE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 4) {
			ll_skillset1.setVisibility(View.GONE);
			ll_skillset2.setVisibility(View.GONE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.VISIBLE);
			ll_skillset5.setVisibility(View.GONE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 5) {
			ll_skillset1.setVisibility(View.GONE);
			ll_skillset2.setVisibility(View.GONE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.VISIBLE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 6) {
			ll_skillset1.setVisibility(View.GONE);
			ll_skillset2.setVisibility(View.GONE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.GONE);
			ll_skillset6.setVisibility(View.VISIBLE);
		} else if (skill_int == 7) {
			ll_skillset1.setVisibility(View.VISIBLE);
			ll_skillset2.setVisibility(View.VISIBLE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.VISIBLE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 8) {
			ll_skillset1.setVisibility(View.VISIBLE);
			ll_skillset2.setVisibility(View.VISIBLE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.GONE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 9) {
			ll_skillset1.setVisibility(View.VISIBLE);
			ll_skillset2.setVisibility(View.GONE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.VISIBLE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 10) {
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

		// list also backs the order rows, so it is emptied before the helper rows are added.
		if (!list.isEmpty()) {
			list.clear();
		}
		// One group per helper, read at the same index from every s_ list.
		for (int i = 0; i < s_address.size(); i++) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("address", s_address.get(i));
			// "address2" carries the helper id, not an address; the row, cancel and complete
			// handlers read it back as the helper to act on.
			m.put("address2", s_helper_id.get(i));
			m.put("address_display", s_address_display.get(i));
			m.put("time", s_time.get(i));
			m.put("wages", s_wages.get(i));
			m.put("bonus", s_bonus.get(i));
			m.put("orderuser", s_orderuser.get(i));
			m.put("serviceid", s_serviceid.get(i));
			m.put("status", s_status.get(i));
			// Both "no_order" and "Order_Skill" hold the Skill1_Code: the cancel and complete
			// handlers parse "no_order" as an int, while the complete handler compares
			// "Order_Skill" with "0004".
			m.put("no_order", s_skillcode.get(i));
			m.put("score", s_score.get(i));
			m.put("skill1", s_skillcode1.get(i));
			m.put("skill2", s_skillcode2.get(i));
			m.put("skill3", s_skillcode3.get(i));
			m.put("skill4", s_skillcode4.get(i));
			m.put("skill5", s_skillcode5.get(i));
			m.put("skill6", s_skillcode6.get(i));
			m.put("matching_points", s_matching_points.get(i));
			m.put("Serv_Type", s_serv_type.get(i));
			m.put("Order_Skill", s_skillcode.get(i));
			list.add(m);

			// Each group gets exactly one child; the loop body runs once.
			ArrayList<HashMap<String, String>> plist = new ArrayList<HashMap<String, String>>();
			for (int j = 0; j < 1; j++) {
				HashMap<String, String> m2 = new HashMap<String, String>();
				m2.put("order", "確認");
				plist.add(m2);
			}
			elist.add(plist);
		}

		final TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
		TextView tv_order = (TextView) v.findViewById(R.id.tv_order);

		// Both lists are hidden when the order has no helper rows.
		if (order_n > 0) {
			lv_confirm.setVisibility(View.VISIBLE);
			lv_today.setVisibility(View.VISIBLE);
		} else {
			lv_confirm.setVisibility(View.GONE);
			lv_today.setVisibility(View.GONE);
		}

		// Binds the group keys to text views of the pending-extra row layout; the child layout
		// shows only the "order" text.
		adapter = new SimpleExpandableListAdapter(getActivity(), list,
				R.layout.list_order_pending_extra, new String[] { "address",
						"address2", "time", "wages", "bonus", "timestamp",
						"orderuser", "serviceid", "status" }, new int[] {
						R.id.tv_address, R.id.tv_address2, R.id.tv_time,
						R.id.btn_price, R.id.btn_bonus, R.id.tv_timestamp,
						R.id.tv_orderuser, R.id.tv_serviceid, R.id.tv_status },
				elist, R.layout.list_expand, new String[] { "order" },
				new int[] { R.id.tv_confirm }) {

			// Child views get a click listener with an empty body.
			public View getChildView(final int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				View v = super.getChildView(groupPosition, childPosition,
						isLastChild, convertView, parent);

				TextView tv_order = (TextView) v.findViewById(R.id.tv_confirm);
				tv_order.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				return v;
			}

			// Adjusts each helper row after the base adapter has bound its text: skill icons, the
			// favourite mark, the picture, the stars and the button handlers. The handlers read
			// list by the captured groupPosition at tap time, not at bind time.
			public View getGroupView(final int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				final View v = super.getGroupView(groupPosition, isExpanded,
						convertView, parent);

				TextView timestamp = (TextView) v
						.findViewById(R.id.tv_timestamp);
				TextView bonus = (TextView) v.findViewById(R.id.btn_bonus);

				LinearLayout iv_skill1 = (LinearLayout) v
						.findViewById(R.id.ll_skillset1);
				LinearLayout iv_skill2 = (LinearLayout) v
						.findViewById(R.id.ll_skillset2);
				LinearLayout iv_skill3 = (LinearLayout) v
						.findViewById(R.id.ll_skillset3);
				LinearLayout iv_skill4 = (LinearLayout) v
						.findViewById(R.id.ll_skillset4);
				LinearLayout iv_skill5 = (LinearLayout) v
						.findViewById(R.id.ll_skillset5);
				LinearLayout iv_skill6 = (LinearLayout) v
						.findViewById(R.id.ll_skillset6);

				// The timestamp field is hidden in every helper row.
				timestamp.setVisibility(View.GONE);

				// Row views can be recycled through convertView, so every icon is hidden first;
				// otherwise an icon shown for one helper would stay visible on the next helper
				// drawn in the same view.
				iv_skill1.setVisibility(View.GONE);
				iv_skill2.setVisibility(View.GONE);
				iv_skill3.setVisibility(View.GONE);
				iv_skill4.setVisibility(View.GONE);
				iv_skill5.setVisibility(View.GONE);
				iv_skill6.setVisibility(View.GONE);

				// The flags stay "" until get_skill's response sets "1" and update_helper_list
				// rebuilds list, so the icons appear only after that lookup has returned.
				if (list.get(groupPosition).get("skill1").equals("1")) {
					iv_skill1.setVisibility(View.VISIBLE);
				}

				if (list.get(groupPosition).get("skill2").equals("1")) {
					iv_skill2.setVisibility(View.VISIBLE);
				}

				if (list.get(groupPosition).get("skill3").equals("1")) {
					iv_skill3.setVisibility(View.VISIBLE);
				}

				if (list.get(groupPosition).get("skill4").equals("1")) {
					iv_skill4.setVisibility(View.VISIBLE);
				}

				if (list.get(groupPosition).get("skill5").equals("1")) {
					iv_skill5.setVisibility(View.VISIBLE);
				}

				if (list.get(groupPosition).get("skill6").equals("1")) {
					iv_skill6.setVisibility(View.VISIBLE);
				}

				// A matching_points value above 10000 shows iv_fav: "12000" shows it, "10000"
				// hides it. A missing or non-numeric value fails to parse and also hides it;
				// INVISIBLE keeps the icon's space so the rows line up.
				ImageView iv_fav = (ImageView) v.findViewById(R.id.iv_fav);
				try {
					Log.w("point", list.get(groupPosition).get("matching_points"));
					int point = Integer.parseInt(list.get(groupPosition).get(
							"matching_points"));
					if (point > 10000) {
						Log.w("point", "Vis");
						iv_fav.setVisibility(View.VISIBLE);
					} else {
						Log.w("point", "InVis");
						iv_fav.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					Log.w("pointErr", e.toString());
					Log.w("point", "InVis_Err");
					iv_fav.setVisibility(View.INVISIBLE);
				}
				ImageView maid_img = (ImageView) v
						.findViewById(R.id.iv_maid_icon);

				// The bitmap at this index may be null when the helper had no picture; an index
				// outside s_maidicon is caught and the row keeps the image its view already had.
				try {
					maid_img.setImageBitmap(s_maidicon.get(groupPosition));
				} catch (Exception e) {
				}

				LinearLayout ll_rating = (LinearLayout) v
						.findViewById(R.id.ll_rating);
				ImageButton ib1 = (ImageButton) v.findViewById(R.id.ib1);
				ImageButton ib2 = (ImageButton) v.findViewById(R.id.ib2);
				ImageButton ib3 = (ImageButton) v.findViewById(R.id.ib3);
				ImageButton ib4 = (ImageButton) v.findViewById(R.id.ib4);
				ImageButton ib5 = (ImageButton) v.findViewById(R.id.ib5);

				TextView tv_score_text = (TextView) v
						.findViewById(R.id.tv_score_text);
				// The score text comes from list; the following block replaces the "0" that
				// dl_link_service_w_progress stores for a missing score with 3.
				tv_score_text.setText(list.get(groupPosition).get("score")
						+ "分");
				String Score_temp = list.get(groupPosition).get("score");

				try {
					// A null score throws on equals and the catch applies the same default of 3.
					// An empty score written by get_score passes the check and then fails to parse
					// below, so the stars use 3.
					if (Score_temp.equals("0") || Score_temp == null) {
						Score_temp = "3";
						tv_score_text.setText("3分");
					}
				} catch (Exception e) {
					Score_temp = "3";
					tv_score_text.setText("3分");
				}

				double Score;
				try {
					Score = Double.parseDouble(Score_temp);
				} catch (Exception e) {
					Score = 3;
				}

				// Each whole point gives one icon_star, a remaining half point gives icon_star_h
				// and the rest are icon_star_g. For 3.7 that is ib1 to ib3 icon_star, ib4
				// icon_star_h and ib5 icon_star_g. Exactly 5 fills all five with icon_star; a
				// negative score or one above 5 falls to the last branch with all five
				// icon_star_g.
				if (Score >= 0 && Score < 0.5) {
					ib1.setBackgroundResource(R.drawable.icon_star_g);
					ib2.setBackgroundResource(R.drawable.icon_star_g);
					ib3.setBackgroundResource(R.drawable.icon_star_g);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 0.5 && Score < 1) {
					ib1.setBackgroundResource(R.drawable.icon_star_h);
					ib2.setBackgroundResource(R.drawable.icon_star_g);
					ib3.setBackgroundResource(R.drawable.icon_star_g);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 1 && Score < 1.5) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star_g);
					ib3.setBackgroundResource(R.drawable.icon_star_g);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 1.5 && Score < 2) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star_h);
					ib3.setBackgroundResource(R.drawable.icon_star_g);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 2 && Score < 2.5) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star);
					ib3.setBackgroundResource(R.drawable.icon_star_g);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 2.5 && Score < 3) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star);
					ib3.setBackgroundResource(R.drawable.icon_star_h);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 3 && Score < 3.5) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star);
					ib3.setBackgroundResource(R.drawable.icon_star);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 3.5 && Score < 4) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star);
					ib3.setBackgroundResource(R.drawable.icon_star);
					ib4.setBackgroundResource(R.drawable.icon_star_h);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 4 && Score < 4.5) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star);
					ib3.setBackgroundResource(R.drawable.icon_star);
					ib4.setBackgroundResource(R.drawable.icon_star);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 4.5 && Score < 5) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star);
					ib3.setBackgroundResource(R.drawable.icon_star);
					ib4.setBackgroundResource(R.drawable.icon_star);
					ib5.setBackgroundResource(R.drawable.icon_star_h);
				}
				else if (Score== 5) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star);
					ib3.setBackgroundResource(R.drawable.icon_star);
					ib4.setBackgroundResource(R.drawable.icon_star);
					ib5.setBackgroundResource(R.drawable.icon_star);
				} else {
					ib1.setBackgroundResource(R.drawable.icon_star_g);
					ib2.setBackgroundResource(R.drawable.icon_star_g);
					ib3.setBackgroundResource(R.drawable.icon_star_g);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				// The pending badge is used only by order rows, so it is hidden here.
				TextView confirm = (TextView) v.findViewById(R.id.tv_pending);
				confirm.setVisibility(View.GONE);

				ImageView green_dot = (ImageView) v
						.findViewById(R.id.img_shadow);
				ImageView blue = (ImageView) v.findViewById(R.id.img_shadow2);

				// isExpanded comes from the list. The group click listener set below consumes
				// taps, so a group does not expand from a tap.
				if (isExpanded) {
					green_dot.setVisibility(View.VISIBLE);
					blue.setVisibility(View.VISIBLE);
				} else {
					green_dot.setVisibility(View.GONE);
					blue.setVisibility(View.GONE);
				}

				RelativeLayout rl_container = (RelativeLayout) v
						.findViewById(R.id.rl_container);
				// Tapping the row body opens the skill and certificate dialog for this row's
				// helper id.
				rl_container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						get_skill_n_cert_to_dia(list.get(groupPosition).get(
								"address2"));
					}
				});

				ImageView btn_cancel = (ImageView) v
						.findViewById(R.id.btn_cancel);
				// Cancelling asks twice: this dialog first, then the one built by dia_cancel.
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage("要取消服務？")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

												// no_order is parsed from the Skill1_Code;
												// dia_cancel then removes this row locally and sends
												// the cancel for the row's service id.
												dia_cancel(
														list.get(groupPosition)
																.get("address2"),
														timeDisplay,
														Integer.parseInt(list
																.get(groupPosition)
																.get("no_order")),
														groupPosition,
														list.get(groupPosition)
																.get("serviceid"))
														.show();
												dialog.dismiss();
											}
										})
								.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
						builder.create().show();
					}

				});

				TextView btn_complete = (TextView) v
						.findViewById(R.id.tv_complete);
				// Starts the confirm chain for this helper: get_Helper_Status checks the helper,
				// get_Job_Status checks the order, and only then does dia_confirm ask the user.
				btn_complete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.w("clicked ", groupPosition + " "
								+ list.get(groupPosition).get("no_order"));
						String Serv_Type_n_code = "";
						try {
							Log.w("Serv_Type_n_code", list.get(groupPosition)
									.get("Order_Skill"));
							String temp = list.get(groupPosition).get(
									"Order_Skill");
							// Serv_Type_n_code becomes "4" only for skill code "0004";
							// maidJobComfirm and copy_Service compare it with "4", together with
							// Serv_Type "MANBOOK", to show cust_dialog_Skill_4_Dialog instead of
							// the plain completion. A missing value leaves it "".
							if (temp.equals("0004")) {
								Serv_Type_n_code = "4";
							} else {
								Serv_Type_n_code = "";
							}
						} catch (Exception e) {
							Log.w("Serv_Type_n_code", "error: " + e.toString());
							Serv_Type_n_code = "";
						}
						// The skill code parsed as an int, e.g. "0004" gives 4, carried through
						// the chain as _id.
						int order_id = Integer.parseInt(list.get(groupPosition)
								.get("no_order"));
						get_Helper_Status(list.get(groupPosition).get(
								"address2"), timeDisplay, order_id,
								groupPosition, list.get(groupPosition).get(
										"serviceid"), list.get(groupPosition)
										.get("orderuser"), list.get(
										groupPosition).get("address_display"),
								list.get(groupPosition).get("Serv_Type"),
								Serv_Type_n_code);

					}
				});

				ImageView btn_extra = (ImageView) v
						.findViewById(R.id.btn_extra);
				// The extra-bonus dialog of helper rows: a phone-type input whose confirm shows
				// the amount on this row and sends it with the row's service id.
				btn_extra.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clicked) {

						AlertDialog.Builder alert = new AlertDialog.Builder(
								getActivity());
						final EditText edittext = new EditText(getActivity());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						params.setMargins(5, 0, 5, 0);
						edittext.setInputType(InputType.TYPE_CLASS_PHONE);
						edittext.setLayoutParams(params);

						alert.setTitle("增加額外賞金/舟車津貼");
						alert.setMessage("請輸入金額");
						alert.setView(edittext);
						alert.setPositiveButton("確認",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// An empty amount closes the dialog without any change. v
										// here is the final group view of this row, so the bonus
										// label changed is the one on the row that was tapped.
										if (edittext.getText().toString().length() != 0) {

											TextView tv_btn_bonus = (TextView) v
													.findViewById(R.id.btn_bonus);
											tv_btn_bonus.setText("$"
													+ edittext.getText()
															.toString()
													+ " 賞金/津貼");

											// The bonus text on the row is updated before
											// Submit_Extra is called. If the server refuses the
											// amount, Submit_Extra reports it and reloads the list.
											Submit_Extra(
													getActivity(),
													list
															.get(groupPosition)
															.get("serviceid"),
													edittext.getText()
															.toString());
											f.sb(
													getActivity(), "已增加額外賞金/舟車津貼",
													2);
										}

										dialog.dismiss();
									}
								});

						alert.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Canceled.
										dialog.dismiss();
									}
								});

						alert.create().show();

					}

				});

				// The SID text is "" until get_helper_SID's response fills s_sid; an index outside
				// s_sid is only logged.
				try {
					TextView tv_sid = (TextView) v.findViewById(R.id.tv_sid);
					tv_sid.setText(s_sid.get(groupPosition));
				} catch (Exception e) {
					Log.w("SIDErr", e.toString());
				}

				return v;
			}
		};
		adapter.notifyDataSetChanged();

		lv_today.setAdapter(adapter);
		// Group taps are consumed so they never toggle the group; the height is recomputed with
		// the tapped group treated as the one toggling and sub 0.
		lv_today.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				setListViewHeight(parent, groupPosition,0);
				Log.w("tv_today_clicked",
						String.valueOf(groupPosition) + String.valueOf(id));
				return true;
			}
		});
		confirm = (TextView) v.findViewById(R.id.tv_confirm);
		confirm.setVisibility(View.GONE);
		no_order = (LinearLayout) v.findViewById(R.id.tv_no_order);
		no_order.setVisibility(View.GONE);
		// Sets lv_today's height from its measured rows, with no group assumed to toggle.
		setListViewHeight(lv_today, -1,0);

		// Score, skill and SID lookups are started once for each helper id, and only after the
		// adapter is attached.
		for (int i = 0; i < s_helper_id.size(); i++) {
			get_score(s_helper_id.get(i));
		}

		for (int i = 0; i < s_helper_id.size(); i++) {
			get_skill(s_helper_id.get(i));
		}

		for (int i = 0; i < s_helper_id.size(); i++) {
			get_helper_SID(s_helper_id.get(i));
		}

		// Rebuilds list from the s_ lists once more and notifies the adapter; each lookup response
		// calls it again as its data lands.
		update_helper_list();

	}

///////////1 pending to confirm list
    public void confirm_list(int position) {
        Log.w("FragTabNow", Integer.toString(position));
        if (position != -1) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("address", s_address.get(position));
            map.put("address2", s_helper_id.get(position));
            map.put("time", s_time.get(position));
            map.put("wages", s_wages.get(position));
            map.put("bonus", s_bonus.get(position));
            map.put("no_confirm", String.valueOf(position));
            map.put("no_confirm", String.valueOf(position));
            map.put("no_confirm", String.valueOf(position));
            map.put("no_confirm", String.valueOf(position));
            listc.add(map);


            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

            for (int j = 0; j < 1; j++) {
                HashMap<String, String> map1 = new HashMap<>();
                // The child label ends with j and position; with one child per group, position 3
                // ends it in "03".
                map1.put("order", "取消\n確認" + j + position);
                list.add(map1);
            }
            elistc.add(list);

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
                    // no_confirm is the position stored for this group. Position 2, for example,
                    // hides the bonus and shows only ll_skillset2; positions 0, 1 and 6 show only
                    // ll_skillset1, positions 3 and 5 only ll_skillset3, and other positions leave
                    // the three blocks as inflated.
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
            // Each call replaces the adapter, so listc and elistc must already hold every group
            // added so far.
            lv_confirm.setAdapter(adapter_c);
            lv_confirm.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // groups of the confirm list do not expand on click
                    return true;
                }
            });


        }
        // Also runs for -1, so the height follows whatever adapter lv_confirm has.
        setListViewHeight(lv_confirm, -1, 0);
    }
    /**
     * Builds the final confirmation for choosing helper_id on service serviceid. On confirm it
     * notifies the helper, removes row row_id from lv_today, empties the parallel lists and then
     * asks the server to confirm, through copy_Service when the order still needs more than one
     * person and maidJobComfirm otherwise.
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
                            // This runs before the lists are replaced below because it reads
                            // s_address at row_id. The flag is true when more than one person is
                            // needed and more than one is already matched: total 3 with 1
                            // remaining gives 2 matched and true, total 3 with 3 remaining gives
                            // false. helper_id fills get_FB_Token's orderuser slot, so the tokens
                            // looked up are the helper's.
                            get_FB_Token(s_address.get(row_id), "JobConfirm", helper_id, serviceid, time, add_work, true);
                        } else {
                            get_FB_Token(s_address.get(row_id), "JobConfirm", helper_id, serviceid, time, add_work, false);
                        }
                        // Keeps the counters in step with the row removed just below.
                        order_n = order_n - 1;
                        order_c = order_c + 1;
                        // The scroll view returns to the top, the group is collapsed and its row
                        // removed from list before the height is recomputed with sub 1, which
                        // subtracts one measured child height from the total.
                        sv_order.scrollTo(sv_order.getScrollX(), 0);
                        lv_today.collapseGroup(row_id);
                        list.remove(row_id);
                        adapter.notifyDataSetChanged();
                        setListViewHeight(lv_today, row_id, 1);
                        // Reset the cached lists
                        try {
                            s_address = new ArrayList<>();
                            s_helper_id = new ArrayList<>();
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

                            // copy_Service runs when more than one person is needed and more than
                            // one is still missing, e.g. total 3 with 2 remaining; total 3 with 1
                            // remaining, or any single-person order, goes to maidJobComfirm with
                            // active false. copy_Service receives helper_id in its Ref_ID
                            // parameter.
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
     * First step of the confirm chain: asks the server about helper_id on serviceid and goes on to
     * get_Job_Status only when status is "true" and job_status is "ACCEPT". Every other answer,
     * and a network error, shows a message and reloads the orders through DoRecRefresh. The
     * remaining parameters are carried through unchanged to dia_confirm.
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
                    thisTAG, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            String status = "";
                            String job_status ="";
                            try {
                                // A missing status throws before job_status is read; both stay "",
                                // so the response is treated as a refusal.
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
                                    // A helper whose job_status is anything but "ACCEPT" gets the
                                    // same message as a failed status, and the reload returns the
                                    // screen to order mode.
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

                            // A network error also reloads, so the helper rows are not left in
                            // place.
                            f.sb(getActivity(), "訂單無效", 2);
                            DoRecRefresh();
                        }
                    });
        }catch (Exception e){

        }
    }

    /**
     * Second step of the confirm chain: checks that serviceid is still pending. "true" opens
     * dia_confirm with the carried values; otherwise the reason chooses the message and the orders
     * reload.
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
                    thisTAG, new Response.Listener<JSONObject>() {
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
                                // Only "expired" has its own text; "CONFIRM", any other reason and
                                // a missing reason (left as "") share the same one.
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
     * The same pending check as get_Job_Status, run before a helper list opens: "true" goes on to
     * dl_link_service_w_progress with the order's values and time_display, anything else shows the
     * matching message and reloads the orders.
     */
    private void get_Job_Status_Rec(final String Serv_ID, final String header_no, final String wage,
                                    final String bonus, final String time_display) {
        try{
            Map<String, String> postParam = new HashMap<String, String>();
            postParam.put("P1", Serv_ID);
            volleyService.postj("index.php?ACTION=GETSERVICEBYSERVICEID_PENDING_UPDATEEXPIRE", postParam, null,
                    thisTAG, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            String status = "";
                            String reason = "";
                            try {
                                status = response.getString("status");
                                reason = response.getString("reason");
                            } catch (Exception e) {

                            }
                            // Only a confirmed pending order loads its helpers; header_no, wage
                            // and bonus are handed on unchanged.
                            if (status.equals("true")) {
                                dl_link_service_w_progress(Serv_ID, header_no, wage,
                                        bonus, time_display);
                            } else {
                                // 3 types of error
                                String error_text = "";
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
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setLayoutParams(lp);

        alert.setTitle("增加額外賞金/舟車津貼")
                .setMessage("請輸入金額").setView(input)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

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
        // The list must already have an adapter. Heights are summed by building a fresh group view
        // for each position (convertView null) and measuring it at the list's current width with
        // an unspecified height.
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        int totalItemHeight = 0;
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();

            // A group's children count when the group will be expanded after the toggle: expanded
            // and not the toggled group, or collapsed and the toggled group. With group -1 only
            // groups already expanded count; with group 2 collapsed and passed in, its children
            // are added as if it had opened.
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(width, View.MeasureSpec.UNSPECIFIED);
                    // Keeps only the last child height measured, so sub 1 subtracts one child row;
                    // when no child was measured it stays 0 and nothing is subtracted.
                    totalItemHeight = listItem.getMeasuredHeight();
                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }
        totalItemHeight = totalItemHeight * sub;
        // One divider between each pair of groups: 4 groups with a 2-pixel divider add 6 pixels.
        int height = totalHeight - totalItemHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));

        // The computed height is written into the list's own layout params and a new layout is
        // requested so it takes effect.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Loads the helpers for service Serv_ID, appends one entry per helper to every s_ list, then
     * hands the summary text, the first helper's skill code and time_display to listview_function.
     * Any failure, whether a network error, a missing key or an empty or unparsable data array,
     * ends in noHelper.
     */
    private void dl_link_service_w_progress(String Serv_ID, String header_no, String wage, String bonus, final String time_display) {
        try{

            Map<String, String> params=new HashMap<String, String>();
            // P2 "PENDING", P3 "ACCEPT" and P5 "ALL" are fixed; P4 is element 2 of f.sys_getac,
            // the value sent as the user token elsewhere.
            params.put("P1", Serv_ID);
            params.put("P2", "PENDING");
            params.put("P3", "ACCEPT");
            params.put("P4", f.sys_getac(getActivity())[2]);
            params.put("P5", "ALL");

            volleyService.postj("index.php?ACTION=GETSERVICEMAIDSERVICEBYIDSTATUS_HELPERLIST_TK", params, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONArray maid_services = null;
                    // Both stay "" unless the first helper row is read, which is how an empty
                    // array ends in noHelper.
                    String NumberOfOrders_Display="";
                    String skillcode1 = "";
                    try {
                        maid_services = response.getJSONArray("data");
                        JSONObject wrapper = null;
                        for (int i = 0; i < maid_services.length(); i++) {
                            wrapper = maid_services.getJSONObject(i);

                            // Only the first helper row sets the shared order fields. They are
                            // reset first and each parse falls back to 0 or "" on its own, so a
                            // value from an earlier order never survives into this one.
                            if (i == 0) {
                                Manpower_Total = 0;
                                Manpower_Remain = 0;
                                Seq = 0;
                                Ref_ID = "";
                                try { Manpower_Total = Integer.parseInt(wrapper.getString("Manpower_Total")); } catch (Exception e) { Manpower_Total = 0; }
                                try { Manpower_Remain = Integer.parseInt(wrapper.getString("Manpower_Remain")); } catch (Exception e) { Manpower_Remain = 0; }
                                try { Seq = Integer.parseInt(wrapper.getString("Seq")); } catch (Exception e) { Seq = 0; }
                                try { Ref_ID = wrapper.getString("Ref_ID"); } catch (Exception e) { Ref_ID = ""; }

                                // A multi-person order shows Ref_ID, the address, the total and
                                // the matched count: Manpower_Total 3 with Manpower_Remain 1 shows
                                // 3 and 2 (3 minus 1). Otherwise the order's own _ID_Service is
                                // shown.
                                if (Manpower_Total > 1) {
                                    NumberOfOrders_Display="單號： "+Ref_ID+"  "+wrapper.getString("Serv_Addr_Real")+"\n"+Manpower_Total+"人，已配對"+(Manpower_Total-Manpower_Remain)+"人";
                                    skillcode1=wrapper.getString("Skill1_Code");
                                } else {
                                    NumberOfOrders_Display="單號： "+wrapper.getString("_ID_Service")+"  "+wrapper.getString("Serv_Addr_Real")+"  ";
                                    skillcode1=wrapper.getString("Skill1_Code");
                                }
                            }

                            // Each helper adds one entry to every s_ list in this order; getString
                            // throws on a missing key, which sends the whole response to noHelper.
                            s_address.add("單號： " + wrapper.getString("_ID_Service"));
                            s_helper_id.add(wrapper.getString("Maid_ID"));
                            s_address_display.add(wrapper.getString("Serv_Addr_Real"));
                            s_time.add("由 " + wrapper.getString("DateTime_From") + "\n至 " + wrapper.getString("DateTime_To"));
                            // The wage shows "$" plus Total_Wage plus a suffix unless it is empty,
                            // "null" or "0", when the fallback label from onCreate is used;
                            // Extra_Wage below follows the same rule with the no-bonus resource
                            // text.
                            if ((wrapper.getString("Total_Wage") != null && !wrapper.getString("Total_Wage").isEmpty()) &&
                                    !wrapper.getString("Total_Wage").equals("null") && !wrapper.getString("Total_Wage").equals("0")) {
                                s_wages.add("$" + wrapper.getString("Total_Wage") + " 服務費");
                            } else {
                                s_wages.add(price_view_detail);
                            }
                            if ((wrapper.getString("Extra_Wage") != null && !wrapper.getString("Extra_Wage").isEmpty()) &&
                                    !wrapper.getString("Extra_Wage").equals("null") && !wrapper.getString("Extra_Wage").equals("0")) {
                                s_bonus.add("$" + wrapper.getString("Extra_Wage") + " 賞金/津貼");
                            } else {
                                s_bonus.add(getResources().getString(R.string.bonus_no_bonus_text));
                            }
                            s_orderuser.add(wrapper.getString("User_ID"));
                            s_serviceid.add(wrapper.getString("Serv_ID"));
                            s_status.add(wrapper.getString("Serv_Status"));
                            s_skillcode.add(wrapper.getString("Skill1_Code"));
                            // A missing score is stored as "0", which getGroupView shows as 3
                            // until get_score writes the average.
                            if ((wrapper.getString("score") == null) || (wrapper.getString("score").equals(""))
                                    || (wrapper.getString("score").equals("null"))) {
                                s_score.add("0");
                            } else {
                                s_score.add(wrapper.getString("score"));
                            }

                            // The picture arrives as Base64 text; it is decoded to a bitmap and
                            // passed to f.getRoundedShape. An empty picture or any decode failure
                            // adds null, so the list keeps one entry per helper.
                            try {
                                if (wrapper.getString("Mem_ProfilePic") != null && !wrapper.getString("Mem_ProfilePic").isEmpty()) {
                                    //Parse the image
                                    byte[] decodedString = Base64.decode(wrapper.getString("Mem_ProfilePic"), Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    Bitmap ava = f.getRoundedShape(bitmap);
                                    s_maidicon.add(ava);
                                } else {
                                    s_maidicon.add(null);
                                }
                            } catch (Exception e) {
                                s_maidicon.add(null);
                            }

                            // Skill flags and SID start empty; get_skill and get_helper_SID fill
                            // them later by helper id.
                            s_skillcode1.add("");
                            s_skillcode2.add("");
                            s_skillcode3.add("");
                            s_skillcode4.add("");
                            s_skillcode5.add("");
                            s_skillcode6.add("");

                            s_sid.add("");

                            // matching_points is stored as text; getGroupView parses it to decide
                            // the favourite mark.
                            s_matching_points.add(wrapper.getString("matching_points"));

                            s_serv_type.add(wrapper.getString("Serv_Type"));

                            if (i==4) {
                                break;
                            } // 只顯示5個
                        }
                        // The progress bar is hidden before the rows are built so it does not stay
                        // up if building throws.
                        mProgress.setVisibility(View.GONE);
                        // With an empty data array the loop never runs and skillcode1 stays "", so
                        // listview_function fails to parse it and the catch below shows noHelper.
                        listview_function(NumberOfOrders_Display, skillcode1, "", time_display);

                    } catch (Exception e) {
                        mProgress.setVisibility(View.GONE);
                        noHelper();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    noHelper();
                }
            });
        }catch(Exception e){
            noHelper();
        }
    }

    /**
     * An AlertDialog form of the no-helper message with a single closing button.
     */
    private void noHelper_bak() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("暫未有服務員，請稍後再查詢。\n如配對成功，系統會向你發送訊息提示。")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Shows the no-helper text from resources in a full-screen dialog whose only button closes it;
     * the window flags keep the screen on and let the dialog appear over the lock screen.
     */
    private void noHelper(){
        String no_helper_text = getResources().getString(R.string.ordering_pending_no_helper);
        final Dialog after_order_dialog = new Dialog(getContext());
        after_order_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        after_order_dialog.setContentView(R.layout.custom_after_order_dialog);
        TextView tv_dia_message = (TextView) after_order_dialog.findViewById(R.id.tv_dia_message);
        tv_dia_message.setText(no_helper_text);
        Button btn_confirm = (Button) after_order_dialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                after_order_dialog.dismiss();
            }
        });
        Window window = after_order_dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(wlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        after_order_dialog.show();
    }

    /**
     * Posts status CONFIRM for maidId on serviceid. Only a "true" status goes on:
     * updateLastMultiservice is sent with the same ids, then either the skill-4 dialog opens
     * (Skill_Code "4" with Serv_Type "MANBOOK") or PageHome opens with "home" set to "toConfirm".
     * Any other status, a parse failure or a network error ends after the opening message.
     */
    public void maidJobComfirm(final String serviceid, final String maidId, final boolean active, final String Serv_Type, final String Skill_Code) {
        f.sb(getActivity(), "工作確認中", 2);
        try{
            Map<String, String> params=new HashMap<String, String>();
            params.put("P1", serviceid );
            params.put("P2", maidId);
            params.put("P3", "CONFIRM");

            volleyService.postj("index.php?ACTION=SUBMITSERVICEMAIDSTATUS", params, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if(response.getString("status").equals("true")) {
                            // Sent before the screen changes; its outcome is not waited for.
                            updateLastMultiservice(serviceid, maidId, Serv_Type);
                            if (Skill_Code.equals("4") && Serv_Type.equals("MANBOOK")) {
                                cust_dialog_Skill_4_Dialog();
                            } else {
                                f.sb(getActivity(), ("工作確認完成"), 1);
                                Intent intent = new Intent(getContext(), PageHome.class);
                                intent.putExtra("home", "toConfirm");
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }catch(Exception e){
        }
    }

    /**
     * Posts the service id, the helper id passed as Ref_ID and the service type to COPYSERVICE.
     * The response body is not read: success, a network error and a thrown exception all end on
     * the same screen, the skill-4 dialog or PageHome with "toConfirm", and only success also
     * shows the completion message.
     */
    public void copy_Service(String Serv_ID, String Ref_ID, final String Serv_Type, final String Skill_Code){
        try{
            Map<String, String> params=new HashMap<String, String>();
            params.put("P1", Serv_ID);
            params.put("P2", Ref_ID);
            params.put("P3", Serv_Type);

            volleyService.postj("index.php?ACTION=COPYSERVICE", params, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.w("COPYSERVICE", "Succeed");
                    if (Skill_Code.equals("4") && Serv_Type.equals("MANBOOK")) {
                        cust_dialog_Skill_4_Dialog();
                    } else {
                        f.sb(getActivity(), ("工作確認完成"), 1);
                        Intent intent = new Intent(getContext(), PageHome.class);
                        intent.putExtra("home", "toConfirm");
                        startActivity(intent);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.w("COPYSERVICE", "F1");
                    Log.w("COPYSERVICE", error.toString());

                    if (Skill_Code.equals("4") && Serv_Type.equals("MANBOOK")) {
                        cust_dialog_Skill_4_Dialog();
                    } else {
                        Intent intent = new Intent(getContext(), PageHome.class);
                        intent.putExtra("home", "toConfirm");
                        startActivity(intent);
                    }
                }
            });

        }catch(Exception e){
            Log.w("COPYSERVICE", "F2");
            Log.w("COPYSERVICE", e.toString());
            if (Skill_Code.equals("4") && Serv_Type.equals("MANBOOK")) {
                cust_dialog_Skill_4_Dialog();
            } else {
                Intent intent = new Intent(getContext(), PageHome.class);
                intent.putExtra("home", "toConfirm");
                startActivity(intent);
            }
        }
    }

    /**
     * Sends the confirmed helper and service type for serviceid; both outcomes are ignored.
     */
    public void updateLastMultiservice(String serviceid, String maidId, String Serv_Type){
        try{
            Map<String, String> params=new HashMap<String, String>();
            params.put("P1", serviceid );
            params.put("P2", maidId );
            params.put("P3", Serv_Type );

            volleyService.postj("index.php?ACTION=updateLastMultiservice", params, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {}
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {}
            });
        }catch(Exception e){}
    }

    /**
     * Builds the confirmation dialog. On "是" the row is removed locally, every parallel list is
     * replaced with an empty one, and then the cancel request is sent. Any exception in that
     * handler is reported and the list is reloaded.
     */
    public Dialog dia_cancel(final String add, final String s1, final int i, final int groupPosition, final String Serv_ID ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("注意！取消的服務將不能還原！確定要取消服務？")
                .setPositiveButton("是",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    order_n = order_n -1;
                                    order_c = order_c+1;
                                    // Collapsing first clears the expanded state at groupPosition,
                                    // which the height pass reads; sub 1 then subtracts one child
                                    // height for the removed row.
                                    lv_today.collapseGroup(groupPosition);
                                    list.remove(groupPosition);
                                    adapter.notifyDataSetChanged();
                                    setListViewHeight(lv_today, groupPosition, 1);
                                    s_address = new ArrayList<>();
                                    s_helper_id = new ArrayList<>();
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

                                    // add is the helper id from the row; maidJobCancel only logs
                                    // it, and the request itself carries Serv_ID with the fixed
                                    // values "syscancel" and "CANCEL".
                                    maidJobCancel(Serv_ID, add);
                                }catch(Exception e) {
                                    // If anything above throws, the lists may be half replaced, so
                                    // the orders are reloaded from the server.
                                    f.sb(getActivity(), "網路繁忙，請稍後再試", 2);
                                    DoRecRefresh();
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

        return builder.create();
    }

    /**
     * Posts the cancel status for _Serv_ID. Every outcome that reaches a callback reloads the
     * orders through DoRecRefresh, which also sets falseConfirm; a non-"true" status or a network
     * error first shows a busy message.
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


            volleyService.postj(URL, params, null, thisTAG, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    boolean temp = false;

                    try {
                        if (response.getString("status").equals("true")) {
                            temp = true;
                        }
                    }catch (Exception e) {
                        temp = false;
                    }

                    // Either way the list is loaded again, as the cancel left the lists empty.
                    if(temp) {
                        //SUCCESS
                        DoRecRefresh();
                    }else {
                        //FAIL
                        f.sb(getActivity(), "網路繁忙，請稍後再試", 2);
                        DoRecRefresh();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    f.sb(getActivity(), "網路繁忙，請稍後再試", 2);
                    DoRecRefresh();
                }

            });
        }catch (Exception e) {
            //ERROR
        }

    }

    /**
     * Sends Serv_ID and Extra_Wage as a JSON body to UPDATERECSERVICEITEMS. Extra_Wage is the text
     * the caller built: the raw input in helper mode or the day total in order mode. A "true"
     * status does nothing more, so the label the caller already changed stays as it is.
     */
    private void Submit_Extra(Context context, String Serv_ID, String Extra_Wage) {
        JSONObject params = new JSONObject();

        // An exception while building the body is swallowed and the request is still sent with
        // whatever was put.
        try {

            params.put("Serv_ID", Serv_ID);
            params.put("Extra_Wage", Extra_Wage);

        }catch (Exception e) {

        }

        try {
            String URL = "index.php?ACTION=UPDATERECSERVICEITEMS";
            volleyService.postj(URL, null, params, thisTAG, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A refused amount is reported, and the list is reloaded to show the
                        // amount the server keeps.
                        if (!response.getString("status").equals("true")) {
                            f.sb(getActivity(), "網路繁忙，請稍後再試", 2);
                            DoRecRefresh();
                        }
                    } catch(Exception e_inner) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    f.sb(getActivity(), "網路繁忙，請稍後再試", 2);
                    DoRecRefresh();
                }

            });
        } catch (Exception e) {

        }
    }

    /**
     * Loads the user's services and appends one entry per PENDING service to every s2_ list and to
     * s_service_days, then calls listview_function_Header. Callers replace those lists first,
     * because this method only appends. A parse failure hides the progress bar without building
     * the rows; a network error also shows a busy message.
     */
    private void dl_rec_service_w_progress() {

        // Skipped while falseConfirm is set, so reloads started by DoRecRefresh stay quiet.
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
            // P1 is element 2 of f.sys_getac; P2 and P3 are sent empty.
            params.put("P1", f.sys_getac(getActivity())[2]);
            params.put("P2", "");
            params.put("P3", "");

            String URL = "index.php?ACTION=GETSERVICEBYUSERID_TK_J";
            volleyService.postj(URL, null, params, thisTAG, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        JSONArray jsonArray = new JSONArray();

                        jsonArray = response.getJSONArray("data");

                        int i = 0;
                        int o = jsonArray.length();

                        // Services in any other status are skipped entirely, so indices in the s2_
                        // lists count pending services only.
                        for (i = 0; i < o; i++) {
                            JSONObject datai = jsonArray.getJSONObject(i);

                            // Only pending services are listed
                            if (datai.getString("Serv_Status").equals("PENDING")) {

                                s2_address2.add(datai.getString("Data_Value_Workplace"));
                                try {
                                    // Times are cut by position from yyyy-MM-dd HH:mm:ss text:
                                    // characters 0 to 10 give the date, 11 to 16 the HH:mm. Codes
                                    // "0003" and "0006" get the end date, a one-day mark and the
                                    // start time; "0004" the date and one-day mark; other codes
                                    // also add start and end times. A shorter string throws and
                                    // the catch stores the raw From and To text.
                                    if (datai.getString("Skill1_Code").equals("0003") || datai.getString("Skill1_Code").equals("0006")) {
                                        s2_time.add(datai.getString("DateTime_To").substring(0, 10) + "\n" + "1天" + "\n" + datai.getString("DateTime_From").substring(11, 16));
                                    } else if (datai.getString("Skill1_Code").equals("0004")) {
                                        s2_time.add(datai.getString("DateTime_To").substring(0, 10) + "\n" + "1天");

                                    } else {
                                        s2_time.add(datai.getString("DateTime_To").substring(0, 10) + "\n" + "1天" + "\n" + datai.getString("DateTime_From").substring(11, 16) + " - " + datai.getString("DateTime_To").substring(11, 16));
                                    }

                                } catch (Exception e) {
                                    s2_time.add("由 " + datai.getString("DateTime_From") + "\n至 " + datai.getString("DateTime_To"));
                                }

                                // The placeholder stored for an empty Fixed_Days is the exact
                                // string get_manbook_schedule compares against, so both must stay
                                // identical.
                                if(datai.getString("Fixed_Days").equals("")) {
                                    s2_fixed_days.add("不固定");
                                }else {
                                    s2_fixed_days.add(datai.getString("Fixed_Days"));
                                }

                                // Manpower defaults to 1 when missing or unparsable, and any total
                                // below 1 is raised to 1, so the per-person division below never
                                // divides by 0.
                                int totalmp = 1;
                                int remainmp = 1;

                                try {
                                    totalmp = Integer.parseInt(datai.getString("Manpower_Total"));
                                    remainmp = Integer.parseInt(datai.getString("Manpower_Remain"));
                                } catch(Exception e){
                                    totalmp = 1;
                                    remainmp = 1;
                                }

                                if(totalmp<1) {
                                    totalmp = 1;
                                    remainmp = 1;
                                };

                                // A single-person order shows the full amounts with the same
                                // empty, "null" and "0" fallbacks as the helper rows.
                                if(totalmp==1) {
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
                                        // Per-person amount: Total_Wage "1000" with totalmp 3
                                        // gives 333.33. DecimalFormat "0.00" with maximum fraction
                                        // digits 0 also drops the minimum to 0, so it prints "333"
                                        // and the label becomes "$333x3" plus the suffix. A
                                        // non-numeric wage throws here and the outer catch
                                        // abandons the whole response.
                                        originalprice = Float.parseFloat(datai.getString("Total_Wage")) / totalmp;
                                        DecimalFormat priceFormat = new DecimalFormat("0.00");
                                        priceFormat.setMaximumFractionDigits(0);

                                        String price_feed = "";
                                        price_feed = priceFormat.format(originalprice);

                                        s2_wages.add("$" + price_feed + "x" + totalmp + " 服務費");
                                    } else {
                                        s2_wages.add(price_view_detail);
                                    }

                                    if(!datai.getString("Extra_Wage").isEmpty() && !datai.getString("Extra_Wage").equals("null") && !datai.getString("Extra_Wage").equals("0")) {
                                        Float originalprice = 0.00f;
                                        // The bonus is split the same way: Extra_Wage "500" with 4
                                        // people prints "125x4".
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
                                    // The order number uses Ref_ID unless it is "" or "null", else
                                    // _ID; multi-person orders also show matched over total, so
                                    // total 3 with 1 remaining shows 2/3.
                                    if(!datai.getString("Ref_ID").equals("") && !datai.getString("Ref_ID").equals("null") && !datai.getString("Ref_ID").equals(null)) {
                                        s2_address.add("單號： " + datai.getString("Ref_ID"));
                                    }else {
                                        s2_address.add("單號： " + datai.getString("_ID"));
                                    }
                                }else {
                                    if(!datai.getString("Ref_ID").equals("") && !datai.getString("Ref_ID").equals("null") && !datai.getString("Ref_ID").equals(null)) {
                                        s2_address.add("單號： " + datai.getString("Ref_ID") + " [已配對"+(totalmp-remainmp)+"/"+totalmp+"人]");
                                    }else {
                                        s2_address.add("單號： " + datai.getString("_ID") + " [已配對"+(totalmp-remainmp)+"/"+totalmp+"人]");
                                    }
                                }

                                s2_orderuser.add(datai.getString("Mem_ID"));
                                s2_serviceid.add(datai.getString("Serv_ID"));
                                s2_status.add(datai.getString("Serv_Status"));
                                s2_skillcode.add(datai.getString("Skill1_Code"));
                                // No helper number is known at this stage; "" keeps s2_helper_no
                                // aligned with the other s2_ lists.
                                s2_helper_no.add("");
                                s2_serv_type.add(datai.getString("Serv_Type"));
                                s2_extra_details.add(datai.getString("Extra_Detail"));

                                // Every pending order starts at one day; get_manbook_schedule
                                // replaces the count once the schedule arrives.
                                s_service_days.add("1");


                            }
                        }

                        mProgress.setVisibility(View.GONE);


                        // The order rows are built only after every pending service has been
                        // appended.
                        listview_function_Header();



                    } catch (Exception e) {

                        mProgress.setVisibility(View.GONE);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mProgress.setVisibility(View.GONE);
                    f.sb(getActivity(), "網路繁忙，請稍後再試", 2);
                }
            }
            );
        } catch (Exception e) {

        }


    }

    /**
     * Switches lv_today to order mode from the s2_ lists: hides the helper header, builds one
     * group per pending order with a new adapter, starts one schedule request per order and, until
     * ArgumentsRead is set, opens the helper list of the order named by the "var1" argument.
     * s_service_days needs an entry per pending order, since each row reads it at the same index.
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

        // list may still hold helper rows, so it is emptied before the order rows are added.
        if (!list.isEmpty()) {
            list.clear();
        }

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
            hashmap.put("no_order", s2_skillcode.get(i));
            hashmap.put("helper_no", s2_helper_no.get(i));
            hashmap.put("serv_type", s2_serv_type.get(i));
            hashmap.put("service_days", s_service_days.get(i));
            list.add(hashmap);

            ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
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

        // The header row layout binds the same keys as the helper rows; "helper_no", "serv_type"
        // and "service_days" are read only by the handlers below.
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
                tv_timestamp.setVisibility(View.GONE);

                // the skill code decides which skill rows are shown
                int no = Integer.parseInt(list.get(groupPosition).get("no_order"));

                // no_order holds the Skill1_Code: "0003" parses to 3 and shows only ll_skillset3,
                // codes 7 to 10 show two or three blocks, and any other number shows blocks 1, 2
                // and 5.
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
                // The badge tells order types apart: serv_type "AUTO" gets the yellow style,
                // anything else the violet one.
                TextView tv_pending = (TextView) v.findViewById(R.id.tv_pending);
                tv_pending.setVisibility(View.VISIBLE);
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
                // Opens the service detail dialog. s2_extra_details is read at groupPosition,
                // which lines up because list is built from the s2_ lists in the same order.
                rl_order.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        get_skilldetail_to_schedule_dia(list.get(groupPosition).get("serviceid"), list.get(groupPosition).get("time"), s2_extra_details.get(groupPosition), list.get(groupPosition).get("no_order"));

                    }

                });

                ImageView img_shadow = (ImageView) v.findViewById(R.id.img_shadow);
                ImageView img_shadow2 = (ImageView) v.findViewById(R.id.img_shadow2);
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
                        // The position is copied before the nested dialog so its handler acts on
                        // the row that was tapped; the time passed is the row's current label.
                        final int positioncancel = groupPosition;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("要取消服務？")
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        int n = Integer.parseInt(list.get(positioncancel).get("no_order"));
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
                        // Only the helper lists are replaced; s_service_days is left alone because
                        // the order rows still read it. A lookup message shows unless falseConfirm
                        // is set, then get_Job_Status_Rec checks the order before any helper
                        // loads.
                        Helper_List_Serv_Type = list.get(groupPosition).get("serv_type");
                        s_address = new ArrayList<String>();
                        s_helper_id = new ArrayList<String>();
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
                        if (!falseConfirm) {
                            f.sb(getActivity(), "查詢中", 1);

                        }
                        // The row's current time label, possibly already rewritten by
                        // get_manbook_schedule, becomes the timeDisplay that helper rows hand to
                        // cancel and confirm.
                        get_Job_Status_Rec(list.get(groupPosition).get("serviceid"), list.get(groupPosition).get("address"), list.get(groupPosition).get("wages"),
                                list.get(groupPosition).get("bonus"), s2_time.get(groupPosition));
                    }
                });
                btn_show_helper.setVisibility(View.VISIBLE);

                //add extra bonus or allowance
                ImageView btn_extra = (ImageView) v.findViewById(R.id.btn_extra);
                // The order-mode bonus dialog asks for a per-day amount and shows the total over
                // all of the order's days.
                btn_extra.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.dialog_extra_bonus);
                        dialog.setTitle("增加額外賞金/舟車津貼");
                        // Reset for each dialog, so a total from an earlier dialog cannot be
                        // submitted from this one.
                        updatetotal = 0;

                        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
                        // The day count shown is the "service_days" value, "1" until the order's
                        // schedule response replaces it.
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
                                // only when the text changes; each new dialog starts it at 0.
                                int total = 0;
                                try {
                                    // Example: service_days "5" and input "100" give 500, shown as
                                    // the total and stored in updatetotal. Empty or non-numeric
                                    // input lands in the catch, which shows 0 and clears
                                    // updatetotal.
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

                        // The cancel button closes the dialog without a request.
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
                                // A total of 0 closes the dialog without a request; otherwise the
                                // row label shows the whole total and Submit_Extra sends that
                                // total, not the per-day amount.
                                if (updatetotal != 0) {
                                    TextView btn_bonus = (TextView) v.findViewById(R.id.btn_bonus);
                                    btn_bonus.setText("$" + updatetotal + " 賞金/津貼");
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
        // Group taps are consumed so order rows do not expand from a tap.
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


        // Sizes lv_today to the new order rows before the schedules rewrite their labels.
        setListViewHeight(lv_today, -1, 0);


        // One schedule request per pending order; each response rewrites that order's time label
        // and day count and rebuilds the rows.
        for (int i = 0; i < s2_address2.size(); i++) {
            get_manbook_schedule(s2_serviceid.get(i));
        }


        // Rebuilds the rows at once, so they show the labels from dl_rec_service_w_progress until
        // the schedules return.
        updateHeaderListview();
        // The fragment must have been given arguments for this block. It runs only until an order
        // matching "var1" is found; the match opens that order's helper list through
        // get_manbook_schedule_n_list_helper, which first recomputes the time label, and the loop
        // stops at the first match.
        if (!ArgumentsRead) {
            s_address = new ArrayList<String>();
            s_helper_id = new ArrayList<String>();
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
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).get("serviceid").equals(getserviceid)) {
                    f.sb(getActivity(), "查詢中", 1);
                    updateHeaderListview();

                    ArgumentsRead = true;
                    get_manbook_schedule_n_list_helper(list.get(j).get("serviceid"), list.get(j).get("address"), list.get(j).get("wages"),
                            list.get(j).get("bonus"), list.get(j).get("time"));
                    break;
                }
            }
        }


    }

    //rebuild the groups and children of the expandable list
    public void updateHeaderListview() {
        // Clears list before refilling it from the s2_ lists, so repeated schedule responses do
        // not add rows.
        if (!list.isEmpty()) {
            list.clear();
        }
        for (int i = 0; i < s2_address.size(); i++) {
            HashMap<String, String> temp = new HashMap<String, String>();
            temp.put("address", s2_address.get(i));
            temp.put("address2", s2_address2.get(i));
            temp.put("time", s2_time.get(i)); // service_time
            temp.put("wages", s2_wages.get(i));
            temp.put("bonus", s2_bonus.get(i));
            temp.put("orderuser", s2_orderuser.get(i));
            temp.put("serviceid", s2_serviceid.get(i));
            temp.put("status", s2_status.get(i));
            temp.put("no_order", s2_skillcode.get(i));
            temp.put("helper_no", s2_helper_no.get(i));
            temp.put("serv_type", s2_serv_type.get(i));
            temp.put("serv_type", s2_serv_type.get(i));
            // s_service_days is read at the same index as the s2_ lists, so the day counts from
            // get_manbook_schedule reach the bonus dialog through this map.
            temp.put("service_days", s_service_days.get(i));

            list.add(temp); // 把資料存入列表中

            ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
            for (int j = 0; j < 1; j++) {
                HashMap<String, String> childRow = new HashMap<String, String>();
                childRow.put("order", "確認");
                childList.add(childRow);
            }
            elist.add(childList);
        }
        // Notifies the adapter after both lists are rebuilt, so it reads the groups and children
        // in a consistent state, then sizes the list to the rows' new text.
        adapter.notifyDataSetChanged();
        setListViewHeight(lv_today, -1, 0);
    }//updateHeaderListview

    /**
     * Requests helper_id's average score and writes it into every s_score entry whose helper id
     * matches, then rebuilds the helper rows. "" or "null" stores ""; otherwise a negative average
     * becomes 0 and the value keeps at most one decimal, so 4.26 becomes "4.3" and 3.0 becomes
     * "3". The match runs against the s_helper_id current when the response arrives.
     */
    private void get_score(String helper_id){
        try{
            // get the average score of the helper
            Map<String, String> parm = new HashMap<String, String>();
            parm.put("P1", helper_id);

            volleyService.postj("index.php?ACTION=GETAVGSCOREBYMAIDID", parm, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        // Every row with this helper id is updated, so a helper listed twice gets
                        // the score on both rows.
                        for (int h=0;h<(s_helper_id.size());h++)
                        {

                            if (s_helper_id.get(h).equals(helper_id))
                            {
                                if (data.getString("score_avg").equals("") ||  data.getString("score_avg").equals("null")) {
                                    s_score.set(h, "");
                                }else {
                                    double score = Double.parseDouble(data.getString("score_avg"));
                                    if (score < 0) score = 0;
                                    DecimalFormat decimalFormat = new DecimalFormat("#.#");
                                    s_score.set(h, decimalFormat.format(score));
                                }
                                Log.w("SCORE", s_score.get(h));
                            }
                        }
                        update_helper_list();

                    }catch (Exception e1){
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
     * Requests helper_id's skills; for each row with that id every Data_Value from "0001" to
     * "0006" sets the matching flag to "1", other codes are skipped, and the rows are rebuilt.
     * Flags are only set here, never cleared.
     */
    private void get_skill(String helper_id){
        try {
            // get the skill categories of the helper
            Map<String, String> parmb = new HashMap<String, String>();
            parmb.put("P1", helper_id);
            parmb.put("P2", "TRUE");
            volleyService.postj("index.php?ACTION=GETSKILLBYMID", parmb, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        for (int h = 0; h < (s_helper_id.size()); h++) {
                            if (s_helper_id.get(h).equals(helper_id)) {

                                // Parsed once per matching row; if the id is not in s_helper_id,
                                // the response is not read at all.
                                JSONArray datas = response.getJSONArray("data");
                                for (int i = 0; i < datas.length(); i++) {
                                    JSONObject data = datas.getJSONObject(i);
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
     * Requests the SID display column for helper_id with a JSON body carrying the token from
     * f.sys_getac, stores a fixed prefix plus the returned data in s_sid at every matching row,
     * then rebuilds the rows.
     */
    private void get_helper_SID(String helper_id){
        try {
            // get the display SID of the helper
            F messageHelper = new F();
            HashMap<String, String> postParams1 = new HashMap<String, String>();
            postParams1.put("Token", messageHelper.sys_getac(getContext())[2]);
            postParams1.put("display_mem_id", helper_id);
            postParams1.put("col", "SID");
            JSONObject parameter1 = new JSONObject(postParams1);


            volleyService.postj("index.php?ACTION=GETMEMDISPLAYINFO", null, parameter1, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.w("GETMEMDISPLAYINFO", response.toString());
                        for (int h = 0; h < (s_helper_id.size()); h++) {
                            if (s_helper_id.get(h).equals(helper_id)) {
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
     * Builds a text summary of helper_id's skills, one section per Data_Value from "0001" to
     * "0006", each listing the sub-skills found in its Data_Value2, and passes it to
     * get_cert_to_dia_2, which adds certificates and shows the dialog. A parse failure or network
     * error shows nothing.
     */
    private void get_skill_n_cert_to_dia(String helper_id) {
        try {

            Map<String, String> parmskill = new HashMap<String, String>();
            parmskill.put("P1", helper_id);
            parmskill.put("P2", "TRUE");
            volleyService.postj("index.php?ACTION=GETSKILLBYMID", parmskill, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray datas = response.getJSONArray("data");
                        String SkillSub = "";
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject data = datas.getJSONObject(i);
                            if (data.getString("Data_Value").equals("0001")) {
                                SkillSub += "\u5FEB\u6F54: \n";
                                // Data_Value2 is a braced list of "code":"level" entries; strip the braces and split it
                                String raw = data.getString("Data_Value2").substring(1, data.getString("Data_Value2").length() - 1);
                                // Example: Data_Value2 {"101":"1","103":"2"} loses its braces and
                                // splits into "101":"1" and "103":"2"; each piece is compared
                                // whole with the fixed entries, levels "1" and "2" having separate
                                // labels. Pieces with other codes or levels add nothing.
                                String sub[] = raw.split(",");
                                for (int t = 0; t < sub.length; t++) {
                                    Log.w("subskillarray1", sub[t]);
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

                            // This section checks codes 301 to 307 at level "1" only.
                            if (data.getString("Data_Value").equals("0003")) {
                                SkillSub += "\u5FEB\u4FEE\u59A5: \n";
                                String raw = data.getString("Data_Value2").substring(1, data.getString("Data_Value2").length() - 1);
                                Log.w("subskillraw3", raw);
                                String sub[] = raw.split(",");
                                for (int t = 0; t < sub.length; t++) {
                                    Log.w("subskillarray2", sub[t]);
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

                            // Codes 401 to 406 are checked at both levels.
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
                        // Extra blank lines separate the skills from the certificate list that
                        // get_cert_to_dia_2 appends.
                        SkillSub += "\n\n\n";
                        get_cert_to_dia_2(helper_id, SkillSub);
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
     * Appends each certificate's name and description after SkillSub and shows both in one dialog.
     * If the response has no data array the skills are shown with a fixed pending-verification
     * text instead; a network error or an exception before the request shows only that text,
     * without the skills.
     */
    private void get_cert_to_dia_2(String memId,String SkillSub) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P1",memId);

            String url = "index.php?ACTION=GETCERTBYMEMID";
            volleyService.postj(url, params, null,thisTAG, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String msg = "";
                        JSONArray jsonArray = response.getJSONArray("data");
                        // Each certificate adds a name line, a description line and a blank line;
                        // an empty array leaves msg "" and the dialog shows the skills alone.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            msg = msg + "證書: " + obj.getString("cert_name") + "\n" + "類別: " + obj.getString("cert_description") + "\n\n";
                        }
                        Log.w("LISTDEBUG",s_helper_id.toString());
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
     * Reads Skill1_sub from the first element of the service record and hands it to
     * get_schedule_to_dia; every failure passes "" instead, so the detail dialog still opens.
     */
    private void get_skilldetail_to_schedule_dia(String Serv_ID,String Time,String extra_detail,String Skill_Code) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P1",Serv_ID);
            String url = "index.php?ACTION=GETSERVICEBYSERVICEID";
            volleyService.postj(url, params, null,thisTAG, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        Log.w("Scheduledata", jsonArray.toString());
                        String msg = "";
                        // Runs once: only the first record's summary is used, and an empty array
                        // throws into the catch, which passes "".
                        for (int i = 0; i < 1; i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            msg = msg + obj.getString("Skill1_sub");
                        }
                        get_schedule_to_dia(Serv_ID,Time,msg,extra_detail,Skill_Code);
                    } catch (Exception e) {
                        mProgress.setVisibility(View.GONE);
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
     * Builds the detail text from the schedule entries. For "0004" it shows one date, or the first
     * date, a range word and the last date; "0003" and "0006" add the last entry's start time;
     * other codes list every entry with its start and end times. The skill summary is added when
     * not empty, and an empty extra_detail shows a fixed placeholder.
     */
    private void get_schedule_to_dia(String Serv_ID,String Time,String SkillSummary,String extra_detail,String Skill_Code) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P1", Serv_ID);
            params.put("P2", "ALL");

            String url = "index.php?ACTION=GETSERVICEDATEBYSERVIDDATE";
            volleyService.postj(url, params, null,thisTAG, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        String msg = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Example with three entries and "0004": entry 0 adds the label, the
                            // first date and the range word, entry 1 adds nothing, entry 2 adds
                            // the last date.
                            if (Skill_Code.equals("0004")) {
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
                                    msg = msg + "日期: " + obj.getString("Serv_Date") + "\n時間: " + obj.getString("DateTime_From").substring(11,16) + "\n\n";
                                } else {
                                    if (i == 0) {
                                        msg = msg + "日期: " + obj.getString("Serv_Date") + " 至 ";
                                    } else if (i == jsonArray.length() - 1) {
                                        msg = msg + obj.getString("Serv_Date") + "\n時間: " + obj.getString("DateTime_From").substring(11,16) + "\n\n";
                                    }
                                }

                            } else {
                                msg = msg + "日期: " + obj.getString("Serv_Date") + "\n時間: " + obj.getString("DateTime_From").substring(11,16) + " 至 " + obj.getString("DateTime_To").substring(11,16)  + "\n\n";
                            }
                        }
                        String other_request = "";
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
                        // A parse failure shows the row's Time label in place of the schedule
                        // text.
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
                    // A network error shows the same fallback built from Time.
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
            // An exception before the request shows only the skill summary, when there is one, and
            // Time.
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
     * Replaces the time label and day count of the pending order Serv_ID from its schedule
     * entries, then rebuilds the order rows. The first entry's DateTime_To gives the first date
     * and the end time, the last entry's DateTime_From gives the last date and the start time, and
     * days counts the entries.
     */
    private void get_manbook_schedule(String Serv_ID) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P1", Serv_ID);
            params.put("P2", "ALL");

            String url = "index.php?ACTION=GETSERVICEDATEBYSERVIDDATE";
            volleyService.postj(url, params, null,thisTAG, new Response.Listener<JSONObject>() {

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
                            Log.w("DateTime_From", DateTime_From);
                            Log.w("DateTime_To", DateTime_To);

                        }
                        // Every pending row with this service id is updated; the response is
                        // matched against the s2_ lists current when it arrives.
                        for (int i = 0; i < s2_serviceid.size(); i++) {
                            if (s2_serviceid.get(i).equals(Serv_ID)) {
                                // One entry or none uses single-day labels. With no entries both
                                // strings are "" and substring throws, so the catch hides the
                                // progress bar and the row keeps its label.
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
                                    // Example: 5 entries, skill "0001" and the unfixed placeholder
                                    // give the first date, the range word and the last date, the
                                    // placeholder, a 5-day count and the start and end times, and
                                    // s_service_days becomes "5". A fixed-days value is written
                                    // directly before the count instead.
                                    if (s2_fixed_days.get(i).equals("不固定")) {
                                        if (s2_skillcode.get(i).equals("0004")) {
                                            s2_time.set(i, DateTime_To.substring(0, 10) + "\n" + "至 " + DateTime_From.substring(0, 10));
                                        } else if (s2_skillcode.get(i).equals("0003") || s2_skillcode.get(i).equals("0006")) {
                                            s2_time.set(i, DateTime_To.substring(0, 10) + "\n" + "至 " + DateTime_From.substring(0, 10) + "\n" + DateTime_From.substring(11, 16));
                                        } else {
                                            s2_time.set(i, DateTime_To.substring(0, 10) + "\n" + "至 " + DateTime_From.substring(0, 10) + "\n" + s2_fixed_days.get(i) + "\n" + "共" + days + "天" + "\n" + DateTime_From.substring(11, 16) + " - " + DateTime_To.substring(11, 16));
                                        }
                                    } else {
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
                        // Each order's response shows this message unless falseConfirm is set, so
                        // n pending orders give n messages.
                        if (!falseConfirm) {
                            f.sb(getActivity(), "清單更新完成", 1);
                        }
                        updateHeaderListview();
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

    /**
     * The same schedule pass for the order at pos, without matching by id. Single-day labels
     * always include start and end time whatever the skill, and the rows are rebuilt only when
     * Update is "Y".
     */
    private void get_manbook_schedule(String Serv_ID,int pos,String Update) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P1", Serv_ID);
            params.put("P2", "ALL");

            String url = "index.php?ACTION=GETSERVICEDATEBYSERVIDDATE";
            volleyService.postj(url, params, null,thisTAG, new Response.Listener<JSONObject>() {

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

    /**
     * Recomputes the time label of the order Serv_ID from its schedule, then opens its helper list
     * through dl_link_service_w_progress with that label. Only the first matching row is used; if
     * none matches, no helper list is requested.
     */
    private void get_manbook_schedule_n_list_helper(final String Serv_ID, final String header_no, final String wage, final String bonus, final String extra) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("P1", Serv_ID);
            params.put("P2", "ALL");

            volleyService.postj("index.php?ACTION=GETSERVICEDATEBYSERVIDDATE", params, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        int Count = 0;
                        Log.w("Scheduledata", jsonArray.toString());
                        String DateTime_To = "";
                        String DateTime_From = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (i == 0) {
                                DateTime_To = jsonObject.getString("DateTime_To");
                            }
                            if (i == jsonArray.length() - 1) {
                                DateTime_From = jsonObject.getString("DateTime_From");
                            }
                            Count += 1;
                            Log.w("DateTime_From", DateTime_From);
                            Log.w("DateTime_To", DateTime_To);
                        }
                        // Build the time label from the first and last schedule entries
                        for (int i = 0; i < s2_serviceid.size(); i++) {
                            if (s2_serviceid.get(i).equals(Serv_ID)) {
                                // A count of 0 or 1 uses the single-day label; with no entries
                                // substring throws and the catch hides the progress bar, so no
                                // helper list opens.
                                if (Count <= 1) {
                                    s2_time.set(i, (DateTime_To.substring(0, 10) + "\n1天\n") + (DateTime_From.substring(11, 16) + " - " + DateTime_To.substring(11, 16)));
                                } else if (s2_fixed_days.get(i).equals("不固定")) {
                                    s2_time.set(i, (DateTime_To.substring(0, 10) + "\n至 " + DateTime_From.substring(0, 10) + "\n") + (s2_fixed_days.get(i) + "\n共" + Count + "天\n" + DateTime_From.substring(11, 16) + " - " + DateTime_To.substring(11, 16)));
                                } else {
                                    s2_time.set(i, (DateTime_To.substring(0, 10) + "\n至 " + DateTime_From.substring(0, 10) + "\n") + (s2_fixed_days.get(i) + "共" + Count + "天\n" + DateTime_From.substring(11, 16) + " - " + DateTime_To.substring(11, 16)));
                                }

                                Log.w("SCORE", s2_time.get(i));

                                // The new label goes straight to the helper request, so the helper
                                // rows carry the schedule-based time even if the order rows have
                                // not been rebuilt yet.
                                dl_link_service_w_progress(Serv_ID, header_no, wage, bonus, s2_time.get(i));
                                break;
                            }
                        }

                    }catch (Exception e){
                        mProgress.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } catch (Exception e){
        }
    }

    /**
     * Rebuilds list from the s_ lists and notifies the current adapter; each lookup response calls
     * it, so the rows show each piece of data as it arrives. It relies on adapter having been set
     * by listview_function.
     */
    public void update_helper_list() {
        if (!list.isEmpty())
            list.clear();

        for (int j = 0; j < s_address.size(); j++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("address", s_address.get(j));
            item.put("address2", s_helper_id.get(j));
            item.put("address_display", s_address_display.get(j));
            item.put("time", s_time.get(j));
            item.put("wages", s_wages.get(j));
            item.put("bonus", s_bonus.get(j));
            item.put("orderuser", s_orderuser.get(j));
            item.put("serviceid", s_serviceid.get(j));
            item.put("status", s_status.get(j));
            item.put("no_order", s_skillcode.get(j));
            item.put("score", s_score.get(j));
            item.put("skill1", s_skillcode1.get(j));
            item.put("skill2", s_skillcode2.get(j));
            item.put("skill3", s_skillcode3.get(j));
            item.put("skill4", s_skillcode4.get(j));
            item.put("skill5", s_skillcode5.get(j));
            item.put("skill6", s_skillcode6.get(j));
            item.put("matching_points", s_matching_points.get(j));
            item.put("Serv_Type", s_serv_type.get(j));
            item.put("Order_Skill", s_skillcode.get(j));
            list.add(item);

            ArrayList<HashMap<String, String>> llist = new ArrayList<HashMap<String, String>>();
            for (int k = 0; k < 1; k++) {
                HashMap<String, String> childRow = new HashMap<String, String>();
                childRow.put("order", "確認");
                llist.add(childRow);
            }
            elist.add(llist);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Registers this device's Firebase token for the account value P1, with fixed type "User" and
     * provider "FIREBASE"; the response is ignored.
     */
    public void InsertDeviceToken_TK(final String P1) {
        try {
            String TK =  FirebaseInstanceId.getInstance().getToken();
            Map<String, String> params = new HashMap<String, String>();
            params.put("P1", P1);
            params.put("P2", TK);
            params.put("P3", "User");
            params.put("P4", "FIREBASE");

            volleyService.postj("index.php?ACTION=INSERTDEVICETOKEN_TK", params, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } catch (Exception e){  }
    }

    /**
     * Looks up the device tokens of member orderuser (dia_confirm passes the helper id) and keeps
     * only the last token in the data array: with three tokens only the third is used. If none is
     * found no push is sent; otherwise get_skilldetail_to_msg adds the service summary.
     */
    private void get_FB_Token(final String Order_No, final String messageContextType, final String orderuser, final String service_id, final String Time, final String add_work, final boolean multi_helper) {
        f.sb(getActivity(), "處理中", 1);

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("P1", orderuser);
            params.put("P2", "ALL");

            volleyService.postj("index.php?ACTION=GETDEVICETOKENBYMEMID", params, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String JOB_Device_Token = "";
                    JSONArray jsonArray;
                    try {
                        jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JOB_Device_Token = jsonObject.getString("device_token");

                        }
                    } catch (Exception e) {  }

                    // An empty token, from a missing array, an empty array or a network error,
                    // stops the chain here.
                    if( !JOB_Device_Token.equals("") ){
                        get_skilldetail_to_msg(Order_No, messageContextType, JOB_Device_Token, orderuser, service_id, Time, add_work, multi_helper);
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
     * Fetches Skill1_sub of the first service record and passes everything on to push_msg; every
     * failure path still pushes, with an empty summary.
     */
    private void get_skilldetail_to_msg(final String Order_No, final String messageContextType, final String FB_Token, final String orderuser, final String service_id, final String Time, final String add_work, final boolean multi_helper) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("P1", service_id);

            volleyService.postj("index.php?ACTION=GETSERVICEBYSERVICEID", params, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");

                        String Skill1_sub = "";
                        for (int i = 0; i < 1; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Skill1_sub += jsonObject.getString("Skill1_sub");
                        }

                        push_msg(Order_No, messageContextType, FB_Token, orderuser, service_id, Time, Skill1_sub, add_work, multi_helper);
                    }catch (Exception e){
                        mProgress.setVisibility(View.GONE);
                        push_msg(Order_No, messageContextType, FB_Token, orderuser, service_id, Time, "", add_work, multi_helper);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    push_msg(Order_No, messageContextType, FB_Token, orderuser, service_id, Time, "", add_work, multi_helper);
                }
            });
        } catch (Exception e) {
            push_msg(Order_No, messageContextType, FB_Token, orderuser, service_id, Time, "", add_work, multi_helper);
        }
    }

    /**
     * "JobConfirm" builds the confirmation title and body; any other type builds a cancellation
     * text with Order_No in the title. The body joins Order_No, the time label, the skill summary
     * and add_work, and is posted together with the token and the type.
     */
    private void push_msg(String Order_No, String messageContextType, String JOB_Device_Token, String orderuser, String service_id, String serviceTime, String Skill1_sub, String add_work, boolean multi_helper) {
        String Title = "";
        String Body = "";
        if (messageContextType.equals("JobConfirm")) {
            Title = "工作已確認";
            Body = "成功配對工作，請到聊天室與僱主聯絡。\n\n\n" + Order_No + "\n\n時間：\n" + serviceTime + "\n\n服務：\n" + Skill1_sub + "地區：\n" + add_work;
        } else {
            Title = "訂單編號" + Order_No + "已取消";
            Body = "很抱歉！僱主/客戶已取消服務\n編號：\n" + Order_No + "\n\n時間：\n" + serviceTime + "\n\n服務：\n" + Skill1_sub + "地區：\n" + add_work;
        }

        try {
            // P1 is the token, P2 the title, P3 the body and P4 the message type; the response is
            // ignored.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("P1", JOB_Device_Token);
            jsonObj.put("P2", Title);
            jsonObj.put("P3", Body);
            jsonObj.put("P4", messageContextType);

                volleyService.postj("index.php?ACTION=PUSHDEVICETOKEN_FIREBASE_J", null, jsonObj, thisTAG, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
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
     * Posts factor and FAIL as P1 and P2 to UPDATESERVICESTATUS; neither outcome is read.
     */
    private void ul_Service(String factor, String FAIL) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("P1", factor);
            params.put("P2", FAIL);

            volleyService.postj("index.php?ACTION=UPDATESERVICESTATUS", params, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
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
     * Both buttons show the same completion step and open PageHome with "toConfirm". Only the call
     * button also opens the dialer.
     */
    public void cust_dialog_Skill_4_Dialog() {
        final Dialog News_dialog = new Dialog(getActivity());
        News_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        News_dialog.setContentView(R.layout.custom_common_dialog_wurl_ntitle_yn);

        TextView tv_dia_title = (TextView) News_dialog.findViewById(R.id.tv_dia_title);
        // The title is emptied so only the message shows.
        tv_dia_title.setText("");
        TextView tv_dia_message = (TextView) News_dialog.findViewById(R.id.tv_dia_message);
        tv_dia_message.setText("樂助公司會安排你與陪月員面見，你可進入WhatsApp或致電 21000000 聯絡樂助公司。");
        Button btn_ok = (Button) News_dialog.findViewById(R.id.btn_confirm);
        btn_ok.setText("致電");
        // The call button first opens PageHome and then starts the dialer on top of it, so
        // returning from the dialer lands on PageHome.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f.sb(getActivity(), "工作確認完成", 1);

                Intent to_Page_Msg = new Intent(getContext(), PageHome.class);
                to_Page_Msg.putExtra("home", "toConfirm");
                startActivity(to_Page_Msg);

                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so it needs no permission.
                Uri number = Uri.parse("tel:" + "21000000");
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
                News_dialog.dismiss();
            }
        });
        Button btn_cl = (Button) News_dialog.findViewById(R.id.btn_cancel);
        btn_cl.setText("返回");
        btn_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f.sb(getActivity(), "工作確認完成", 1);

                Intent to_Page_Msg = new Intent(getContext(), PageHome.class);
                to_Page_Msg.putExtra("home", "toConfirm");
                startActivity(to_Page_Msg);

                News_dialog.dismiss();
            }
        });

        // The window is sized to fill the screen.
        Window window = News_dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        News_dialog.show();
    }

    /**
     * Sets falseConfirm so the reload runs without progress messages, replaces every s_ and s2_
     * list including s_service_days, then reloads the orders. Failure paths and maidJobCancel call
     * it, which returns the screen to order mode.
     */
    private void DoRecRefresh() {
        falseConfirm = true;
        try {


            s_address = new ArrayList<String>();
            s_helper_id = new ArrayList<String>();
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
            s2_helper_no = new ArrayList<String>();
            s2_serv_type = new ArrayList<String>();
            s2_fixed_days = new ArrayList<String>();

            dl_rec_service_w_progress();
        } catch (Exception e) {  }
    }


    /**
     * Shows messageBody centred in a full-screen dialog whose single button closes it.
     */
    private void cust_dialog(String messageBody, String backgroundColor, String textColor) {
        final Dialog cust_dialog = new Dialog(getContext());
        cust_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cust_dialog.setContentView(R.layout.custom_common_dialog);

        TextView tv_dia_message = (TextView) cust_dialog.findViewById(R.id.tv_dia_message);
        tv_dia_message.setText(messageBody);
        tv_dia_message.setGravity(Gravity.CENTER);

        Button btn_ok = (Button) cust_dialog.findViewById(R.id.btn_confirm);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cust_dialog.dismiss();
            }
        });

        Window window = cust_dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        cust_dialog.show();
    }

    private class APITask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            for (int j = 0; j < s2_address2.size(); j++) {

                get_manbook_schedule(  s2_serviceid.get(j) );
                Log.w("APITask","Running");
            }
            updateHeaderListview();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

}
