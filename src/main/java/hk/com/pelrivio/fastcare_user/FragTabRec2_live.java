/*
 * Loads the signed-in user's confirmed service orders from the server, shows them as rows of an
 * expandable list, and lets the user chat with, cancel, complete, rate or inspect the helper on
 * each row. dl_link_service_w_progress parses the response into the parallel s_ lists, where index
 * i of each list describes the same order, and then calls listview_function. That method turns the
 * lists into the row maps in list, attaches the row adapter and starts three follow-up requests
 * per order. Each follow-up writes its result into one s_ list at its order's index and calls
 * update_helper_list, which rebuilds list from the s_ lists and notifies the adapter, so rows fill
 * in as answers arrive in any order. Cancel and complete remove a row from list and from the s_
 * lists at the same index so the two stay aligned, and every request carries thisTAG so onStop can
 * remove them together.
 */
package hk.com.pelrivio.fastcare_user;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment listing the user's confirmed services.
 *
 * Logics:
 *     The confirmed services are loaded through Volley and shown in an expandable list view.
 *     getChildView and getGroupView are overridden to arrange each entry.
 */
public class FragTabRec2_live extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Define thisTAG that is used for Volley HTTP call
     * The tag allows the pending Volley http calls to be cancelled when the user navigates off the page.
     * */
    public static final String thisTAG="TAG_FC_FragTabRec2_live";

    // For expandable list view adapter
    private SimpleExpandableListAdapter adapter, adapter_c;

    // getResources

    String price_view_detail;

    /**
     *
     * Object to implement logics for expandable list view
     * */
    ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
    /**
     * Child rows for the groups in list, one inner list per group holding a single map;
     * SimpleExpandableListAdapter pairs the inner list at index i with group i.
     */
    ArrayList<ArrayList<HashMap<String, String>>> elist=new ArrayList<ArrayList<HashMap<String, String>>>();

    /**
     * Group rows for the second list view, lv_confirm, filled by confirm_list and read by
     * adapter_c; dia_timer removes its first entry.
     */
    ArrayList<HashMap<String, String>> listc=new ArrayList<HashMap<String, String>>();
    /**
     * Children for listc, one inner list per group, each holding one map whose "order" text is
     * bound into the tv_confirm view of the child layout.
     */
    ArrayList<ArrayList<HashMap<String, String>>> elistc=new ArrayList<ArrayList<HashMap<String, String>>>();

    /**
     * Star score as a whole-number string, set from the rating bar when the rating dialog's submit
     * button is pressed and passed on to Submit_Rating.
     */
    String score_from_bar = "";
    /**
     * Text typed into the rating dialog's comment box, captured alongside score_from_bar at submit
     * time.
     */
    String comment_from_dialog = "";

    /**Object rootView
     * This is use for inflater to grab the element in pre-defined xml thru ID;
     * We use inflater.inflate to declare rootView
     * */
    View rootView;

    /** Order counters.
    *
    */
    int order_n,order_c=0, order_i=0;

    /**
     * Common utilities: account info, snackbar and rounded images.
     * */
    F commonUtil = new F();

    /**
     * Large spinner shown by dl_link_service_w_progress while the order list loads; the response
     * handler hides it after parsing or on a parse failure, and several other callbacks also hide
     * it from their catch blocks.
     */
    private ProgressBar mProgress;


    /**
     * Bitmap decode options
     *
     * */
    BitmapFactory.Options options = new BitmapFactory.Options();

    /**
     * Per-service data from the server, indexed by list position
     * */


    ArrayList <String> s_address= new ArrayList<>();
    /**
     * Real service address per order, read from Serv_Addr_Real; it also becomes the area text of
     * the cancel notification. Like each s_ list here it gains one entry per order in the same
     * loop pass, so the lists must be grown, shrunk and replaced together to keep index i pointing
     * at the same order.
     */
    ArrayList <String> s_address2 = new ArrayList<>();
    /**
     * Display text for each order's date and time; the load builds a first version from
     * DateTime_From and DateTime_To, and get_manbook_schedule later replaces it with text built
     * from the full list of service dates.
     */
    ArrayList <String> s_time = new ArrayList<>();

    /**
     * Wage label per order: either the price_view_detail string or a "$" amount, divided by the
     * manpower count when more than one helper shares the order.
     */
    ArrayList <String> s_wages = new ArrayList<>();
    /**
     * Bonus label per order, built from Extra_Wage with the same empty, "null" and "0" checks and
     * the same per-helper division as s_wages.
     */
    ArrayList <String> s_bonus = new ArrayList<>();
    /**
     * User_ID of each order, carried into the row map under "orderuser".
     */
    ArrayList <String> s_orderuser = new ArrayList<>();
    /**
     * Serv_ID of each order; it keys the follow-up picture and schedule lookups and is the service
     * id sent with the chat, cancel and complete actions.
     */
    ArrayList <String> s_serviceid = new ArrayList<>();

    ArrayList <String> s_status = new ArrayList<>();
    ArrayList <String> s_skillcode = new ArrayList<>();
    /**
     * Extra_Detail text per order, shown under the other-requirements heading of the service
     * detail dialog, where an empty value is replaced by a fixed placeholder.
     */
    ArrayList <String> s_extra_details = new ArrayList<>();

    /**
     * Rounded helper picture per order; the load adds null as a placeholder so the index stays
     * aligned, and getMemPic replaces it once a picture arrives.
     */
    ArrayList <Bitmap> s_maidicon = new ArrayList<>();
    /**
     * Fixed_Days text per order, or the literal "不固定" when the field is empty;
     * get_manbook_schedule compares against that exact literal to choose its layout, so both
     * places must change together.
     */
    ArrayList <String> s_fixed_days = new ArrayList<>();


    /**
     * Maid_ID of each order's helper; it is shown as the helper name, sent to the SID, skill and
     * certificate lookups, and passed to chat and to the complete request.
     */
    ArrayList <String> s_maid_name = new ArrayList<>();

    /**
     * Helper SID label per order; it starts as an empty string and get_helper_SID replaces it with
     * a prefixed value.
     */
    ArrayList <String> s_sid = new ArrayList<>();
    /**
     * Serv_Type per order; the chat button compares it with "MANBOOK" to choose between the call
     * dialog and the chat screen.
     */
    ArrayList <String> s_serv_type = new ArrayList<>();

    String chat_userName;
    TextView tv_no_order;

    /**** swipe refresh ****/
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Request helper created in onCreate and used for every server call in this fragment; each
     * call passes thisTAG so onStop can remove them as a group.
     */
    VolleyService volleyService;

    // Expandable ListView
    ExpandableListView lv_confirm,lv_today;

    /**
     * Header labels for the two list sections; listview_function looks both up and hides them.
     */
    TextView confirm,order;


    /**
     * Rating bar of the most recent rating dialog; replaced each time RatingDialog_Completed
     * builds a dialog, and read when that dialog's submit button is pressed.
     */
    RatingBar mBar;
    /**
     * Comment box of the most recent rating dialog, read together with mBar on submit.
     */
    EditText et_comment;
    /**
     * Empty-state panel; listview_function hides it whatever the order count.
     */
    LinearLayout no_order;

    ScrollView sv_order;

    byte[] decodedString;
    Bitmap decodedByte;
    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay
     * and take no arguments.
     */
    public FragTabRec2_live(){
        // Required empty public constructor
    }

    /**
     * onCreate runs before onCreateView, so the request helper exists by the time onCreateView
     * queues the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Volley instance
        volleyService = new VolleyService(getContext());
        // Cached because the response parser uses it as the wage text for orders with no usable
        // Total_Wage.
        price_view_detail = getResources().getString(R.string.price_view_detail);
    }


    /**
     * Inflates the layout, resets the per-order lists, queues the load and wires pull-to-refresh;
     * rows appear later, when the load's response reaches listview_function.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // We first inflate with the root view
        rootView = inflater.inflate(R.layout.frag_tab_rec2_live_w_progress_swipe, container, false);
        mProgress = (ProgressBar) rootView.findViewById(R.id.pb_dl_big);
        // Stays hidden until dl_link_service_w_progress shows it at the start of the request.
        mProgress.setVisibility(View.GONE);

        // Fresh lists are assigned rather than cleared, so a view recreated on the same fragment
        // instance starts from empty lists; exceptions from building the lists or queuing the
        // request are swallowed and leave the list empty.
        try{

            // Initialise the object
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
            s_maidicon = new ArrayList<>();
            s_fixed_days = new ArrayList<>();
            s_maid_name = new ArrayList<>();
            s_sid = new ArrayList<>();
            s_serv_type = new ArrayList<>();
            // Async volley call
            dl_link_service_w_progress();
        }catch(Exception e){
        }


        swipeRefreshLayout=(SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The fragment itself is the refresh listener, so a pull gesture calls onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);


        return  rootView;

    }







    /** Drops one order's entry from every s_ list. */
    private void removeEntry(int position) {
        // Called by the cancel and complete handlers after they have removed the same position
        // from list, so adapter row i and s_ entry i keep describing the same order. The position
        // must be in range for all fifteen lists.
        s_address.remove(position);
        s_address2.remove(position);
        s_time.remove(position);
        s_wages.remove(position);
        s_bonus.remove(position);
        s_orderuser.remove(position);
        s_serviceid.remove(position);
        s_status.remove(position);
        s_maidicon.remove(position);
        s_fixed_days.remove(position);
        s_maid_name.remove(position);
        s_sid.remove(position);
        s_skillcode.remove(position);
        s_serv_type.remove(position);
        s_extra_details.remove(position);
    }

    /*
         Swipe Function
         reload new list
                */
    @Override
    public void onRefresh() {

        // Same reset as in onCreateView; the rows shown are emptied with the s_ lists and rebuilt
        // once the response arrives.
        try{
            // Initialise the object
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
            s_maidicon = new ArrayList<>();
            s_fixed_days = new ArrayList<>();
            s_maid_name = new ArrayList<>();
            s_sid = new ArrayList<>();
            s_serv_type = new ArrayList<>();
            // update_helper_list calls notifyDataSetChanged on adapter, which only exists once a
            // first response has run listview_function, so the call is skipped before that.
            if (adapter != null) update_helper_list();
            // Async volley call
            dl_link_service_w_progress();
        }catch(Exception e){
        }
       // The swipe indicator stops as soon as the request is queued, not when it answers;
       // mProgress is what shows the reload in progress.
       swipeRefreshLayout.setRefreshing(false);

    }




    // Send the response to display in list view

    public void listview_function(){

        // Find list View;
        lv_confirm = (ExpandableListView) rootView.findViewById(R.id.lv_confirm);
        // lv_today receives the confirmed orders; lv_confirm is hidden further down and only gets
        // rows through confirm_list.
        lv_today= (ExpandableListView) rootView.findViewById(R.id.lv_today);

        // The order_n is the total number of orders
        order_n= s_address.size();

        sv_order=(ScrollView)rootView.findViewById(R.id.Scroll);


        // list is the adapter's data, so it is emptied and refilled in place; update_helper_list
        // relies on working with this same list object.
        if (!list.isEmpty()) list.clear();


        // loop to put order into slot one by one
        for(int i=0;i<s_address.size();i++) {

            // Create a hashmap for the order information
            HashMap<String, String> order = new HashMap<String, String>();
            // Each row map copies index i of every s_ list it needs; the keys are the names that
            // the adapter's from array and the click handlers read back.
            order.put("address", s_address.get(i));
            order.put("address2",s_address2.get(i));
            order.put("time",s_time.get(i));
            order.put("wages", s_wages.get(i));
            order.put("bonus", s_bonus.get(i));
            order.put("orderuser", s_orderuser.get(i));
            order.put("serviceid", s_serviceid.get(i));
            order.put("status",s_status.get(i));
            // The "no_order" key carries the skill code string; getGroupView parses it as an int,
            // so "0004" becomes 4 and selects the fourth case.
            order.put("no_order",s_skillcode.get(i));
            order.put("sid",s_sid.get(i));
            order.put("maid_name",s_maid_name.get(i));
            // Read back by the chat button to pick the call dialog for MANBOOK bookings.
            order.put("Serv_Type",s_serv_type.get(i));

            list.add(order);

            // Create a hashmap for the order child information
            ArrayList<HashMap<String, String>> child = new ArrayList<HashMap<String, String>>();

            // Loop for each order child
            for (int j = 0; j < 1; j++) {

                // Create a hashmap for the order child information
                HashMap<String, String> ordernew = new HashMap<String, String>();
                // The child label is stored, but the child from and to arrays below are empty, so
                // nothing from it is bound into the child layout.
                ordernew.put("order", "確認"+ i +j);

                child.add(ordernew);
            }
            // Assign the order child to the order information Array list
            elist.add(child);

        }


        // Hide the list views if the order no is 0

        if(order_n>0){
            // Both list views share one visibility switch here; lv_confirm is hidden again
            // unconditionally after the adapter is set.
            lv_confirm.setVisibility(View.VISIBLE);
            lv_today.setVisibility(View.VISIBLE);
        }else{
            lv_confirm.setVisibility(View.GONE);
            lv_today.setVisibility(View.GONE);
        }



        // Use simple expandable list view

        adapter=new SimpleExpandableListAdapter(
                getActivity(),
                list,
                R.layout.list_order_confirm,
                new String[]{"address", "address2", "time","wages","bonus","timestamp"},
                new int[]{R.id.tv_address, R.id.tv_address2, R.id.tv_time,R.id.btn_price,R.id.btn_bonus,R.id.tv_timestamp},
                elist,
                R.layout.list_expand_confirm,
                new String[]{},
                new int[]{}
        )
        {   // Overwrite the getcild view
            // Child rows are left exactly as the base adapter builds them.
            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

                return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

            }
            // Overwrite the getgroup view
            @Override
            public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {



                // The base adapter binds address, address2, time, wages and bonus into their
                // views; the row maps carry no "timestamp" key, and that view is hidden just
                // below.
                View view=super.getGroupView(groupPosition, isExpanded, convertView, parent);
                TextView tv_timestamp = (TextView) view.findViewById(R.id.tv_timestamp);
                TextView btn_bonus = (TextView) view.findViewById(R.id.btn_bonus);

                LinearLayout ll_skillset1, ll_skillset2,ll_skillset3,ll_skillset4,ll_skillset5,ll_skillset6;


                ll_skillset1 = (LinearLayout) view.findViewById(R.id.ll_skillset1);
                ll_skillset2 = (LinearLayout) view.findViewById(R.id.ll_skillset2);
                ll_skillset3 = (LinearLayout) view.findViewById(R.id.ll_skillset3);
                ll_skillset4 = (LinearLayout) view.findViewById(R.id.ll_skillset4);
                ll_skillset5 = (LinearLayout) view.findViewById(R.id.ll_skillset5);
                ll_skillset6 = (LinearLayout) view.findViewById(R.id.ll_skillset6);


                tv_timestamp.setVisibility(View.GONE);

                // Parsed once here and captured by the chat click handler; the skill code must be
                // a decimal integer string for parseInt to succeed.
                final int case_no = Integer.parseInt(list.get(groupPosition).get("no_order"));

                // Show the skill set icons that match the skill code
                if (Integer.parseInt(list.get(groupPosition).get("no_order")) == 1) {

                    // Each branch sets all six skill panels because a recycled row view keeps the
                    // visibility of the row it showed last. Codes 1 to 6 show only their own
                    // panel; 7 shows panels 1, 2 and 5; 8 shows 1 and 2; 9 shows 1 and 5; 10 shows
                    // 2 and 5.
                    ll_skillset1.setVisibility(View.VISIBLE);
                    ll_skillset2.setVisibility(View.GONE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.GONE);
                    ll_skillset6.setVisibility(View.GONE);



                }else if (Integer.parseInt(list.get(groupPosition).get("no_order")) == 2) {

                    ll_skillset1.setVisibility(View.GONE);
                    ll_skillset2.setVisibility(View.VISIBLE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.GONE);
                    ll_skillset6.setVisibility(View.GONE);


                }else if (Integer.parseInt(list.get(groupPosition).get("no_order")) == 3) {

                    ll_skillset1.setVisibility(View.GONE);
                    ll_skillset2.setVisibility(View.GONE);
                    ll_skillset3.setVisibility(View.VISIBLE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.GONE);
                    ll_skillset6.setVisibility(View.GONE);




                }else if (Integer.parseInt(list.get(groupPosition).get("no_order")) == 4) {

                    ll_skillset1.setVisibility(View.GONE);
                    ll_skillset2.setVisibility(View.GONE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.VISIBLE);
                    ll_skillset5.setVisibility(View.GONE);
                    ll_skillset6.setVisibility(View.GONE);


                }else if (Integer.parseInt(list.get(groupPosition).get("no_order")) == 5) {

                    ll_skillset1.setVisibility(View.GONE);
                    ll_skillset2.setVisibility(View.GONE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.VISIBLE);
                    ll_skillset6.setVisibility(View.GONE);



                }else if (Integer.parseInt(list.get(groupPosition).get("no_order")) == 6) {

                    ll_skillset1.setVisibility(View.GONE);
                    ll_skillset2.setVisibility(View.GONE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.GONE);
                    ll_skillset6.setVisibility(View.VISIBLE);



                }else if (Integer.parseInt(list.get(groupPosition).get("no_order")) == 7) {

                    ll_skillset1.setVisibility(View.VISIBLE);
                    ll_skillset2.setVisibility(View.VISIBLE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.VISIBLE);
                    ll_skillset6.setVisibility(View.GONE);


                }else if (Integer.parseInt(list.get(groupPosition).get("no_order")) == 8) {

                    ll_skillset1.setVisibility(View.VISIBLE);
                    ll_skillset2.setVisibility(View.VISIBLE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.GONE);
                    ll_skillset6.setVisibility(View.GONE);


                }else if (Integer.parseInt(list.get(groupPosition).get("no_order")) == 9) {

                    ll_skillset1.setVisibility(View.VISIBLE);
                    ll_skillset2.setVisibility(View.GONE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.VISIBLE);
                    ll_skillset6.setVisibility(View.GONE);


                }else if (Integer.parseInt(list.get(groupPosition).get("no_order")) == 10) {

                    ll_skillset1.setVisibility(View.GONE);
                    ll_skillset2.setVisibility(View.VISIBLE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.VISIBLE);
                    ll_skillset6.setVisibility(View.GONE);


                }else {

                    // Any other code, such as 0 or 11, gets the same panels as code 7: 1, 2 and 5.
                    ll_skillset1.setVisibility(View.VISIBLE);
                    ll_skillset2.setVisibility(View.VISIBLE);
                    ll_skillset3.setVisibility(View.GONE);
                    ll_skillset4.setVisibility(View.GONE);
                    ll_skillset5.setVisibility(View.VISIBLE);
                    ll_skillset6.setVisibility(View.GONE);
                }



                // The icon slot holds null until getMemPic fills it, and a null bitmap leaves the
                // image empty. The catch covers positions past the end of the s_ lists.
                try {

                    // Get the layout id of each slot in the order
                    ImageView maid_icon = (ImageView) view.findViewById(R.id.iv_maid_icon);

                    maid_icon.setImageBitmap(s_maidicon.get(groupPosition));

                    TextView maid_name = (TextView) view.findViewById(R.id.tv_maid_name);

                    maid_name.setText(s_maid_name.get(groupPosition));

                } catch (Exception e) {
                    // Icon or name not available yet
                }


                TextView tv_pending = (TextView) view.findViewById(R.id.tv_pending);

                // Confirmed rows hide the pending label, unlike the rows built by confirm_list,
                // which show it.
                tv_pending.setVisibility(View.GONE);

                ImageView img_shadow = (ImageView) view.findViewById(R.id.img_shadow);
                ImageView img_shadow2 = (ImageView) view.findViewById(R.id.img_shadow2);

                // The two shadow images follow the group's expansion state, so they appear only
                // while its child row is open.
                if(isExpanded)
                {
                    img_shadow.setVisibility(View.VISIBLE);
                    img_shadow2.setVisibility(View.VISIBLE);
                }
                else
                {
                    img_shadow.setVisibility(View.GONE);
                    img_shadow2.setVisibility(View.GONE);
                }

                // The handlers below are attached on each bind and capture groupPosition, so after
                // rows are removed and rebound they act on whichever order sits at that position.
                LinearLayout btn_chat = (LinearLayout) view.findViewById(R.id.btn_chat_hollow);

                /*
                * Chat Btn
                * Button onCLickListener
                * */
                btn_chat.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent;

                        // Confinement care bookings cannot chat; offer a phone call instead
                        if (case_no==4 && list.get(groupPosition).get("Serv_Type").equals("MANBOOK")){

                            // Builds a two-button dialog instead of opening chat; the positive
                            // button leads to the dialer and the negative button only closes the
                            // dialog.
                            AlertDialog.Builder dia_call = new AlertDialog.Builder(getActivity());
                            dia_call
                                    .setMessage("示例公司會安排你與陪月員面見，你可進入WhatsApp或致電 55550123 聯絡示例公司。")
                                    .setPositiveButton("致電", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {

                                            // Without the CALL_PHONE grant the positive button
                                            // just closes the dialog and no dialer opens; no
                                            // permission request is made here.
                                            if (ContextCompat.checkSelfPermission(getContext(),
                                                    Manifest.permission.CALL_PHONE)
                                                    == PackageManager.PERMISSION_GRANTED) {
                                                //If there is permission, call to:
                                                Uri number = Uri.parse("tel:" + "55550123");
                                                // ACTION_DIAL opens the dialer with the number
                                                // filled in and leaves placing the call to the user.
                                                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                                startActivity(callIntent);
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog dialog = dia_call.create();
                            dialog.show();

                        }else{

                            // Every other order opens the chat screen with the helper id and
                            // service id read from the row map at click time.
                            intent = new Intent(getActivity(), PageChat.class);
                            intent.putExtra("maidName", list.get(groupPosition).get("maid_name"));
                            intent.putExtra("serviceid", list.get(groupPosition).get("serviceid"));
                            intent.putExtra("fromFB", ""); // no value for fromFB
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }

                    }
                });


                ImageView btn_cancel = (ImageView) view.findViewById(R.id.btn_cancel);

                /*
                * Cancel Btn
                * Button onCLickListener
                * */
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new cancel dialog is built on each click and shown at once;
                        // s_maid_name supplies the helper id, and address2 becomes the area text
                        // of the cancel notification.
                        dia_confirm(s_maid_name.get(groupPosition), list.get(groupPosition).get("time"), Integer.parseInt(list.get(groupPosition).get("no_order")), groupPosition, list.get(groupPosition).get("serviceid"),list.get(groupPosition).get("address2")).show();
                    }
                });


                TextView btn_complete = (TextView) view.findViewById(R.id.tv_complete);

                /*
                * Complete Btn
                * Button onCLickListener
                * */
                btn_complete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds and shows the completion dialog with this row's helper id and
                        // service id in the same way.
                        dia_complete(s_maid_name.get(groupPosition), list.get(groupPosition).get("time"), Integer.parseInt(list.get(groupPosition).get("no_order")), groupPosition, list.get(groupPosition).get("serviceid")).show();
                    }
                });

                LinearLayout ll_maid_sum = (LinearLayout) view.findViewById(R.id.ll_maid_sum);


                ll_maid_sum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The helper's skills and certificates take two requests,
                        // get_skill_n_cert_to_dia and then get_cert_to_dia_2, before the dialog
                        // appears.
                        get_skill_n_cert_to_dia(s_maid_name.get(groupPosition));

                    }
                });


                // put SID to the list view
                TextView sid_tv = (TextView)view.findViewById(R.id.tv_sid);
                String sid_tv_str = list.get(groupPosition).get("sid");
                // The SID text starts empty and fills in once get_helper_SID answers and the rows
                // are rebuilt.
                sid_tv.setText(sid_tv_str);

                RelativeLayout touch = (RelativeLayout) view.findViewById(R.id.touch);

                touch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The service detail dialog first fetches the skill summary and then the
                        // service dates; the row's time text and extra detail are passed along as
                        // the fallback content.
                        get_skilldetail_to_schedule_dia(list.get(groupPosition).get("serviceid"),list.get(groupPosition).get("time"),s_extra_details.get(groupPosition),list.get(groupPosition).get("no_order"));

                    }
                });

                return view;


            }
        };

        lv_today.setAdapter(adapter);
        lv_today.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Returning true consumes the group click, so tapping a header does not expand or
                // collapse it.
                return true;
            }
        });

        confirm = (TextView) rootView.findViewById(R.id.tv_confirm);
        confirm.setVisibility(View.GONE);
        order = (TextView) rootView.findViewById(R.id.tv_order);
        order.setVisibility(View.GONE);
        no_order = (LinearLayout) rootView.findViewById(R.id.tv_no_order);
        no_order.setVisibility(View.GONE);
        tv_no_order = (TextView) rootView.findViewById(R.id.tv_no_order_tv);


        // Hide the confirm list view


        lv_confirm.setVisibility(View.GONE);

        // Passing -1 as the group matches no index, so only groups already expanded add their
        // children, and flag 0 subtracts nothing: the list gets the full measured height of its
        // current rows.
        setListViewHeight(lv_today,-1,0);

        // Three lookups per order, each patching one s_ list at index i and then rebuilding the
        // rows; n orders queue 3n requests whose answers can arrive in any order.
        for(int i=0;i<s_address2.size();i++) {

            get_helper_SID(s_maid_name.get(i),i,"Y");
            getMemPic(s_serviceid.get(i), i, "Y");
            get_manbook_schedule(s_serviceid.get(i),i,"Y");

        }

        // Rebuilds the rows at once so they show with the placeholder SID, icon and time until the
        // lookups answer.
        update_helper_list();

    }





    // Alert dialog for cancel button
    public Dialog dia_confirm(String maid_ID, String time, int caseNo, final int groupPosition, final String Serv_ID, final String add_work)
    {

        Log.i("JobCancel",add_work);
        // Builds, but does not show, a dialog with a confirm-cancel button and a go-to-chat
        // button; the cancel button handler shows it.
        AlertDialog.Builder dia_cancel = new AlertDialog.Builder(getActivity());
        dia_cancel
                .setMessage("要取消服務？")
                .setPositiveButton("確認取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {



                        // Counter bookkeeping: one order fewer listed, one more handled.
                        order_n = order_n - 1;
                        order_c = order_c + 1;

                        // The group is collapsed while its position still refers to this order,
                        // before the removal shifts the later rows up by one.
                        lv_today.collapseGroup(groupPosition); //collapse the group

                        // list is edited directly so the adapter drops the row at once. The s_
                        // lists are shortened further down.
                        list.remove(groupPosition);
                        // The adapter holds this same list object, so removing the map and
                        // notifying is enough to drop the row from the screen.
                        adapter.notifyDataSetChanged();

                        // After the removal, groupPosition names the row that moved up. If that
                        // row and all others are collapsed, its child height is added by the
                        // toggle rule and subtracted again by flag 1: two remaining 120 px groups
                        // with an 80 px child and 2 px dividers give 240 + 80 − 80 + 2 = 242.
                        setListViewHeight(lv_today, groupPosition, 1);



                        // The notification reads s_address, s_maid_name and s_time at
                        // groupPosition. These reads must stay above the removal below, which
                        // drops that entry.
                        try {
                            //Firebase Token
                            Log.w("pass_data", s_address.get(groupPosition)+ s_maid_name.get(groupPosition)+Serv_ID+ s_time.get(groupPosition));
                            // The notification chain takes the order number text, helper id, time
                            // text and area as arguments; it runs asynchronously and uses only
                            // these values.
                            get_FB_Token_v2(s_address.get(groupPosition),"JobCancel", s_maid_name.get(groupPosition),Serv_ID, s_time.get(groupPosition),add_work);

                            // Action Job Cancel
                            maidJobCancel(Serv_ID, maid_ID);



                            // The entry is dropped from the s_ lists too, so they stay in step with list.
                            removeEntry(groupPosition);


                        } catch (Exception e){
                            // Catch error
                        }



                    }
                })
                        .setNegativeButton("進入聊天室",new DialogInterface.OnClickListener(){
                            // The negative button opens chat for this order instead of cancelling;
                            // the helper id is read from s_maid_name at click time.
                            public void onClick(DialogInterface dialog,int id) {

                                Intent intent = new Intent(getActivity(), PageChat.class);
                                intent.putExtra("maidName", s_maid_name.get(groupPosition));
                                intent.putExtra("serviceid", Serv_ID);
                                intent.putExtra("fromFB", ""); // no value for fromFB
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.dismiss();

                            }
                        });

        AlertDialog dialog = dia_cancel.create();

        // Returned unshown; the caller calls show on it.
        return dialog;
    }

    public Dialog dia_complete(String maid_ID, String time, int caseNo, final int groupPosition, final String Serv_ID)
    {

        // Same structure as dia_confirm: the positive button removes the row locally and then
        // sends the completion, and the negative button only closes the dialog.
        AlertDialog.Builder dia_complete = new AlertDialog.Builder(getActivity());
        dia_complete
                .setMessage("服務員是否已完成工作？\n注意，如工作訂單未完成，請按”否”，\n否則聊天空功能會關閉而不能還原！\n確定工作已完成？")
                .setPositiveButton("是",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        // Same counter bookkeeping as in the cancel dialog.
                        order_n = order_n - 1;
                        order_c = order_c + 1;

                        lv_today.collapseGroup(groupPosition); //collapse the group

                        // The row leaves lv_today at once, before the server has confirmed the
                        // completion.
                        list.remove(groupPosition);
                        adapter.notifyDataSetChanged();

                        // Same height recalculation as after a cancel: groupPosition now names the
                        // row that moved up into this position.
                        setListViewHeight(lv_today, groupPosition, 1);

                        try {

                            // The entry is dropped from the s_ lists too, so they stay in step with list.
                            removeEntry(groupPosition);

                            // Serv_ID and maid_ID were passed in as arguments, so they survive the
                            // removal above. The rating dialog opens only if the server answers
                            // status true.
                            maidJobComplete(Serv_ID, maid_ID);

                        } catch (Exception e){
                        }
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    // Answering no leaves the order and its chat untouched.
                    public void onClick(DialogInterface dialog,int id) {

                        dialog.dismiss();

                    }
                });

        AlertDialog dialog = dia_complete.create();
        return dialog;

    }


    // Alert dialog for gain job box

    public void dia_timer(final String add, final String time, int caseNo)
    {
        // A new non-daemon Timer is created on each call; its task runs once, 7000 ms after
        // scheduling, on the timer's own thread.
        Timer timer = new Timer(false);
        timer.schedule(new TimerTask() {
            public void run() {
                // Views and dialogs must be touched on the main thread, so the task hands its work
                // to runOnUiThread; getActivity must still return an activity when the timer
                // fires.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Shows the job-won dialog, then removes the first row of the lv_confirm
                        // list and shrinks that list.
                        dia_get(add,  time).show();

                        order_c=order_c-1;

                        // Removes the first group from listc; adapter_c shares listc, so notifying
                        // updates lv_confirm.
                        listc.remove(0);
                        adapter_c.notifyDataSetChanged();

                        setListViewHeight(lv_confirm,order_c,0);

                        // when there is no more than 0 order, remove the parent list view of confirm list
                        if(order_c==0) {
                            // With no rows left, the header is hidden and the list height
                            // recalculated.
                            confirm.setVisibility(View.GONE);
                            setListViewHeight(lv_confirm, -1, 1);
                        }
                    }
                });
            }
        }, 7000);


    }

    public Dialog dia_get(String add, String time)
    {
        // The message inserts the address and time passed in; the dialog is returned unshown for
        // the caller to show.
        AlertDialog.Builder dia_get = new AlertDialog.Builder(getActivity());
        dia_get
                .setMessage("恭喜你取得以下工作!\n地點: " + add + "\n時間: " + time + "\n請立即與客戶聯絡")
                .setPositiveButton("前往聊天室",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {



                        // The chat screen opens here without extras, unlike the row chat buttons,
                        // which pass the helper id and service id.
                        Intent intent = new Intent(getActivity(), PageChat.class);

                        startActivity(intent);

                    }
                })
                .setNegativeButton("返回主目錄",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int id) {

                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = dia_get.create();
        return dialog;
    }

    // List view onclick listener
    public void confirm_list(int position)
    {



        // Logs the position and, for any position other than -1, copies that order into listc and
        // rebuilds the lv_confirm adapter around it.
        Log.w("FragTabNow",Integer.toString(position));


        // When the onclicklistener doesn't not point to the whole list(no confirm no job)
        if(position != -1) {
            // Create a hashmap for a new order
            HashMap<String, String> order = new HashMap<String, String>();
            // Only the five fields shown by the list_order layout are copied; position indexes the
            // s_ lists directly.
            order.put("address", s_address.get(position));
            order.put("address2",s_address2.get(position));
            order.put("time",s_time.get(position));
            order.put("wages", s_wages.get(position));
            order.put("bonus", s_bonus.get(position));
            listc.add(order);

            // Create a hashmap for the order child information
            ArrayList<HashMap<String, String>> child = new ArrayList<HashMap<String, String>>();

            // Loop for each order child
            for (int j = 0; j < 1; j++) {

                // Create a hashmap for the order child information
                HashMap<String, String> ordernew = new HashMap<String, String>();
                // The child label includes the loop index and the position, and is bound into
                // tv_confirm through the child from and to arrays.
                ordernew.put("order", "取消\n確認"+ j + position);
                child.add(ordernew);
            }
            // Assign the order child to the order information Array list
            elistc.add(child);

            // Add child info into each child order
             adapter_c=new SimpleExpandableListAdapter(
                    getActivity(),
                    listc,
                    R.layout.list_order,
                    new String[]{"address", "address2",  "time","wages","bonus","timestamp"},
                    new int[]{R.id.tv_address,R.id.tv_address2,  R.id.tv_time,R.id.btn_price,R.id.btn_bonus

                            ,R.id.tv_timestamp},
                    elistc,
                    R.layout.list_expand,
                    new String[]{"order"},
                    new int[]{R.id.tv_confirm}
            )	// Add click listener to the confirm button in the list
             {
                 // Each bound child gets a click listener on its confirm text that shows a toast
                 // naming its group and child positions.
                 @Override
                 public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


                     View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);


                     TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
                     tv_confirm.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                            Toast.makeText(getActivity(), "clicked " + groupPosition + " " + childPosition, Toast.LENGTH_SHORT).show();
                         }
                     });
                     return view;
                 }

                 @Override
                 public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {



                     // Base binding as in lv_today, then per-code visibility changes; the skill
                     // code is read from list at groupPosition.
                     View view=super.getGroupView(groupPosition, isExpanded, convertView, parent);


                     TextView tv_timestamp = (TextView) view.findViewById(R.id.tv_timestamp);
                     TextView btn_bonus = (TextView) view.findViewById(R.id.btn_bonus);
                     LinearLayout ll_skillset1 = (LinearLayout) view.findViewById(R.id.ll_skillset1);
                     LinearLayout ll_skillset2 = (LinearLayout) view.findViewById(R.id.ll_skillset2);
                     LinearLayout ll_skillset3 = (LinearLayout) view.findViewById(R.id.ll_skillset3);


                     if (Integer.parseInt(list.get(groupPosition).get("no_order")) != 2   && Integer.parseInt(list.get(groupPosition).get("no_order")) != 3 && Integer.parseInt(list.get(groupPosition).get("no_order")) != 5 && Integer.parseInt(list.get(groupPosition).get("no_order")) != 7){
                         tv_timestamp.setVisibility(View.VISIBLE);
                         tv_timestamp.setHeight(50);
                     }else{
                         tv_timestamp.setVisibility(View.INVISIBLE);
                         tv_timestamp.setHeight(0);
                     }

                     tv_timestamp.setVisibility(View.GONE);

                     // Codes 2, 5, 6 and 7 hide the bonus text but keep its space, since an
                     // INVISIBLE view still takes part in layout.
                     if (Integer.parseInt(list.get(groupPosition).get("no_order")) != 2 && Integer.parseInt(list.get(groupPosition).get("no_order")) != 5 && Integer.parseInt(list.get(groupPosition).get("no_order")) != 6 && Integer.parseInt(list.get(groupPosition).get("no_order")) != 7){
                         btn_bonus.setVisibility(View.VISIBLE);
                     }else{
                         btn_bonus.setVisibility(View.INVISIBLE);
                     }


                     // Codes 0, 1 and 6 show skill panel 1; among the rest, 2 and 4 show panel 2,
                     // and 3 and 5 show panel 3.
                     if (Integer.parseInt(list.get(groupPosition).get("no_order")) != 0 && Integer.parseInt(list.get(groupPosition).get("no_order")) != 1 && Integer.parseInt(list.get(groupPosition).get("no_order")) != 6 ){

                         if (Integer.parseInt(list.get(groupPosition).get("no_order")) == 2 || Integer.parseInt(list.get(groupPosition).get("no_order")) == 4 ){

                             ll_skillset1.setVisibility(View.INVISIBLE);
                             ll_skillset2.setVisibility(View.VISIBLE);
                             ll_skillset3.setVisibility(View.INVISIBLE);


                         }else if (Integer.parseInt(list.get(groupPosition).get("no_order")) == 3 || Integer.parseInt(list.get(groupPosition).get("no_order")) == 5 ) {

                             ll_skillset1.setVisibility(View.INVISIBLE);
                             ll_skillset2.setVisibility(View.INVISIBLE);
                             ll_skillset3.setVisibility(View.VISIBLE);

                         }

                     }else{
                         ll_skillset1.setVisibility(View.VISIBLE);
                         ll_skillset2.setVisibility(View.INVISIBLE);
                         ll_skillset3.setVisibility(View.INVISIBLE);

                     }

                     TextView tv_pending = (TextView) view.findViewById(R.id.tv_pending);
                     // Rows in this list show the pending label.
                     tv_pending.setVisibility(View.VISIBLE);

                     TextView tv_timer = (TextView) view.findViewById(R.id.tv_timer);
                     tv_timer.setVisibility(View.GONE);

                     ImageView img_shadow = (ImageView) view.findViewById(R.id.img_shadow);
                     ImageView img_shadow2 = (ImageView) view.findViewById(R.id.img_shadow2);

                     if(isExpanded)
                     {
                         img_shadow.setVisibility(View.VISIBLE);
                         img_shadow2.setVisibility(View.VISIBLE);
                     }
                     else
                     {
                         img_shadow.setVisibility(View.GONE);
                         img_shadow2.setVisibility(View.GONE);
                     }

                     return view;
                 }



             };
            // The adapter is replaced on each call, so the new adapter sees every map added to
            // listc so far.
            lv_confirm.setAdapter(adapter_c);
            lv_confirm.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Group clicks are consumed here as well, so tapping a header does not toggle
                    // it.
                    return true;
                }
            });
        }

        // Adjust the height for the confirm list after it is populated
        setListViewHeight(lv_confirm, -1, 0);


    }

    /*
    * fix the height of the listviews
    * */

    private void setListViewHeight(ExpandableListView listView,
                                   int group, int color_flag) {  // color_flag 1 => subtract the last measured child height
        // Sums the measured heights of all group views, adds the children of the groups picked by
        // the toggle rule below, subtracts one child height when color_flag is 1, adds the
        // dividers, then fixes the list's layout height to that total. The list must already have
        // an adapter.
        ExpandableListAdapter listAdapter = listView
                .getExpandableListAdapter();

        int totalHeight = 0;

        // Measures at the list's current width with EXACTLY so text wraps as it will on screen;
        // before the first layout pass getWidth returns 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.EXACTLY);

        // Holds the height of the last child measured, which is what color_flag subtracts.
        int height = 0;


        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            // A null convertView makes the adapter inflate a fresh view for measuring, running the
            // same binding code as for the visible rows.
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            // UNSPECIFIED lets each view report its full natural height.
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight+= groupItem.getMeasuredHeight();

            // An exclusive-or: children count for expanded groups other than group, and for group
            // itself only while it is collapsed, so the total is the height the list will have
            // once group's expansion is toggled. With group -1 no index matches, and the result is
            // simply the current state.
            if(((listView.isGroupExpanded(i)) && (i!=group))|| ((!listView.isGroupExpanded(i)) && (i==group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,listView);

                    listItem.measure(desiredWidth,View.MeasureSpec.UNSPECIFIED);

                    height= listItem.getMeasuredHeight();

                    totalHeight += listItem.getMeasuredHeight();


                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Worked example: two groups of 120 px, a 2 px divider, group 1 collapsed with one 80 px
        // child; flag 0 gives 240 + 80 + 2 = 322, and flag 1 gives 322 − 80 = 242.
        params.height = totalHeight - color_flag * height + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));

        listView.setLayoutParams(params);
        listView.requestLayout();
    }



    // Order Display Screen


    private void dl_link_service_w_progress() {

        //Display progress dialog
        mProgress.setVisibility(View.VISIBLE);

        // An exception from the account read or from building the request is swallowed, and no
        // request is queued.
        try
        {
            // Form parameters: P4 carries the third element returned by commonUtil.sys_getac and
            // P5 the value ALL.
            Map<String, String> show_loader = new HashMap<>();
            show_loader.put("P4", commonUtil.sys_getac(getActivity())[2]); // Access Token of user
            show_loader.put("P5", "ALL");


            // Date range: from 100 days ago to 2 days ahead
            String chat_endDate = "";
            // Both bounds stay empty strings if the date formatting below fails, and are sent that
            // way.
            String chat_startDate = "";
            try {
                // Timestamps are formatted in the device's default time zone and locale as
                // year-month-day then hours:minutes:seconds.
                final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Calendar c = Calendar.getInstance();
                c.setTime(Calendar.getInstance().getTime());
                // The window starts 100 days before now and ends 2 days after now, so orders dated
                // up to two days ahead are included.
                c.add(Calendar.DATE, -100);
                Date startDate = c.getTime();


                Calendar k = Calendar.getInstance();
                k.setTime(Calendar.getInstance().getTime());
                k.add(Calendar.DATE, 2);
                Date endDate = k.getTime();

                chat_startDate = df.format(startDate);

                chat_endDate= df.format(endDate);
            } catch (Exception d) {


            }



            // The JSON body asks for all services whose service status and helper status are both
            // CONFIRM within that window.
            JSONObject show_loader_j = new JSONObject();
            show_loader_j.put("Serv_ID","ALL");
            show_loader_j.put("Serv_Status", "CONFIRM");
            show_loader_j.put("Maid_Status", "CONFIRM");
            show_loader_j.put("DateTimeAfter", chat_startDate);
            show_loader_j.put("DateTimeBefore", chat_endDate);
            // The form map and the JSON body travel in one request; the listener runs once the
            // server answers.
            volleyService.postj("index.php?ACTION=GETSERVICEMAIDSERVICEBYIDSTATUS_USER_TK_J_LITE", show_loader, show_loader_j, thisTAG, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.w("dl_link",response.toString());
                    try {
                        // A response without a "data" array throws here, and the catch below only
                        // hides the spinner, so no rows are built.
                        final JSONArray resultData = response.getJSONArray("data");


                        for(int i=0;i<resultData.length();i++) {
                            final JSONObject dataset0 = resultData.getJSONObject(i);


                            try {

                                // Order number label. Shared orders (Manpower_Total above 1) whose
                                // Serv_ID differs from Serv_Sub_ID and that carry a Ref_ID get
                                // Ref_ID plus a letter: Seq 1 gives (char)(1 + 64) = 'A' and Seq 2
                                // gives 'B', so Ref_ID 100 with Seq 2 shows as 100B. The other
                                // cases show _ID_Service.
                                if(Integer.parseInt(dataset0.getString("Manpower_Total")) > 1){
                                    if(dataset0.getString("Serv_ID").equals(dataset0.getString("Serv_Sub_ID"))){
                                        s_address.add("單號： " + dataset0.getString("_ID_Service"));
                                    }else if(!dataset0.getString("Ref_ID").equals("") && !dataset0.getString("Ref_ID").equals("null") && !dataset0.getString("Ref_ID").equals(null)){
                                        s_address.add("單號： " + dataset0.getString("Ref_ID") + (char)(Integer.parseInt(dataset0.getString("Seq"))+64));
                                    }else{
                                        s_address.add("單號： " + dataset0.getString("_ID_Service"));
                                    }
                                }else{
                                    s_address.add("單號： " + dataset0.getString("_ID_Service"));
                                }



                            } catch (Exception e){
                                // Any exception above, such as a non-numeric Manpower_Total or
                                // Seq, falls back to _ID_Service; if that key is missing too, the
                                // exception leaves this catch and ends the whole loop at the outer
                                // catch.
                                s_address.add("單號： " + dataset0.getString("_ID_Service"));
                            }


                            s_address2.add(dataset0.getString("Serv_Addr_Real"));

                            // Maid_ID doubles as the helper id for all later lookups.
                            s_maid_name.add(dataset0.getString("Maid_ID"));

                            // Time text from yyyy-MM-dd HH:mm:ss strings: substring(0, 10) is the
                            // date and substring(11, 16) the hours and minutes. Codes 0003 and
                            // 0006 show the date and start time, 0004 the date only, and others
                            // the date with a start–end range; the date comes from DateTime_To.
                            try{
                                if (dataset0.getString("Skill1_Code").equals("0003") || dataset0.getString("Skill1_Code").equals("0006") ) {
                                    s_time.add(dataset0.getString("DateTime_To").substring(0, 10) + "\n1天\n" + dataset0.getString("DateTime_From").substring(11, 16));
                                }else if(dataset0.getString("Skill1_Code").equals("0004")){

                                    s_time.add(dataset0.getString("DateTime_To").substring(0, 10) + "\n1天");
                                }else {
                                    s_time.add(dataset0.getString("DateTime_To").substring(0, 10) + "\n1天\n" + dataset0.getString("DateTime_From").substring(11, 16) + " - " + dataset0.getString("DateTime_To").substring(11, 16));
                                }
                            }catch (Exception e) {
                                // Strings too short for those substrings throw, and the raw from
                                // and to values are shown instead.
                                s_time.add("由 " + dataset0.getString("DateTime_From") + "\n至 " + dataset0.getString("DateTime_To"));
                            }

                            // An empty Fixed_Days becomes the 不固定 marker that get_manbook_schedule
                            // tests for.
                            if (dataset0.getString("Fixed_Days").equals("")){
                                s_fixed_days.add("不固定");
                            }else {
                                s_fixed_days.add(dataset0.getString("Fixed_Days"));

                            }

                            int m_total;
                            try {
                                // Manpower_Remain is parsed only as a check: a non-numeric value
                                // there resets the divisor to 1 just like a bad total.
                                m_total = Integer.parseInt(dataset0.getString("Manpower_Total"));
                                Integer.parseInt(dataset0.getString("Manpower_Remain"));
                            }catch (Exception m){
                                m_total = 1;
                            }

                            // Keeps the divisor at 1 or more, so a zero or negative total never
                            // divides the wage.
                            if(m_total < 1){
                                m_total = 1;
                            }


                            // CALC Wage
                            if(m_total == 1){
                                // Empty, the text "null" and "0" all count as no wage and show the
                                // price_view_detail label instead of an amount.
                                if(dataset0.getString("Total_Wage").isEmpty() || dataset0.getString("Total_Wage").equals("null") || dataset0.getString("Total_Wage").equals("0")) {
                                    s_wages.add(price_view_detail);
                                } else  {
                                    s_wages.add("$" + dataset0.getString("Total_Wage")+" 服務費");
                                }


                                // BONUS
                                if(dataset0.getString("Extra_Wage").isEmpty() || dataset0.getString("Extra_Wage").equals("null") || dataset0.getString("Extra_Wage").equals("0")) {
                                    s_bonus.add(getResources().getString(R.string.bonus_no_bonus_text));
                                } else  {
                                    s_bonus.add("$" + dataset0.getString("Extra_Wage") + " 賞金/津貼");
                                }
                            }else{
                                if(dataset0.getString("Total_Wage").isEmpty() || dataset0.getString("Total_Wage").equals("null") || dataset0.getString("Total_Wage").equals("0")) {
                                    s_wages.add(price_view_detail);
                                } else  {
                                    // The total is split evenly per helper and shown without
                                    // decimals: Total_Wage 900 with 3 helpers gives 300, and 1000
                                    // with 3 gives 333.33, shown as 333. DecimalFormat rounds
                                    // half-even, so 100 over 8 = 12.5 shows as 12.
                                    Float srvFee = Float.parseFloat(dataset0.getString("Total_Wage"))/m_total;
                                    DecimalFormat twoDForm = new DecimalFormat("0.00");
                                    twoDForm.setMaximumFractionDigits(0);
                                    String srvFeeFormat = twoDForm.format(srvFee);
                                    s_wages.add("$" + srvFeeFormat +" 服務費");
                                }


                                // BONUS
                                if(dataset0.getString("Extra_Wage").isEmpty() || dataset0.getString("Extra_Wage").equals("null") || dataset0.getString("Extra_Wage").equals("0")) {
                                    s_bonus.add(getResources().getString(R.string.bonus_no_bonus_text));
                                } else  {
                                    // The bonus is split and formatted the same way as the wage.
                                    Float bonusFee = Float.parseFloat(dataset0.getString("Extra_Wage"))/m_total;
                                    DecimalFormat twoDForm = new DecimalFormat("0.00");
                                    twoDForm.setMaximumFractionDigits(0);
                                    String bonusFeeFormat = twoDForm.format(bonusFee);
                                    s_bonus.add("$" + bonusFeeFormat + " 賞金/津貼");
                                }
                            }

                            s_orderuser.add(dataset0.getString("User_ID"));

                            s_serviceid.add(dataset0.getString("Serv_ID"));

                            s_status.add(dataset0.getString("Serv_Status"));

                            s_skillcode.add(dataset0.getString("Skill1_Code"));

                            // Placeholders keep the index aligned until get_helper_SID and
                            // getMemPic fill these slots.
                            s_sid.add("");

                            s_maidicon.add(null);

                            s_extra_details.add(dataset0.getString("Extra_Detail"));

                            s_serv_type.add(dataset0.getString("Serv_Type"));

                        }

                        // Stop progress bar
                        mProgress.setVisibility(View.GONE);

                        // Rows are built only after all orders in the response have been parsed.
                        listview_function();


                    }catch(Exception e){

                        // Disable the progress bar
                        mProgress.setVisibility(View.GONE);

                    }




                }
            }, new Response.ErrorListener() {
                // A failed request builds no rows and shows no message.
                public void onErrorResponse(VolleyError error) {

                }

            });


        }catch(Exception e){
        }


    }


    /**
     * Reports the order as completed by the given helper; only a response whose status is "true"
     * leads on to the rating dialog.
     */
    public void maidJobComplete(final String serviceId, final String maid_ID) {

        try {
            Map<String, String> show_loader = new HashMap<>();
            show_loader.put("P1", serviceId);
            show_loader.put("P2", maid_ID);
            // P1 is the service id, P2 the helper id and P3 the new status COMPLETE.
            show_loader.put("P3", "COMPLETE");

            volleyService.postj("index.php?ACTION=SUBMITSERVICEMAIDSTATUS", show_loader, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // As with a cancel, a rejected or failed completion is reported and the list
                    // reloaded from the server.
                    boolean completed = false;
                    try {
                        // A missing status key throws and leaves completed false, so that case is
                        // handled like a refusal below.
                        completed = response.getString("status").equals("true");
                        if (completed) {

                            RatingDialog_Completed(serviceId, maid_ID);

                        }
                    } catch (Exception e1) {
                    }
                    if (!completed) {
                        commonUtil.sb(getActivity(), "網路繁忙，請稍後再試", 1);
                        onRefresh();
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure is treated like a refusal: a busy message, then a full
                    // reload from the server.
                    commonUtil.sb(getActivity(), "網路繁忙，請稍後再試", 1);
                    onRefresh();
                }
            });

        } catch (Exception e){
        }
    }



    /**
     * Sends a CANCEL status for the service; unlike maidJobComplete, P2 carries a fixed marker
     * instead of the helper id.
     */
    public void maidJobCancel(final String serviceId, final String maid_ID) {

        try {
            Map<String, String> show_loader = new HashMap<>();
            show_loader.put("P1", serviceId);
            show_loader.put("P2", "syscancel_confirmed");
            show_loader.put("P3", "CANCEL");

            volleyService.postj("index.php?ACTION=SUBMITSERVICEMAIDSTATUS", show_loader, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // The row is already gone from the list, so a rejected or failed cancel is
                    // reported and the list reloaded from the server.
                    boolean cancelled = false;
                    try {

                        // Only the exact string "true" counts as success; a missing key leaves
                        // cancelled false.
                        cancelled = response.getString("status").equals("true");

                    } catch (Exception e1) {

                    }
                    if (!cancelled) {
                        commonUtil.sb(getActivity(), "網路繁忙，請稍後再試", 1);
                        onRefresh();
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error gets the same message and reload as a refusal.
                    commonUtil.sb(getActivity(), "網路繁忙，請稍後再試", 1);
                    onRefresh();
                }
            });

        } catch (Exception e){
        }
    }



    /**
     * Posts a service id with a new status to the update endpoint; both the answer and any error
     * are ignored.
     */
    private void ul_Service(final String serviceId, final String status) {

        try {
            // Creating volley request obj
            Map<String, String> show_loader = new HashMap<>();
            show_loader.put("P1", serviceId);
            show_loader.put("P2", status);            //status


            // PASS the value
            volleyService.postj("index.php?ACTION=UPDATESERVICESTATUS", show_loader, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    return;
                }

            }, new Response.ErrorListener() {


                @Override
                public void onErrorResponse(VolleyError error) {

                }

            });





        } catch (final Exception e) {
        }
    }


    // Load the service dates and rebuild the time text of the entry
    private void get_manbook_schedule(final String serviceId, final int pos, final String update) {

        // Fetches every service date of one order, builds a new time text for index pos and
        // rebuilds the rows when update is "Y".
        try {
            Map<String, String> show_loader = new HashMap<>();
            show_loader.put("P1", serviceId);
            show_loader.put("P2", "ALL");


            // POST Call Layer create
            volleyService.postj("index.php?ACTION=GETSERVICEDATEBYSERVIDDATE", show_loader, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        final JSONArray resultData = response.getJSONArray("data");

                        // count is the number of date records; toDate comes from the first
                        // record's DateTime_To and fromDate from the last record's DateTime_From,
                        // and the first is printed before the second.
                        int count = 0;
                        String fromDate="";
                        String toDate="";
                        for(int i=0; i < resultData.length(); i++) {


                            final JSONObject dataset = resultData.getJSONObject(i);

                            if(i==0){
                                toDate = dataset.getString("DateTime_To");
                            }
                            if(i==resultData.length()-1){
                                fromDate = dataset.getString("DateTime_From");
                            }

                            count = count + 1;

                        }

                        // With no records both strings stay empty, substring throws, and the catch
                        // keeps the time text built during the load. One record shows its date and
                        // start–end time. set also throws if a refresh has emptied the s_ lists in
                        // the meantime.
                        if(count<=1) {
                            s_time.set(pos,toDate.substring(0,10) + "\n1天\n" + fromDate.substring(11, 16) + " - " + toDate.substring(11, 16));
                        }else {

                            // Several records without fixed days: the text gives the first and
                            // last dates, and for codes other than 0003, 0004 and 0006 also the
                            // 不固定 marker, the day count and the time range. Five records, for
                            // example, give first date, 至 last date, the marker, 共5天 and HH:mm -
                            // HH:mm on separate lines.
                            if (s_fixed_days.get(pos).equals("不固定")) {


                                if (s_skillcode.get(pos).equals("0004")) {
                                    s_time.set(pos, toDate.substring(0, 10) + "\n至 " + fromDate.substring(0, 10));

                                } else if (s_skillcode.get(pos).equals("0003") || s_skillcode.get(pos).equals("0006")) {
                                    s_time.set(pos, toDate.substring(0, 10) + "\n至 " + fromDate.substring(0, 10) + "\n" + fromDate.substring(11, 16));
                                } else {
                                    s_time.set(pos, toDate.substring(0, 10) + "\n至 " + fromDate.substring(0, 10) + "\n" + s_fixed_days.get(pos) + "\n" + "共" + count + "天" + "\n" + fromDate.substring(11, 16) + " - " + toDate.substring(11, 16));

                                }
                            } else {

                                // With fixed days, the Fixed_Days text is followed directly by the
                                // day count on the same line, for example that text then 共5天 for
                                // five records.
                                if (s_skillcode.get(pos).equals("0003") || s_skillcode.get(pos).equals("0004") || s_skillcode.get(pos).equals("0006")) {
                                    s_time.set(pos, toDate.substring(0, 10) + "\n至 " + fromDate.substring(0, 10) + "\n" + s_fixed_days.get(pos) +"共"+ count + "天" + "\n" + fromDate.substring(11, 16));

                                } else {
                                    s_time.set(pos, toDate.substring(0, 10) + "\n至 " + fromDate.substring(0, 10) + "\n" + s_fixed_days.get(pos) + "共"+ count +"天" + "\n" + fromDate.substring(11, 16) + " - " + toDate.substring(11, 16));
                                }

                            }
                        }

                        if(update.equals("Y")){
                            update_helper_list();
                            Log.w("LastUpdate","LastUpdate");
                        }

                    }catch(Exception e){

                        // Disable the progress bar
                        mProgress.setVisibility(View.GONE);
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {


                }

            });

        } catch (Exception e){}
    }





    /**
     * Rebuilds each row map from the current s_ lists and notifies the adapter; adapter must
     * already exist, and listview_function creates it before queuing any follow-up request.
     */
    public void update_helper_list(){


        // Cleared in place because the adapter keeps a reference to this list object.
        if(!list.isEmpty()) list.clear();

        // loop to put order into slot one by one
        for(int i=0;i<s_address.size();i++) {

            HashMap<String, String> order = new HashMap<String, String>();
            order.put("address", s_address.get(i));
            order.put("address2",s_address2.get(i));
            order.put("time",s_time.get(i));
            order.put("wages", s_wages.get(i));
            order.put("bonus", s_bonus.get(i));
            order.put("orderuser", s_orderuser.get(i));
            order.put("serviceid", s_serviceid.get(i));
            order.put("status",s_status.get(i));
            order.put("no_order",s_skillcode.get(i));
            order.put("sid",s_sid.get(i));
            order.put("maid_name",s_maid_name.get(i));
            order.put("Serv_Type",s_serv_type.get(i));


            list.add(order);

            // Create a hashmap for the order child information
            ArrayList<HashMap<String, String>> child = new ArrayList<HashMap<String, String>>();

            // Loop for each order child
            for (int j = 0; j < 1; j++) {

                // Create a hashmap for the order child information
                HashMap<String, String> ordernew = new HashMap<String, String>();
                ordernew.put("order", "確認");

                child.add(ordernew);
            }
            // Assign the order child to the order information Array list
            elist.add(child);

        }


        // notifyDataSetChanged makes the list view rebind its visible rows, so patched SIDs, icons
        // and time texts appear.
        adapter.notifyDataSetChanged();

    }

    // Check the cert and skills of the serviceuser
    private void get_skill_n_cert_to_dia(final String helper_id) {

        // Collects the helper's skills into one text and hands it to get_cert_to_dia_2, which adds
        // certificates and shows the dialog.
        try {
            Map<String, String> show_loader = new HashMap<>();
            show_loader.put("P1", helper_id);
            show_loader.put("P2", "TRUE");


            // POST Call Layer create
            volleyService.postj("index.php?ACTION=GETSKILLBYMID", show_loader, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        final JSONArray resultData = response.getJSONArray("data");
                        String skillSummary = "";

                        for(int i=0; i < resultData.length(); i++) {
                            final JSONObject dataset0 = resultData.getJSONObject(i);
                            // Data_Value picks the skill category and Data_Value2 holds an object
                            // text of code-to-level pairs. The first and last characters are cut
                            // off, the rest is split on commas, and each piece must match a quoted
                            // pair exactly: {"101":"1","103":"2"} yields the pieces "101":"1" and
                            // "103":"2", giving the level 1 label for 101 and the level 2 label
                            // for 103. A space after a comma stops a match.
                            if (dataset0.getString("Data_Value").equals("0001")) {
                                skillSummary = skillSummary + "快潔:" + " \n";
                                // A Data_Value2 shorter than two characters makes substring throw,
                                // which ends the loop at the outer catch without a dialog.
                                String subSkillRaw = dataset0.getString("Data_Value2").substring(1,dataset0.getString("Data_Value2").length()-1);
                                Log.w("subskillraw",subSkillRaw);
                                String[] subSkillArray = subSkillRaw.split(",");
                                String subSkillsum = "";

                                for(int j=0; j < subSkillArray.length; j++){
                                     if (subSkillArray[j].equals("\"101\":\"1\"")){
                                         subSkillsum = subSkillsum + "家居清潔－基本" + "\n";
                                     }
                                     if (subSkillArray[j].equals("\"102\":\"1\"")){
                                         subSkillsum = subSkillsum + "洗衫燙衫－基本" + "\n";
                                    }
                                     if (subSkillArray[j].equals("\"103\":\"1\"")){
                                         subSkillsum = subSkillsum + "辦公室清潔－基本" + "\n";
                                     }
                                     if (subSkillArray[j].equals("\"104\":\"1\"")){
                                         subSkillsum = subSkillsum + "大掃除－基本" + "\n";
                                     }
                                    if (subSkillArray[j].equals("\"101\":\"2\"")){
                                        subSkillsum = subSkillsum + "家居清潔－資深" + "\n";
                                    }
                                    if (subSkillArray[j].equals("\"102\":\"2\"")){
                                        subSkillsum = subSkillsum + "洗衫燙衫－資深" + "\n";
                                    }
                                    if (subSkillArray[j].equals("\"103\":\"2\"")){
                                        subSkillsum = subSkillsum + "辦公室清潔－資深" + "\n";
                                    }
                                    if (subSkillArray[j].equals("\"104\":\"2\"")){
                                        subSkillsum = subSkillsum + "大掃除－資深" + "\n";
                                    }
                                }
                                skillSummary = skillSummary + subSkillsum + "\n\n";
                            }

                            Log.w("SkillSum",skillSummary);

                            // Category 0002 follows the same scheme with codes 201 to 204, each at
                            // level 1 or 2.
                            if (dataset0.getString("Data_Value").equals("0002")){
                                skillSummary = skillSummary + "快煮:" + " \n";
                                String subSkillRaw2 = dataset0.getString("Data_Value2").substring(1,dataset0.getString("Data_Value2").length()-1);
                                Log.w("subskillraw2",subSkillRaw2);
                                String[] subSkillArray2 = subSkillRaw2.split(",");
                                String subSkillsum2 = "";

                                for(int j=0; j < subSkillArray2.length; j++){
                                    Log.w("subskillarray2",subSkillArray2[j]);
                                    if (subSkillArray2[j].equals("\"201\":\"1\"")){
                                        subSkillsum2 = subSkillsum2 + "買餸－基本" + "\n";
                                    }
                                    if (subSkillArray2[j].equals("\"202\":\"1\"")){
                                        subSkillsum2 = subSkillsum2 + "煮飯－基本" + "\n";
                                    }
                                    if (subSkillArray2[j].equals("\"203\":\"1\"")){
                                        subSkillsum2 = subSkillsum2 + "煲湯－基本" + "\n";
                                    }
                                    if (subSkillArray2[j].equals("\"204\":\"1\"")){
                                        subSkillsum2 = subSkillsum2 + "上門教煮－基本" + "\n";
                                    }
                                    if (subSkillArray2[j].equals("\"201\":\"2\"")){
                                        subSkillsum2 = subSkillsum2 + "買餸－資深" + "\n";
                                    }
                                    if (subSkillArray2[j].equals("\"202\":\"2\"")){
                                        subSkillsum2 = subSkillsum2 + "煮飯－資深" + "\n";
                                    }
                                    if (subSkillArray2[j].equals("\"203\":\"2\"")){
                                        subSkillsum2 = subSkillsum2 + "煲湯－資深" + "\n";
                                    }
                                    if (subSkillArray2[j].equals("\"204\":\"2\"")){
                                        subSkillsum2 = subSkillsum2 + "上門教煮－資深" + "\n";
                                    }
                                }
                                skillSummary = skillSummary + subSkillsum2 + "\n\n";
                                Log.w("SkillSum",skillSummary);
                            }


                            // Category 0003 lists codes 301 to 307 and matches level 1 only.
                            if (dataset0.getString("Data_Value").equals("0003")){

                                skillSummary = skillSummary + "快修妥:" + " \n";
                                String subSkillRaw3 = dataset0.getString("Data_Value2").substring(1,dataset0.getString("Data_Value2").length()-1);
                                Log.w("subskillraw3",subSkillRaw3);
                                String[] subSkillArray3 = subSkillRaw3.split(",");
                                String subSkillsum3 = "";

                                for(int j=0; j < subSkillArray3.length; j++){
                                    Log.w("subskillarray2",subSkillArray3[j]);
                                    if (subSkillArray3[j].equals("\"301\":\"1\"")){
                                        subSkillsum3 = subSkillsum3 + "開鎖換鎖" + "\n";
                                    }
                                    if (subSkillArray3[j].equals("\"302\":\"1\"")){
                                        subSkillsum3 = subSkillsum3 + "通渠、漏水" + "\n";
                                    }
                                    if (subSkillArray3[j].equals("\"303\":\"1\"")){
                                        subSkillsum3 = subSkillsum3 + "跳制無電" + "\n";
                                    }
                                    if (subSkillArray3[j].equals("\"304\":\"1\"")){
                                        subSkillsum3 = subSkillsum3 + "廁所水箱" + "\n";
                                    }
                                    if (subSkillArray3[j].equals("\"305\":\"1\"")){
                                        subSkillsum3 = subSkillsum3 + "維修冷氣" + "\n";
                                    }
                                    if (subSkillArray3[j].equals("\"306\":\"1\"")){
                                        subSkillsum3 = subSkillsum3 + "驗窗" + "\n";
                                    }
                                    if (subSkillArray3[j].equals("\"307\":\"1\"")){
                                        subSkillsum3 = subSkillsum3 + "小型工程／其他" + "\n";
                                    }
                                }
                                skillSummary = skillSummary + subSkillsum3 + "\n\n";
                                Log.w("SkillSum",skillSummary);
                            }


                            // Category 0004 matches codes 401 to 406 at level 1 or 2.
                            if (dataset0.getString("Data_Value").equals("0004")){

                                skillSummary = skillSummary + "陪月\n";
                                String subSkillRaw4 = dataset0.getString("Data_Value2").substring(1,dataset0.getString("Data_Value2").length()-1);
                                Log.w("subskillraw4",subSkillRaw4);
                                String[] subSkillArray4 = subSkillRaw4.split(",");
                                String subSkillsum4 = "";

                                for(int j=0; j < subSkillArray4.length; j++){
                                    Log.w("subskillarray2",subSkillArray4[j]);
                                    if (subSkillArray4[j].equals("\"401\":\"1\"")){
                                        subSkillsum4 = subSkillsum4 + "22天－4小時－基本" + "\n";
                                    }
                                    if (subSkillArray4[j].equals("\"402\":\"1\"")){
                                        subSkillsum4 = subSkillsum4 + "22天－8小時－基本" + "\n";
                                    }
                                    if (subSkillArray4[j].equals("\"403\":\"1\"")){
                                        subSkillsum4 = subSkillsum4 + "22天－24小時－基本" + "\n";
                                    }
                                    if (subSkillArray4[j].equals("\"404\":\"1\"")){
                                        subSkillsum4 = subSkillsum4 + "26天－4小時－基本" + "\n";
                                    }
                                    if (subSkillArray4[j].equals("\"405\":\"1\"")){
                                        subSkillsum4 = subSkillsum4 + "26天－8小時－基本" + "\n";
                                    }
                                    if (subSkillArray4[j].equals("\"406\":\"1\"")){
                                        subSkillsum4 = subSkillsum4 + "26天－24小時－基本" + "\n";
                                    }
                                    if (subSkillArray4[j].equals("\"401\":\"2\"")){
                                        subSkillsum4 = subSkillsum4 + "22天－4小時－資深" + "\n";
                                    }
                                    if (subSkillArray4[j].equals("\"402\":\"2\"")){
                                        subSkillsum4 = subSkillsum4 + "22天－8小時－資深" + "\n";
                                    }
                                    if (subSkillArray4[j].equals("\"403\":\"2\"")){
                                        subSkillsum4 = subSkillsum4 + "22天－24小時－資深" + "\n";
                                    }
                                    if (subSkillArray4[j].equals("\"404\":\"2\"")){
                                        subSkillsum4 = subSkillsum4 + "26天－4小時－資深" + "\n";
                                    }
                                    if (subSkillArray4[j].equals("\"405\":\"2\"")){
                                        subSkillsum4 = subSkillsum4 + "26天－8小時－資深" + "\n";
                                    }
                                    if (subSkillArray4[j].equals("\"406\":\"2\"")){
                                        subSkillsum4 = subSkillsum4 + "26天－24小時－資深" + "\n";
                                    }
                                }
                                skillSummary = skillSummary + subSkillsum4 + "\n\n";
                                Log.w("SkillSum",skillSummary);
                            }

                            // Category 0005 matches codes 501 to 503 at level 1 or 2.
                            if (dataset0.getString("Data_Value").equals("0005")){
                                skillSummary = skillSummary + "健康關顧:" + " \n";
                                String subSkillRaw5 = dataset0.getString("Data_Value2").substring(1,dataset0.getString("Data_Value2").length()-1);
                                Log.w("subskillraw5",subSkillRaw5);
                                String[] subSkillArray5 = subSkillRaw5.split(",");
                                String subSkillsum5 = "";

                                for(int j=0; j < subSkillArray5.length; j++){
                                    Log.w("subskillarray2",subSkillArray5[j]);
                                    if (subSkillArray5[j].equals("\"501\":\"1\"")){
                                        subSkillsum5 = subSkillsum5 + "陪診－基本" + "\n";
                                    }
                                    if (subSkillArray5[j].equals("\"502\":\"1\"")){
                                        subSkillsum5 = subSkillsum5 + "外出散步－基本" + "\n";
                                    }
                                    if (subSkillArray5[j].equals("\"503\":\"1\"")){
                                        subSkillsum5 = subSkillsum5 + "普通護理－基本" + "\n";
                                    }
                                    if (subSkillArray5[j].equals("\"501\":\"2\"")){
                                        subSkillsum5 = subSkillsum5 + "陪診－資深" + "\n";
                                    }
                                    if (subSkillArray5[j].equals("\"502\":\"2\"")){
                                        subSkillsum5 = subSkillsum5 + "外出散步－資深" + "\n";
                                    }
                                    if (subSkillArray5[j].equals("\"503\":\"2\"")){
                                        subSkillsum5 = subSkillsum5 + "普通護理－資深" + "\n";
                                    }
                                }
                                skillSummary = skillSummary + subSkillsum5 + "\n\n";
                                Log.w("SkillSum",skillSummary);
                            }

                            // Category 0006 matches codes 601 to 606 at level 1 or 2.
                            if (dataset0.getString("Data_Value").equals("0006")){
                                skillSummary = skillSummary + "快靚:" + " \n";
                                String subSkillRaw6 = dataset0.getString("Data_Value2").substring(1,dataset0.getString("Data_Value2").length()-1);
                                Log.w("subskillraw6",subSkillRaw6);
                                String[] subSkillArray6 = subSkillRaw6.split(",");
                                String subSkillsum6 = "";

                                for(int j=0; j < subSkillArray6.length; j++){
                                    Log.w("subskillarray2",subSkillArray6[j]);
                                    if (subSkillArray6[j].equals("\"601\":\"1\"")){
                                        subSkillsum6 = subSkillsum6 + "新娘－基本" + "\n";
                                    }
                                    if (subSkillArray6[j].equals("\"602\":\"1\"")){
                                        subSkillsum6 = subSkillsum6 + "活動派對－基本" + "\n";
                                    }
                                    if (subSkillArray6[j].equals("\"603\":\"1\"")){
                                        subSkillsum6 = subSkillsum6 + "舞台－基本" + "\n";
                                    }
                                    if (subSkillArray6[j].equals("\"604\":\"1\"")){
                                        subSkillsum6 = subSkillsum6 + "特技化妝－基本" + "\n";
                                    }
                                    if (subSkillArray6[j].equals("\"605\":\"1\"")){
                                        subSkillsum6 = subSkillsum6 + "形象指導－基本" + "\n";
                                    }
                                    if (subSkillArray6[j].equals("\"606\":\"1\"")){
                                        subSkillsum6 = subSkillsum6 + "私人教授－基本" + "\n";
                                    }
                                    if (subSkillArray6[j].equals("\"601\":\"2\"")){
                                        subSkillsum6 = subSkillsum6 + "新娘－資深" + "\n";
                                    }
                                    if (subSkillArray6[j].equals("\"602\":\"2\"")){
                                        subSkillsum6 = subSkillsum6 + "活動派對－資深" + "\n";
                                    }
                                    if (subSkillArray6[j].equals("\"603\":\"2\"")){
                                        subSkillsum6 = subSkillsum6 + "舞台－資深" + "\n";
                                    }
                                    if (subSkillArray6[j].equals("\"604\":\"2\"")){
                                        subSkillsum6 = subSkillsum6 + "特技化妝－資深" + "\n";
                                    }
                                    if (subSkillArray6[j].equals("\"605\":\"2\"")){
                                        subSkillsum6 = subSkillsum6 + "形象指導－資深" + "\n";
                                    }
                                    if (subSkillArray6[j].equals("\"606\":\"2\"")){
                                        subSkillsum6 = subSkillsum6 + "私人教授－資深" + "\n";
                                    }
                                }
                                skillSummary = skillSummary + subSkillsum6 + "\n\n";
                            }
                        } // Skill Array Loop End

                        // Trailing blank lines separate the skill part from the certificate part
                        // added next.
                        skillSummary = skillSummary + "\n\n\n";

                        // Certificates are added in a second call
                        get_cert_to_dia_2(helper_id,skillSummary);

                    }catch(Exception e){

                        // Disable the progress bar
                        mProgress.setVisibility(View.GONE);
                    }

                }

            }, new Response.ErrorListener() {
                // A network error ends the chain without a dialog.
                @Override
                public void onErrorResponse(VolleyError error) {

                }

            });

        } catch (Exception e){}
    }



    /**
     * Fetches one display column, the SID, for the given helper and stores a labelled value at
     * index pos.
     */
    private void get_helper_SID(final String maidName, final int pos,final String update){

        try {

            // A local instance shadows the field of the same name for this call.
            F commonUtil = new F();

            HashMap<String, String> params = new HashMap<>();

            // Token is the same third element of sys_getac that the main load sends as P4.
            params.put("Token",commonUtil.sys_getac(getContext())[2]);
            params.put("display_mem_id",maidName);
            params.put("col","SID");



            // Sent as a JSON body only; the form map argument is null.
            JSONObject param = new JSONObject(params);


            volleyService.postj("index.php?ACTION=GETMEMDISPLAYINFO", null,param, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // set throws if pos is out of range, for example after a refresh has
                        // emptied the lists, and the catch drops the answer.
                        s_sid.set(pos,"編號 "+ response.getString("data"));

                        if(update.equals("Y")){
                            update_helper_list();
                            Log.w("LastUpdate","LastUpdate");
                        }

                    }catch(Exception e){
                        mProgress.setVisibility(View.GONE);
                    }

                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {

                }

            });



        } catch (Exception e) {
        }
    }


    /**
     * Fetches the helper's certificates and shows one dialog combining them with the skill
     * summary; each outcome path below ends by showing a dialog.
     */
    private void get_cert_to_dia_2(final String helper_id, final String skillSummary) {

        // Read before the request so every callback and the fallback path share the same title.
        final String dialog_helper_skill_title = getResources().getString(R.string.dialog_helper_skill_title);

        try {
            Map<String, String> show_loader = new HashMap<>();
            show_loader.put("P1", helper_id);

            volleyService.postj("index.php?ACTION=GETCERTBYMEMID", show_loader, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        String certSummary = "";
                        final JSONArray certResultData = response.getJSONArray("data");

                        for(int j=0; j < certResultData.length(); j++) {
                            final JSONObject cert_dataset = certResultData.getJSONObject(j);

                            // Each certificate adds a name line and a category line followed by a
                            // blank line.
                            certSummary = certSummary + "證書: " + cert_dataset.getString("cert_name") + "\n" + "類別: " + cert_dataset.getString("cert_description") + "\n\n";

                        }

                        AlertDialog.Builder dia_skill = new AlertDialog.Builder(getActivity());
                        dia_skill
                                .setTitle(dialog_helper_skill_title)
                                .setMessage(skillSummary + certSummary)
                                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog dialog = dia_skill.create();
                        dialog.show();

                    }catch(Exception e){
                        // If the certificate data cannot be read, the skill summary is still
                        // shown, followed by a note that certificates are being verified.
                        AlertDialog.Builder dia_skill = new AlertDialog.Builder(getActivity());
                        dia_skill
                                .setTitle(dialog_helper_skill_title)
                                .setMessage(skillSummary + "有關證書現正核實中，可稍後查閱")
                                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog dialog = dia_skill.create();
                        dialog.show();
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On a network error only the note is shown; the skill summary passed in is
                    // left out.
                    AlertDialog.Builder dia_skill = new AlertDialog.Builder(getActivity());
                    dia_skill
                            .setTitle(dialog_helper_skill_title)
                            .setMessage("有關證書現正核實中，可稍後查閱")
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = dia_skill.create();
                    dialog.show();

                }

            });

        } catch (Exception e){
            AlertDialog.Builder dia_skill = new AlertDialog.Builder(getActivity());
            dia_skill
                    .setTitle(dialog_helper_skill_title)
                    .setMessage("有關證書現正核實中，可稍後查閱")
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = dia_skill.create();
            dialog.show();

        }
    }

    private void get_skilldetail_to_schedule_dia(final String Serv_ID,
                                                 final String Time,
                                                 final String extra_detail,
                                                 final String Skill_Code) {
        // First step of the detail dialog: fetches the service record for its skill summary, then
        // continues to get_schedule_to_dia on every path, with an empty summary when anything
        // fails.
        try {

            Map<String, String> show_loader = new HashMap<>();
            // P1
            show_loader.put("P1", Serv_ID);


            volleyService.postj("index.php?ACTION=GETSERVICEBYSERVICEID", show_loader, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        final JSONArray resultData = response.getJSONArray("data");
                        Log.w("Scheduledata",resultData.toString());
                        String skillSummary = "";
                        // Only the first record is read; an empty array throws and the catch
                        // continues with an empty summary.
                        for(int i=0; i < 1; i++) {
                            final JSONObject dataset0 = resultData.getJSONObject(i);
                            skillSummary = skillSummary + dataset0.getString("Skill1_sub");
                            Log.w("skillschedule",skillSummary);
                        }

                        get_schedule_to_dia(Serv_ID, Time, skillSummary, extra_detail, Skill_Code);

                    }catch(Exception e){

                        // Disable the progress bar
                        mProgress.setVisibility(View.GONE);

                        get_schedule_to_dia(Serv_ID, Time, "",extra_detail, Skill_Code);
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    get_schedule_to_dia(Serv_ID, Time, "",extra_detail, Skill_Code);

                }

            });

        } catch (Exception e){
            get_schedule_to_dia(Serv_ID, Time, "",extra_detail, Skill_Code);
        }
    }



    private void get_schedule_to_dia(final String servId, final String Time, final String SkillSummary, final String extra_detail, final String Skill_Code) {



        // Fetches the service dates and shows them with the skill summary and extra detail;
        // failures fall back to the row's time text.
        try {
            Map<String, String> show_loader = new HashMap<>();
            show_loader.put("P1", servId);
            show_loader.put("P2", "ALL");            //order by


            // POST Call Layer create
            volleyService.postj("index.php?ACTION=GETSERVICEDATEBYSERVIDDATE", show_loader, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        final JSONArray resultData = response.getJSONArray("data");
                        String dateDetail = "";
                        for(int i=0; i < resultData.length(); i++) {
                            final JSONObject dataset0 = resultData.getJSONObject(i);
                            // Code 0004 shows one date, or a range from the first record's date to
                            // the last record's date; records in between add nothing.
                            if (Skill_Code.equals("0004"))
                            {
                                if (resultData.length()==1){
                                    dateDetail = dateDetail + "日期: " + dataset0.getString("Serv_Date");
                                }else {
                                    if (i==0) {
                                        dateDetail = dateDetail + "日期: " +dataset0.getString("Serv_Date") + " 至 ";
                                    }else if(i == resultData.length()-1){
                                            dateDetail = dateDetail + dataset0.getString("Serv_Date") + "\n\n";
                                    }
                                }
                            }else if (Skill_Code.equals("0003") || Skill_Code.equals("0006"))
                            {
                                if (resultData.length()==1){
                                    dateDetail = dateDetail + "日期: " +dataset0.getString("Serv_Date")+ "\n"+"時間: " + dataset0.getString("DateTime_From").substring(11,16) +  "\n\n";
                                }else{

                                    if (i==0) {
                                        dateDetail = dateDetail + "日期: " +dataset0.getString("Serv_Date") + " 至 ";
                                    }else if(i == resultData.length()-1){
                                        dateDetail = dateDetail + dataset0.getString("Serv_Date") + "\n"+"時間: " + dataset0.getString("DateTime_From").substring(11,16) + "\n\n";
                                    }
                                }
                            }
                            else
                            {

                                // Each other code lists every record with its date and its start
                                // and end time, so three dates give three date-and-time blocks.
                                dateDetail = dateDetail + "日期: " +dataset0.getString("Serv_Date")+ "\n"+"時間: " + dataset0.getString("DateTime_From").substring(11,16) + " 至 "+ dataset0.getString("DateTime_To").substring(11,16) + "\n\n";

                            }

                        }

                        String other_detail = extra_detail;
                        // An empty extra detail is replaced by the 沒有 placeholder text.
                        if(extra_detail.equals("")){
                            other_detail = "沒有";
                        }

                        String message_dia;

                        // The skill section appears only when a summary was found.
                        if(!SkillSummary.equals("")){
                            message_dia = "技能詳情: " + "\n" + SkillSummary + "\n" + "日期詳情: " + "\n" + dateDetail + "\n\n" + "其他要求: "+"\n" + other_detail;
                        }else{

                            message_dia = "日期詳情: " + "\n" + dateDetail + "\n\n" + "其他要求: "+"\n" + other_detail;

                        }

                        AlertDialog.Builder dia_skill = new AlertDialog.Builder(getActivity());
                        dia_skill
                                .setTitle("服務詳情")
                                .setMessage(message_dia)
                                .setNegativeButton("返回",new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog dialog = dia_skill.create();
                        dialog.show();

                    }catch(Exception e){

                        // Disable the progress bar
                        mProgress.setVisibility(View.GONE);

                        // A parse failure shows the row's time text in place of the date details.
                        String other_detail = extra_detail;
                        if(extra_detail.equals("")){
                            other_detail = "沒有";
                        }

                        String message_dia;
                        if(!SkillSummary.equals("")){
                            message_dia = "技能詳情: " + "\n" + SkillSummary + "\n" + "日期詳情: " + "\n" + Time + "\n\n" + "其他要求: "+"\n" + other_detail;
                        }else{
                            message_dia = "日期詳情: " + "\n" + Time + "\n\n" + "其他要求: "+"\n" + other_detail;
                        }
                        AlertDialog.Builder dia_skill = new AlertDialog.Builder(getActivity());
                        dia_skill
                                .setTitle("服務詳情")
                                .setMessage(message_dia)
                                .setNegativeButton("返回",new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog dialog = dia_skill.create();
                        dialog.show();
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {


                    // A network error uses the same fallback, with one newline fewer before the
                    // extra details.
                    String other_detail = extra_detail;
                    if(extra_detail.equals("")){
                        other_detail = "沒有";
                    }

                    String message_dia;
                    if(!SkillSummary.equals("")){
                        message_dia = "技能詳情: " + "\n" + SkillSummary + "\n" + "日期詳情: " + "\n" + Time + "\n" + "其他要求: "+"\n" + other_detail;

                    }else{
                        message_dia = "日期詳情: " + "\n" + Time + "\n" + "其他要求: "+"\n" + other_detail;
                    }
                    AlertDialog.Builder dia_skill = new AlertDialog.Builder(getActivity());
                    dia_skill
                            .setTitle("服務詳情")
                            .setMessage(message_dia)
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = dia_skill.create();
                    dialog.show();

                }

            });

        } catch (Exception e){
            // If even queuing the request fails, the dialog shows just the summary and the time
            // text, without the extra details.
            String empty = "";
            String message_dia;
            if(!SkillSummary.equals("")){
                message_dia = "技能詳情: " + "\n" + SkillSummary + "\n\n" +  Time;
            }else{
                message_dia = empty + Time;
            }
            AlertDialog.Builder dia_skill = new AlertDialog.Builder(getActivity());
            dia_skill
                    .setTitle("服務詳情")
                    .setMessage(message_dia)
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = dia_skill.create();
            dialog.show();
        }
    }

    // Firebase

    private void get_FB_Token_v2(final String Order_No, final String messageContextType ,
                                         final String maid_ID, final String service_id,
                                         final String Time, final String add_work
                                        ) {
        // A processing notice is shown at once, before any request answers.
        commonUtil.sb(getActivity(), "處理中", 2);

        try {
            Map<String, String> show_loader = new HashMap<>();
            show_loader.put("P1",service_id ); //Service ID.
            // P1 is the service id, P2 the helper status CONFIRM and P3 the value ALL.
            show_loader.put("P2", "CONFIRM");            //Maid_Status
            show_loader.put("P3", "ALL");
            // POST Call Layer create
            volleyService.postj("index.php?ACTION=GETDEVICETOKENBYSERVID_USER", show_loader, null, thisTAG, new Response.Listener<JSONObject>() {


                public void onResponse(JSONObject response) {

                    String Token = "";
                    try {

                        final JSONArray resultData2 = response.getJSONArray("data");

                        // When several tokens come back, the loop keeps only the last one.
                        for (int i = 0; i < resultData2.length(); i++) {
                            final JSONObject dataset3 = resultData2.getJSONObject(i);
                            Token = dataset3.getString("device_token");
                        }

                    } catch (Exception e1) {

                    }
                    // Without a token the chain stops, no message is pushed and no error is shown.
                    if (!Token.equals("")) {
                        get_skilldetail_to_msg(Order_No, messageContextType , Token ,maid_ID, service_id, Time, add_work);
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {


                }
            });
        } catch (Exception fb_e) {

        }
    }


    /**
     * Second step of the cancel notice: fetches the service's skill summary, then calls push_msg,
     * with an empty subject if anything fails.
     */
    private void get_skilldetail_to_msg(final String Order_No, final String messageContextType , final String FB_Token,
                                                final String maid_ID, final String service_id,
                                                final String Time, final String add_work
                                        ) {
        try {

            Map<String, String> show_loader = new HashMap<>();
            // P1
            show_loader.put("P1", service_id);



            volleyService.postj("index.php?ACTION=GETSERVICEBYSERVICEID", show_loader, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        final JSONArray resultData = response.getJSONArray("data");
                        String skillSummary = "";

                        // Only the first record's Skill1_sub is used.
                        for(int i=0; i < 1; i++) {
                            final JSONObject dataset0 = resultData.getJSONObject(i);
                            skillSummary = skillSummary + dataset0.getString("Skill1_sub");
                        }


                        push_msg(Order_No, messageContextType , FB_Token ,maid_ID, service_id, Time, skillSummary,add_work);

                    }catch(Exception e){

                        // Disable the progress bar
                        mProgress.setVisibility(View.GONE);

                        push_msg(Order_No, messageContextType , FB_Token ,maid_ID, service_id, Time, "",add_work);
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    push_msg(Order_No, messageContextType , FB_Token ,maid_ID, service_id, Time, "",add_work);

                }

            });

        } catch (Exception e){
            push_msg(Order_No, messageContextType , FB_Token ,maid_ID, service_id, Time, "",add_work);
        }
    }

    /**
     * messageContextType is the message type sent as P4, JobCancel when called from the cancel
     * dialog.
     */
    private void push_msg(String Order_No, String messageContextType,String FB_Token,String maid_ID,String service_id,String Time, String subject, String addr_work){

        // Title text of the push, built from the order number text.
        String fb_temp = "訂單" + Order_No + " 已取消";

        // Body: the account name from sys_getac index 0, the order number, the time text, the
        // service subject and the area; the subject is followed directly by the area heading with
        // no newline between them.
        String message_msg = "很抱歉！僱主" + commonUtil.sys_getac(getActivity())[0] + "已取消服務\n\n\n" + Order_No +"\n\n"+"時間："+"\n" + Time + "\n\n" + "服務：" + "\n" + subject + "地區：" + "\n" + addr_work;

        try {
            JSONObject bodylist = new JSONObject();
            // P1 carries the device token, P2 the title, P3 the body and P4 the message type.
            bodylist.put("P1", FB_Token);
            bodylist.put("P2", fb_temp);
            bodylist.put("P3", message_msg);
            bodylist.put("P4",messageContextType);

            // Sent as a JSON body; the answer is only logged.
            volleyService.postj("index.php?ACTION=PUSHDEVICETOKEN_FIREBASE_J", null, bodylist, thisTAG, new Response.Listener<JSONObject>() {


                public void onResponse(JSONObject response) {
                    Log.w("PUSHCANCEL",response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {


                }
            });


        } catch (Exception fb_e) {
        }



    }


    /**
     * Fetches the helper attached to a service, decodes the profile picture and stores it as a
     * rounded bitmap at index pos.
     */
    private void getMemPic(final String serviceId, final int pos, final String update) {

        try {
            Map<String, String> show_loader = new HashMap<>();
            // P1
            show_loader.put("P1", serviceId);
            show_loader.put("P2", "TRUE");



            volleyService.postj("index.php?ACTION=GETMEMBYSERVID", show_loader, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        final JSONArray resultData = response.getJSONArray("data");

                        // Only the first record is used; an empty array throws and the icon stays
                        // null.
                        final JSONObject dataset = resultData.getJSONObject(0);

                        JSONObject jsonobject = new JSONObject(dataset.toString());

                        // JSONObject.get throws for a missing key, so a record without
                        // Mem_ProfilePic ends in the catch rather than in this test; an empty
                        // string skips decoding but still rebuilds the rows.
                        if ( jsonobject.get("Mem_ProfilePic") != null && !jsonobject.get("Mem_ProfilePic").equals("")) {

                            // Decode the base64 profile picture into a rounded icon
                            byte[] picBytes = Base64.decode(jsonobject.getString("Mem_ProfilePic"), Base64.DEFAULT);

                            BitmapFactory.Options picOptions = new BitmapFactory.Options();

                            // inPreferredConfig is a preference; the decoder may choose another
                            // configuration for a given image.
                            picOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;

                            // A sample size above 1 makes the decoder return a smaller bitmap,
                            // reading only part of the pixels in each dimension.
                            picOptions.inSampleSize = 3;

                            Bitmap picBitmap = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length, picOptions);


                            // set throws if pos is past the end of s_maidicon, and the catch drops
                            // the picture.
                            s_maidicon.set(pos,commonUtil.getRoundedShape(picBitmap));

                        }

                        if(update.equals("Y")){
                            update_helper_list();
                            Log.w("LastUpdate","LastUpdate");
                        }

                    }catch(Exception e){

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


    @Override
    public void onStop() {
        // Runs each time the fragment stops; requests still pending then, including the per-row
        // lookups, fall under the tag removed below.
        super.onStop();

        // Cancel all outgoing Volley Http calls of this fragment when the user navigates out of the page
        volleyService.removeQueue(thisTAG);

    }


    /**
     * Shows a rating dialog after a confirmed completion; skipping goes to the home screen at
     * once, while submitting goes there once the rating request answers.
     */
    private void RatingDialog_Completed(final String serviceId, final String helper_ID) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_rating_and_comment);
        dialog.setTitle("撰寫評論");

        // mBar and et_comment are fields because the submit handler reads them; each new dialog
        // overwrites them.
        mBar = (RatingBar) dialog.findViewById(R.id.rtb_score);
        et_comment = (EditText) dialog.findViewById(R.id.et_comment);

        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);

        // if button is clicked, close the custom dialog
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dialog.dismiss();

                // Skipping the rating goes straight to the home screen with home set to
                // toComplete.
                Intent intent = new Intent(getContext(), PageHome.class);

                intent.putExtra("home","toComplete");
                startActivity(intent);


            }
        });

        Button submit = (Button) dialog.findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Math.round turns the star value into a whole number, rounding halves up: 3.5
                    // stars become 4.
                    int temp_bar = Math.round(mBar.getRating());
                    score_from_bar = String.valueOf(temp_bar);
                    comment_from_dialog = et_comment.getText().toString();

                    // The account name from sys_getac index 0 is recorded as the comment writer,
                    // and the helper id becomes Mem_ID with type MAID.
                    Submit_Rating(getActivity(), serviceId, helper_ID, "MAID", score_from_bar, comment_from_dialog, commonUtil.sys_getac(getContext())[0]);

                }catch(Exception e)
                {
                    // An exception while reading the dialog or building the request shows the busy
                    // message; the dialog closes either way.
                    commonUtil.sb(getActivity(),"網路繁忙，請稍後再試",1);
                }

                dialog.dismiss();

            }
        });

        // Layout size = Phone / Tablet Size
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Full screen width, height fitted to the content.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wlp);
        // These flags let the dialog show over the lock screen, turn the screen on and keep it on
        // while the dialog is open.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dialog.show();
    }


    /**
     * Posts a rating for one service and helper as a JSON body.
     */
    private void Submit_Rating(final Context context, final String serviceId, final String memID, final String memType, final String score_rating, final String comment_rating, final String comment_writer) {

        // Update the rating against the record

        try{

            // score is sent as text holding the rounded star count.
            JSONObject show_loader = new JSONObject();
            show_loader.put("Serv_ID", serviceId);
            show_loader.put("Mem_ID", memID);
            show_loader.put("Mem_Type", memType);
            show_loader.put("score", score_rating);
            show_loader.put("comment", comment_rating);
            show_loader.put("comment_writer", comment_writer);



            // Post to volley jar as jsonobject and url to pass into the reauest method
            volleyService.postj("index.php?ACTION=SUBMITRATING", null, show_loader, thisTAG, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {

                    // Any answer from the server moves to the home screen; an error leaves the
                    // user where they are with no message.
                    Intent intent = new Intent(getContext(), PageHome.class);

                    intent.putExtra("home","toComplete");
                    startActivity(intent);
                    // rating submitted for this service ID, whatever the result.
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                }

            });

        }catch(Exception e){
        }
    }



    // Loads SID, picture and schedule of each helper.
    private class APITask extends AsyncTask<Void, Void, Void> {

        /**
         * Queues the same three lookups per order as the end of listview_function, then rebuilds
         * the rows.
         */
        @Override
        protected Void doInBackground(Void... params) {


            for(int i=0;i<s_address2.size();i++) {
                get_helper_SID(s_maid_name.get(i), i, "Y");
                getMemPic(s_serviceid.get(i), i, "Y");
                get_manbook_schedule(s_serviceid.get(i), i, "Y");
                Log.w("APITask","Running");
            }

            update_helper_list();

            return null;


        }

        @Override
        protected void onPostExecute(Void result) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {


        }
    }



}
