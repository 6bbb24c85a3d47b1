/*
 * Lists a user's completed and cancelled service orders, kept in a local "service" table and
 * synced from the server. onCreateView and onRefresh purge rows last modified over a year ago.
 * dl_link_service_w_progress then downloads rows changed since the newest stored lmdate, keeps
 * those whose service and maid status are both COMPLETE or CANCEL, inserts unseen ones and calls
 * listview_function. That method rebuilds list from the table, binds the expandable adapter, and
 * fires one schedule request and one picture request per row; their replies rewrite the table and
 * call update_helper_list, which reloads only once serviceDataTimeChecked equals serviceCount. Row
 * controls open rating, favourite, cancel and detail flows keyed by the group position in list.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import hk.com.pelrivio.fastcare_user.Component.Storage.ExternalStorage;
import hk.com.pelrivio.fastcare_user.Debug.Debug;
import hk.com.pelrivio.fastcare_user.model.LocalDatabase;
import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own swipe listener in onCreateView, so a pull gesture runs onRefresh on this
 * same instance and reuses its lists, adapter and counters.
 */
public class FragTabRec3_FastCompleted extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Tag given to every volleyService.postj call in this class and passed to
     * VolleyService.removeQueue in onStop, so it has to be the same value for all requests of this
     * screen.
     */
    public final static String thisTAG = "TAG_FC_FragTabRec3_FastCompleted";
    final String TAG = "FragTabRec3";

    ExternalStorage externalStorage = new ExternalStorage();

    VolleyService volleyService;
    SwipeRefreshLayout swipeRefreshLayout;
    View rootView;
    LinearLayout no_order;
    TextView tv_no_order;
    ExpandableListView lv_today, lv_confirm;
    TextView order, confirm;
    EditText et_comment;
    ScrollView sv_order;
    Bitmap bitmap;
    /**
     * order_n is the group count that listview_function reads from the local table, and
     * dia_confirm moves one from order_n to order_c per confirmed cancel. serviceCount and
     * serviceDataTimeChecked form a gate: listview_function sets the first to the number of stored
     * rows and zeroes the second, each schedule reply adds one, and update_helper_list reloads
     * only when they are equal. Both start at 0, so with no stored rows the gate is already open.
     */
    int order_n, order_c, h, serviceCount = 0, serviceDataTimeChecked = 0;
    private SimpleExpandableListAdapter adapter, adapter_c;
    private ProgressBar mProgress;
    /**
     * Group data for the adapter, one map per local row with keys such as serviceid, helperID,
     * score, comment, status, favourite and no_order. update_helper_list clears and refills it
     * before notifyDataSetChanged, so a group position captured by an open listener refers to
     * whatever row sits at that position after a reload.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * One child list per group; getCompletedServiceFromLocalDB adds a single child map for each
     * row, so every group has exactly one child, and setListViewHeight measures that child when it
     * counts a group as toggled.
     */
    ArrayList<ArrayList<HashMap<String, String>>> elist = new ArrayList<ArrayList<HashMap<String, String>>>();
    ArrayList<HashMap<String, String>> listc = new ArrayList<HashMap<String, String>>();
    ArrayList<ArrayList<HashMap<String, String>>> elistc = new ArrayList<ArrayList<HashMap<String, String>>>();
    BitmapFactory.Options options = new BitmapFactory.Options();
    byte[] decodedString;
    Bitmap decodedByte;
    /**
     * Set to true when the server answers a rating submit, and to false on a request error or when
     * posting the request throws.
     */
    boolean submited = false;
    RatingBar mBar;
    F f = new F();
    /**
     * score_from_bar, rating_position and comment_from_dialog hold the values taken from the
     * rating dialog when Submit is pressed; score_from_bar is also refreshed whenever the bar
     * moves.
     */
    String score_from_bar = "";
    int rating_position = 0;
    String comment_from_dialog = "";
    /**
     * Loaded once in onCreate from resources and shown in place of a wage whenever Total_Wage is
     * empty, "null" or "0".
     */
    String price_view_detail;

    /**
     * Parallel lists filled by dl_link_service_w_progress: each fully processed server row appends
     * exactly one entry to every list, with s_maidicon getting null. Index k therefore names the
     * same row in all of them, and the insert reads index size minus one right after the appends,
     * which depends on that one-for-one order.
     */
    ArrayList<Integer> ServiceID = new ArrayList<>();
    ArrayList<String> s_address2 = new ArrayList<>(), s_time = new ArrayList<>(), s_wages = new ArrayList<>(), s_bonus = new ArrayList<>(), s_orderuser = new ArrayList<>(), s_serviceid = new ArrayList<>(), s_status = new ArrayList<>(), s_score = new ArrayList<>(), s_comment = new ArrayList<>(), s_skillcode = new ArrayList<>(), s_extra_details = new ArrayList<>(), s_fixed_days = new ArrayList<>();
    ArrayList<Bitmap> s_maidicon = new ArrayList<>();
    ArrayList<String> s_helper_id = new ArrayList<>(), s_favourite = new ArrayList<>(), lastModifiedDate = new ArrayList<>(), display_ID = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both need a live Context and resources, so they are set here rather than at field
        // initialisation; every request helper in this class goes through volleyService.
        volleyService = new VolleyService(getContext());
        price_view_detail = getResources().getString(R.string.price_view_detail);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.frag_tab_rec3_fast_completed_w_progress_swipe, container,
                false);

        // Hidden until dl_link_service_w_progress shows it; the response, error and
        // posting-failure paths of that download each hide it again.
        mProgress = (ProgressBar) rootView.findViewById(R.id.pb_dl_big);
        mProgress.setVisibility(View.GONE);

        // Fresh lists are made every time the view is built, so the download's appends start from
        // index 0 and the size-minus-one index used for the insert points at the row just added.
        ServiceID = new ArrayList<>();
        s_address2 = new ArrayList<>();
        s_time = new ArrayList<>();
        s_wages = new ArrayList<>();
        s_bonus = new ArrayList<>();
        s_orderuser = new ArrayList<>();
        s_serviceid = new ArrayList<>();
        s_status = new ArrayList<>();
        s_score = new ArrayList<>();
        s_comment = new ArrayList<>();
        s_maidicon = new ArrayList<>();
        s_skillcode = new ArrayList<>();
        s_extra_details = new ArrayList<>();
        s_fixed_days = new ArrayList<>();
        s_helper_id = new ArrayList<>();
        s_favourite = new ArrayList<>();
        lastModifiedDate = new ArrayList<>();
        display_ID = new ArrayList<>();

        LocalDatabase data = new LocalDatabase(getContext());
        // Rows whose lastModifiedDate is more than a year before now are deleted before syncing.
        // The comparison is on text, which orders correctly because the "yyyy-MM-dd HH:mm:ss"
        // layout has fixed widths with larger units first; the same cut-off becomes the download's
        // start point when no rows remain.
        data.delete("Delete from service where lastModifiedDate < '" + setDateFormat(Calendar.YEAR, -1, "yyyy-MM-dd HH:mm:ss") + "';");
        dl_link_service_w_progress();

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    public void onRefresh() {
        // Same reset, purge and download as onCreateView. setRefreshing(false) runs right after
        // the request is posted, so the swipe spinner stops at once while mProgress marks the
        // pending download.
        ServiceID = new ArrayList<>();
        s_address2 = new ArrayList<>();
        s_time = new ArrayList<>();
        s_wages = new ArrayList<>();
        s_bonus = new ArrayList<>();
        s_orderuser = new ArrayList<>();
        s_serviceid = new ArrayList<>();
        s_status = new ArrayList<>();
        s_score = new ArrayList<>();
        s_comment = new ArrayList<>();
        s_maidicon = new ArrayList<>();
        s_skillcode = new ArrayList<>();
        s_extra_details = new ArrayList<>();
        s_fixed_days = new ArrayList<>();
        s_helper_id = new ArrayList<>();
        s_favourite = new ArrayList<>();
        lastModifiedDate = new ArrayList<>();
        display_ID = new ArrayList<>();

        LocalDatabase data = new LocalDatabase(getContext());
        data.delete("Delete from service where lastModifiedDate < '" + setDateFormat(Calendar.YEAR, -1, "yyyy-MM-dd HH:mm:ss") + "';");
        dl_link_service_w_progress();

        swipeRefreshLayout.setRefreshing(false);
    }

    //抓會員圖片
    private void getMemPic(final String servID, final int pos, final boolean next_step) {
        // Fetches the member picture for one service and stores it at slot pos of s_maidicon. With
        // next_step true every outcome, success or failure, hides mProgress and runs
        // listview_function; with next_step false, as in listview_function's own loop, a success
        // only calls update_helper_list and every failure is dropped without effect.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P1", servID);
            params.put("P2", "TRUE");  // Image
            volleyService.postj("index.php?ACTION=GETMEMBYSERVID_COMPLETED", params, null, thisTAG, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject responsej) {
                    try {
                        // Only the first element of the data array is read; an empty array or an
                        // absent key throws JSONException into the outer catch, which with
                        // next_step false does nothing.
                        JSONObject jsonObject = responsej.getJSONArray("data").getJSONObject(0);

                        try {
                            JSONObject obj = new JSONObject(jsonObject.toString());

                            // obj.get throws for an absent Mem_ProfilePic key, so that case lands
                            // in the inner catch; an empty string skips decoding and leaves the
                            // slot null, which getGroupView draws as no image.
                            if (obj.get("Mem_ProfilePic") != null && !obj.get("Mem_ProfilePic").equals("")) {
                                byte[] decodedString = Base64.decode(obj.getString("Mem_ProfilePic"), Base64.DEFAULT);
                                // ARGB_4444 stores two bytes per pixel and inSampleSize 3 asks the
                                // decoder to shrink the image, keeping memory low when one picture
                                // per row is decoded.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                                options.inSampleSize = 3;
                                Bitmap photo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                photo = f.getRoundedShape(photo);
                                // s_maidicon gets a null slot per stored row in
                                // listview_function, so pos must fall inside that size.
                                // An out-of-range pos throws into the catch below, and the icon
                                // stays null.
                                s_maidicon.set(pos, photo);
                            }

                            if (next_step) {
                                mProgress.setVisibility(View.GONE);
                                listview_function();
                            }
                            // Reloading list and calling notifyDataSetChanged is what makes
                            // getGroupView draw the new icon; while schedule replies are still
                            // pending the gate is closed, so the icon only appears with the later
                            // reload.
                            update_helper_list();
                        } catch (Exception ex) {
                            if (next_step) {
                                mProgress.setVisibility(View.GONE);
                                listview_function(); // Unable to display maid icon, continue to display all the other data.
                            }
                        }
                    } catch (Exception ex) {
                        if (next_step) {
                            mProgress.setVisibility(View.GONE);
                            listview_function(); // Unable to display maid icon, continue to display all the other data.
                        }
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (next_step) {
                        LocalDatabase data = new LocalDatabase(getContext());
                        data.displayAllCompletedService();

                        mProgress.setVisibility(View.GONE);
                        listview_function(); // Unable to display maid icon, continue to display all the other data.
                    }
                }
            });
        } catch (Exception ex) {
            if (next_step) {
                LocalDatabase data = new LocalDatabase(getContext());
                data.displayAllCompletedService();

                mProgress.setVisibility(View.GONE);
                listview_function(); // Unable to display maid icon, continue to display all the other data.
            }
        }
    }

    /**
     * Rebuilds the screen from the local table: fills list, binds a new adapter, sizes lv_today,
     * then starts the per-row schedule and picture requests. Each download reply path and any
     * getMemPic call with next_step true ends here, so every run creates a new adapter and a new
     * round of network calls.
     */
    public void listview_function() {
        lv_confirm = (ExpandableListView) rootView.findViewById(R.id.lv_confirm);
        lv_today = (ExpandableListView) rootView.findViewById(R.id.lv_today);
        sv_order = (ScrollView) rootView.findViewById(R.id.Scroll);

        // list is emptied before getCompletedServiceFromLocalDB appends to it; without this a
        // second run would show every row twice.
        if (!list.isEmpty()) {
            list.clear();
        }

        // order_n decides only lv_today's visibility; lv_confirm is hidden in both branches.
        order_n = getCompletedServiceFromLocalDB();
        if (order_n > 0) {
            lv_confirm.setVisibility(View.GONE);
            lv_today.setVisibility(View.VISIBLE);
        } else {
            lv_confirm.setVisibility(View.GONE);
            lv_today.setVisibility(View.GONE);
        }

        // Groups bind display_id, address2, time, wages, bonus and status from each map; the child
        // layout binds no keys, so the single child of each group is drawn only from its layout.
        adapter = new SimpleExpandableListAdapter(
                getActivity(),
                list,
                R.layout.list_order_fast_completed,
                new String[]{"display_id", "address2", "time", "wages", "bonus", "status"},
                new int[]{R.id.tv_address, R.id.tv_address2, R.id.tv_time, R.id.btn_price, R.id.btn_bonus, R.id.tv_pending},
                elist,
                R.layout.list_expand_fast_completed,
                new String[]{},
                new int[]{}) {

            @Override
            public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }

            @Override
            public View getGroupView(final int groupPosition, boolean isExpanded, View currentView, ViewGroup parent) {
                // super binds the mapped text fields first; everything after adjusts the same
                // possibly recycled view, so each branch below sets every view it touches, or a
                // reused row would keep the previous group's state.
                View parentView = super.getGroupView(groupPosition, isExpanded, currentView, parent);

                TextView timestamp = (TextView) parentView.findViewById(R.id.tv_timestamp);
                TextView bonus = (TextView) parentView.findViewById(R.id.btn_bonus);
                LinearLayout skillset1 = (LinearLayout) parentView.findViewById(R.id.ll_skillset1);
                LinearLayout skillset2 = (LinearLayout) parentView.findViewById(R.id.ll_skillset2);
                LinearLayout skillset3 = (LinearLayout) parentView.findViewById(R.id.ll_skillset3);
                LinearLayout skillset4 = (LinearLayout) parentView.findViewById(R.id.ll_skillset4);
                LinearLayout skillset5 = (LinearLayout) parentView.findViewById(R.id.ll_skillset5);
                LinearLayout skillset6 = (LinearLayout) parentView.findViewById(R.id.ll_skillset6);

                timestamp.setVisibility(View.GONE);

                // no_order holds the skill code from cursor column 13, and parseInt drops leading
                // zeros, so "0004" gives 4 and shows only ll_skillset4. Codes 1 to 6 show one icon
                // each; 7 shows 1, 2 and 5; 8 shows 1 and 2; 9 shows 1 and 5; 10 shows 2 and 5;
                // any other number, such as 0 or 11, falls to the last branch and shows 1, 2 and
                // 5. A null or non-numeric code makes parseInt throw out of getGroupView.
                String skillset = list.get(groupPosition).get("no_order");
                //set圖示
                if (Integer.parseInt(skillset) == 1) {
                    skillset1.setVisibility(View.VISIBLE);
                    skillset2.setVisibility(View.GONE);
                    skillset3.setVisibility(View.GONE);
                    skillset4.setVisibility(View.GONE);
                    skillset5.setVisibility(View.GONE);
                    skillset6.setVisibility(View.GONE);
                } else if (Integer.parseInt(skillset) == 2) {
                    skillset1.setVisibility(View.GONE);
                    skillset2.setVisibility(View.VISIBLE);
                    skillset3.setVisibility(View.GONE);
                    skillset4.setVisibility(View.GONE);
                    skillset5.setVisibility(View.GONE);
                    skillset6.setVisibility(View.GONE);
                } else if (Integer.parseInt(skillset) == 3) {
                    skillset1.setVisibility(View.GONE);
                    skillset2.setVisibility(View.GONE);
                    skillset3.setVisibility(View.VISIBLE);
                    skillset4.setVisibility(View.GONE);
                    skillset5.setVisibility(View.GONE);
                    skillset6.setVisibility(View.GONE);
                } else if (Integer.parseInt(skillset) == 4) {
                    skillset1.setVisibility(View.GONE);
                    skillset2.setVisibility(View.GONE);
                    skillset3.setVisibility(View.GONE);
                    skillset4.setVisibility(View.VISIBLE);
                    skillset5.setVisibility(View.GONE);
                    skillset6.setVisibility(View.GONE);
                } else if (Integer.parseInt(skillset) == 5) {
                    skillset1.setVisibility(View.GONE);
                    skillset2.setVisibility(View.GONE);
                    skillset3.setVisibility(View.GONE);
                    skillset4.setVisibility(View.GONE);
                    skillset5.setVisibility(View.VISIBLE);
                    skillset6.setVisibility(View.GONE);
                } else if (Integer.parseInt(skillset) == 6) {
                    skillset1.setVisibility(View.GONE);
                    skillset2.setVisibility(View.GONE);
                    skillset3.setVisibility(View.GONE);
                    skillset4.setVisibility(View.GONE);
                    skillset5.setVisibility(View.GONE);
                    skillset6.setVisibility(View.VISIBLE);
                } else if (Integer.parseInt(skillset) == 7) {
                    skillset1.setVisibility(View.VISIBLE);
                    skillset2.setVisibility(View.VISIBLE);
                    skillset3.setVisibility(View.GONE);
                    skillset4.setVisibility(View.GONE);
                    skillset5.setVisibility(View.VISIBLE);
                    skillset6.setVisibility(View.GONE);
                } else if (Integer.parseInt(skillset) == 8) {
                    skillset1.setVisibility(View.VISIBLE);
                    skillset2.setVisibility(View.VISIBLE);
                    skillset3.setVisibility(View.GONE);
                    skillset4.setVisibility(View.GONE);
                    skillset5.setVisibility(View.GONE);
                    skillset6.setVisibility(View.GONE);
                } else if (Integer.parseInt(skillset) == 9) {
                    skillset1.setVisibility(View.VISIBLE);
                    skillset2.setVisibility(View.GONE);
                    skillset3.setVisibility(View.GONE);
                    skillset4.setVisibility(View.GONE);
                    skillset5.setVisibility(View.VISIBLE);
                    skillset6.setVisibility(View.GONE);
                } else if (Integer.parseInt(skillset) == 10) {
                    skillset1.setVisibility(View.GONE);
                    skillset2.setVisibility(View.VISIBLE);
                    skillset3.setVisibility(View.GONE);
                    skillset4.setVisibility(View.GONE);
                    skillset5.setVisibility(View.VISIBLE);
                    skillset6.setVisibility(View.GONE);
                } else {
                    skillset1.setVisibility(View.VISIBLE);
                    skillset2.setVisibility(View.VISIBLE);
                    skillset3.setVisibility(View.GONE);
                    skillset4.setVisibility(View.GONE);
                    skillset5.setVisibility(View.VISIBLE);
                    skillset6.setVisibility(View.GONE);
                }

                final TextView status = (TextView) parentView.findViewById(R.id.tv_pending);
                status.setVisibility(View.VISIBLE);
                final ImageView shadow = (ImageView) parentView.findViewById(R.id.img_shadow);
                final ImageView shadow2 = (ImageView) parentView.findViewById(R.id.img_shadow2);

                // The shadows follow the expand state; since onGroupClick consumes clicks below,
                // groups stay collapsed unless expanded from code.
                if (isExpanded) {
                    shadow.setVisibility(View.VISIBLE);
                    shadow2.setVisibility(View.VISIBLE);
                } else {
                    shadow.setVisibility(View.GONE);
                    shadow2.setVisibility(View.GONE);
                }

                //Load Maid Icon
                try {
                    ImageView mem_pic = (ImageView) parentView.findViewById(R.id.iv_maid_icon);
                    if (!list.get(groupPosition).get("status").equals("已取消")) {
                        mem_pic.getLayoutParams().width = mem_pic.getLayoutParams().height; // the icon is square
                        mem_pic.setImageBitmap(groupPosition < s_maidicon.size() ? s_maidicon.get(groupPosition) : null);
                    } else {
                        mem_pic.getLayoutParams().width = 0; // Hide icon for cancelled services
                    }
                } catch (Exception ex) {

                }

                // Ratings
                LinearLayout ll_rating = (LinearLayout) parentView.findViewById(R.id.ll_rating);
                ImageButton ib1 = (ImageButton) parentView.findViewById(R.id.ib1);
                ImageButton ib2 = (ImageButton) parentView.findViewById(R.id.ib2);
                ImageButton ib3 = (ImageButton) parentView.findViewById(R.id.ib3);
                ImageButton ib4 = (ImageButton) parentView.findViewById(R.id.ib4);
                ImageButton ib5 = (ImageButton) parentView.findViewById(R.id.ib5);
                // score comes from local column 9 as text. "0" to "5" paint that many filled stars
                // and leave the group disabled; any other value, such as "null" or "" for a
                // service not yet rated, greys all five and is the only case that enables
                // ll_rating_gp and shows the prompt text. A rated row, including one rated 0,
                // cannot open the dialog, since a disabled view does not pass clicks to its
                // listener.
                String score = list.get(groupPosition).get("score");
                LinearLayout ll_rating_gp = (LinearLayout) parentView.findViewById(R.id.ll_rating_gp);
                TextView ll_rating_textView = (TextView) parentView.findViewById(R.id.textView95);

                ll_rating_gp.setEnabled(false);
                ll_rating_textView.setVisibility(View.INVISIBLE);

                if (score.equals("0")) {
                    ib1.setBackgroundResource(R.drawable.icon_star_g);
                    ib2.setBackgroundResource(R.drawable.icon_star_g);
                    ib3.setBackgroundResource(R.drawable.icon_star_g);
                    ib4.setBackgroundResource(R.drawable.icon_star_g);
                    ib5.setBackgroundResource(R.drawable.icon_star_g);
                } else if (score.equals("1")) {
                    ib1.setBackgroundResource(R.drawable.icon_star);
                    ib2.setBackgroundResource(R.drawable.icon_star_g);
                    ib3.setBackgroundResource(R.drawable.icon_star_g);
                    ib4.setBackgroundResource(R.drawable.icon_star_g);
                    ib5.setBackgroundResource(R.drawable.icon_star_g);
                } else if (score.equals("2")) {
                    ib1.setBackgroundResource(R.drawable.icon_star);
                    ib2.setBackgroundResource(R.drawable.icon_star);
                    ib3.setBackgroundResource(R.drawable.icon_star_g);
                    ib4.setBackgroundResource(R.drawable.icon_star_g);
                    ib5.setBackgroundResource(R.drawable.icon_star_g);
                } else if (score.equals("3")) {
                    ib1.setBackgroundResource(R.drawable.icon_star);
                    ib2.setBackgroundResource(R.drawable.icon_star);
                    ib3.setBackgroundResource(R.drawable.icon_star);
                    ib4.setBackgroundResource(R.drawable.icon_star_g);
                    ib5.setBackgroundResource(R.drawable.icon_star_g);
                } else if (score.equals("4")) {
                    ib1.setBackgroundResource(R.drawable.icon_star);
                    ib2.setBackgroundResource(R.drawable.icon_star);
                    ib3.setBackgroundResource(R.drawable.icon_star);
                    ib4.setBackgroundResource(R.drawable.icon_star);
                    ib5.setBackgroundResource(R.drawable.icon_star_g);
                } else if (score.equals("5")) {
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

                    ll_rating_gp.setEnabled(true);
                    ll_rating_textView.setVisibility(View.VISIBLE);
                }

                // Click to rate
                ll_rating_gp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new Dialog is built per click; et_comment and mBar are fields
                        // overwritten here and read by the Submit listener, so only the most
                        // recently opened dialog's values can be submitted.
                        final Dialog ratingAndCommentDialog = new Dialog(getActivity());
                        ratingAndCommentDialog.setContentView(R.layout.dialog_rating_and_comment);
                        ratingAndCommentDialog.setTitle("撰寫評論");

                        et_comment = (EditText) ratingAndCommentDialog.findViewById(R.id.et_comment);
                        // A stored comment of "null" or "" leaves the box empty; any other stored
                        // text is placed in it for editing.
                        if (!list.get(groupPosition).get("comment").equals("null") && !list.get(groupPosition).get("comment").equals("")) {
                            et_comment.setText(list.get(groupPosition).get("comment"));
                        }

                        mBar = (RatingBar) ratingAndCommentDialog.findViewById(R.id.rtb_score);
                        // The bar shows the stored score only when it is neither "null" nor empty,
                        // and parseFloat reads it as a number of stars.
                        if (!list.get(groupPosition).get("score").equals("null") && !list.get(groupPosition).get("score").equals("")
                                && !list.get(groupPosition).get("score").isEmpty()) {
                            float score = Float.parseFloat(list.get(groupPosition).get("score"));
                            mBar.setRating(score);
                        }
                        // Submit reads the bar again, so an untouched bar sends what it shows.
                        // Math.round turns 3.5 stars into "4".
                        mBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                score_from_bar = String.valueOf(Math.round(ratingBar.getRating()));
                                Log.w("mBarscore", score_from_bar);
                            }
                        });

                        Button btn_cancel = (Button) ratingAndCommentDialog.findViewById(R.id.btn_cancel);
                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ratingAndCommentDialog.dismiss();
                            }
                        });

                        Button btn_submit = (Button) ratingAndCommentDialog.findViewById(R.id.btn_submit);
                        btn_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The request goes out with this group's service id and helper id,
                                // member type "MAID" and the first entry of f.sys_getac; the
                                // dialog closes whether or not posting worked.
                                rating_position = groupPosition;
                                score_from_bar = String.valueOf(Math.round(mBar.getRating()));
                                comment_from_dialog = et_comment.getText().toString();

                                try {
                                    Submit_Rating(getActivity(), list.get(groupPosition).get("serviceid"), list.get(groupPosition).get("helperID"), "MAID", score_from_bar, comment_from_dialog, f.sys_getac(getContext())[0]);
                                } catch (Exception ex) {
                                    // Only an exception thrown while building or posting the
                                    // request reaches this catch; a server error is handled by
                                    // Submit_Rating's own error listener.
                                    f.sb(getActivity(), "網路繁忙，請稍後再試", 1);
                                }

                                ratingAndCommentDialog.dismiss();
                            }
                        });

                        // The window is widened to the screen width, and the flags let the dialog
                        // show over the lock screen and keep the screen on while it is open.
                        Window window = ratingAndCommentDialog.getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.width  = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

                        ratingAndCommentDialog.show();
                    }
                });

                LinearLayout ll_comment = (LinearLayout) parentView.findViewById(R.id.ll_comment);
                TextView comment = (TextView) parentView.findViewById(R.id.tv_comment);
                String c = list.get(groupPosition).get("comment");
                // Comment text is shown only when it is neither "", "null" nor the literal "comment".
                comment.setText(c.equals("") || c.equals("null") || c.equals("comment") ? "" : c);

                LinearLayout fav = (LinearLayout) parentView.findViewById(R.id.btn_like);

                // Display and toggle test different values: only "1" shows the filled heart, and a
                // click treats only "0" as off. A stored value such as "null" therefore shows the
                // empty heart, and a click takes the else branch and stores "0", so the first
                // click on such a row does not turn it on.
                if (list.get(groupPosition).get("favourite").equals("1")) {
                    fav.setBackgroundResource(R.drawable.heart1);
                } else {
                    fav.setBackgroundResource(R.drawable.heart0);
                }

                fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list.get(groupPosition).get("favourite").equals("0")) {
                            // The map in list is changed in place, the local row is updated by
                            // s_serviceid, and then the server is told; the local change stays
                            // whatever the server does, since updateFavouriteHelper ignores both
                            // reply and error. The heart is redrawn directly on this view rather
                            // than through notifyDataSetChanged.
                            HashMap<String, String> dataT = list.get(groupPosition);
                            dataT.put("favourite", "1");
                            list.set(groupPosition, dataT);

                            LocalDatabase data = new LocalDatabase(getContext());
                            ContentValues values = new ContentValues();
                            values.put("s_favourite", "1");
                            data.update("service", "s_serviceid", list.get(groupPosition).get("serviceid"), values);
                            data.close();

                            updateFavouriteHelper(list.get(groupPosition).get("helperID"), "1", list.get(groupPosition).get("serviceid"));

                            fav.setBackgroundResource(R.drawable.heart1);
                            // The cast expects the default toast view to be a LinearLayout whose
                            // first child is the text view; the text is centred and set to 25 sp.
                            Toast toast = Toast.makeText(getActivity(), "已列入我的最愛，系統會進行自動優先配對", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            LinearLayout toastLayout = (LinearLayout) toast.getView();
                            TextView toastTV = (TextView) toastLayout.getChildAt(0);
                            toastTV.setTextSize(25);
                            toast.show();
                            printList();
                        } else {
                            HashMap<String, String> dataT = list.get(groupPosition);
                            dataT.put("favourite", "0");
                            list.set(groupPosition, dataT);

                            LocalDatabase data = new LocalDatabase(getContext());
                            ContentValues values = new ContentValues();
                            values.put("s_favourite", "0");
                            data.update("service", "s_serviceid", list.get(groupPosition).get("serviceid"), values);
                            data.close();

                            updateFavouriteHelper(list.get(groupPosition).get("helperID"), "0", list.get(groupPosition).get("serviceid"));

                            fav.setBackgroundResource(R.drawable.heart0);
                            printList();
                        }
                    }
                });

                // Rows with the status text saved for CANCEL hide comment, rating and favourite,
                // matching the hidden icon above; any other status shows all three again, which
                // resets a reused view.
                if ((list.get(groupPosition).get("status").equals("已取消"))) {
                    ll_comment.setVisibility(View.GONE);
                    ll_rating.setVisibility(View.GONE);
                    fav.setVisibility(View.GONE);
                } else {
                    ll_comment.setVisibility(View.VISIBLE);
                    ll_rating.setVisibility(View.VISIBLE);
                    fav.setVisibility(View.VISIBLE);
                }

                // Two confirmations are needed: this dialog, then the one from dia_confirm.
                // no_order is parsed with parseInt for the caseNo argument, which throws on a null
                // or non-numeric code.
                ImageView btn_cancel = (ImageView) parentView.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("要取消服務？")
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dia_confirm(list.get(groupPosition).get("address"), list.get(groupPosition).get("time"), Integer.parseInt(list.get(groupPosition).get("no_order")), groupPosition).show();
                                        dialog.dismiss();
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

                // Tapping the row body starts a two-request chain, get_skilldetail_to_schedule_dia
                // then get_schedule_to_dia, which always ends in a details dialog; the row's time
                // and extraDetail text serve as fallbacks when the date list cannot be used.
                RelativeLayout touch = (RelativeLayout) parentView.findViewById(R.id.touch);
                touch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        get_skilldetail_to_schedule_dia(list.get(groupPosition).get("serviceid"), list.get(groupPosition).get("time"), list.get(groupPosition).get("extraDetail"), list.get(groupPosition).get("no_order"));
                    }
                });

                return parentView;
            }
        };

        lv_today.setAdapter(adapter);
        // Consume group clicks so groups don't expand or collapse
        lv_today.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true; }
        });

        // The header views and lv_confirm stay hidden on this screen. setListViewHeight with group
        // -1 and no deletion sizes lv_today to its groups plus the children of groups already
        // expanded, since no group index equals -1.
        confirm = (TextView) rootView.findViewById(R.id.tv_confirm);
        confirm.setVisibility(View.GONE);
        order = (TextView) rootView.findViewById(R.id.tv_order);
        order.setVisibility(View.GONE);
        no_order = (LinearLayout) rootView.findViewById(R.id.tv_no_order);
        no_order.setVisibility(View.GONE);
        tv_no_order = (TextView) rootView.findViewById(R.id.tv_no_order_tv);
        lv_confirm.setVisibility(View.GONE);
        setListViewHeight(lv_today, -1, 0);

        // Opens a new round: serviceCount becomes the stored row count and serviceDataTimeChecked
        // 0, then one schedule request per row goes out with Update "Y". With three rows, the
        // first two replies raise the count to 1 and 2 and update_helper_list does nothing; the
        // third makes it 3 and reloads list. A reply that ends in the error listener counts but
        // does not reload, so if it arrives last the reload waits for a later call such as a
        // picture reply or a rating submit.
        LocalDatabase data = new LocalDatabase(getContext());
        Cursor cursor = data.getAllCompletedService();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            serviceCount = cursor.getCount();
            serviceDataTimeChecked = 0;

            for (int i = 0; i < cursor.getCount(); i++) {
                // Columns 8 and 13 are the same service id and skill code that
                // getCompletedServiceFromLocalDB reads; column 4, which that method skips, goes in
                // as s_fixed.
                get_manbook_schedule(cursor.getString(8), cursor.getString(4), "Y", cursor.getString(13));
                cursor.moveToNext();
            }
        }
        data.close();

        // Icons are requested for every stored row, by its position in list, which lines up with
        // s_maidicon. With next_step false, each reply only calls update_helper_list.
        s_maidicon = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            s_maidicon.add(null);
            getMemPic(list.get(j).get("serviceid"), j, false);
        }

        // When the table is empty the counters are left as they were, and if they are equal, as
        // both are 0 on a first load, this call reloads at once; otherwise it waits for the
        // schedule replies.
        update_helper_list();
    }

    /**
     * Appends and never clears: each stored row becomes one map in list and one single-child list
     * in elist, so callers empty list first. It returns the row count, so 4 rows add 4 maps and
     * return 4. address and display_id get the same label prefix, with address from the integer
     * column 1 and display_id from column 17.
     */
    public int getCompletedServiceFromLocalDB() {
        LocalDatabase data = new LocalDatabase(getContext());
        Cursor cursor = data.getAllCompletedService();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for(int j=0; j < cursor.getCount(); j++) {
                HashMap<String, String> dataT = new HashMap<>();

                if(cursor.getString(0) == null){
                    dataT.put("helperID", null);
                } else {
                    dataT.put("helperID", cursor.getString(0));
                }

                dataT.put("address", "單號： " + cursor.getInt(1));
                dataT.put("address2", cursor.getString(2));
                dataT.put("time", cursor.getString(3));
                dataT.put("wages", cursor.getString(5));
                dataT.put("bonus", cursor.getString(6));
                dataT.put("orderuser", cursor.getString(7));
                dataT.put("serviceid", cursor.getString(8));
                dataT.put("score", cursor.getString(9));
                dataT.put("comment", cursor.getString(10));
                dataT.put("imageNo", String.valueOf(cursor.getInt(11)));
                dataT.put("status", cursor.getString(12));
                dataT.put("no_order", cursor.getString(13));
                dataT.put("extraDetail", cursor.getString(14));
                dataT.put("favourite", cursor.getString(15));
                dataT.put("display_id", "單號： " + cursor.getString(17));

                list.add(dataT);
                ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
                // The inner loop runs once; the child's "order" value joins the two indexes as
                // text, so row 2 gets the label followed by "20". No adapter key reads it.
                for (int j2 = 0; j2 < 1; j2++) {
                    HashMap<String, String> listchild = new HashMap<String, String>();
                    listchild.put("order", "確認" + j + j2);
                    list2.add(listchild);
                }
                elist.add(list2);

                cursor.moveToNext();
            }
        }
        data.close();
        return cursor.getCount();
    }

    /**
     * Confirming removes group groupPosition from the in-memory list and moves one count from
     * order_n to order_c. Nothing is written to the local table or sent to the server here.
     */
    public Dialog dia_confirm(String address, String time, int caseNo, final int groupPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("注意！取消的服務將不能還原！確定要取消服務？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // order_n only counts down here; at 0 the empty-state panel is shown with
                        // its text, while lv_today keeps its visibility.
                        order_n = order_n - 1;
                        order_c = order_c + 1;

                        if (order_n == 0) {
                            no_order.setVisibility(View.VISIBLE);
                            tv_no_order.setText("已完成所有已確認的工作");
                        }

                        // Collapse while groupPosition still names this group. Once it is removed,
                        // every later group moves down one position.
                        lv_today.collapseGroup(groupPosition);
                        list.remove(groupPosition);

                        adapter.notifyDataSetChanged();
                        // After the removal, the group now at groupPosition is collapsed, so its
                        // single child is counted by the toggle rule and then taken off again by
                        // delete_ch_n 1. If groupPosition was the last group, nothing sits at
                        // groupPosition, ch_height stays 0 and nothing is taken off.
                        setListViewHeight(lv_today, groupPosition, 1);
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Sets the list view's height to the measured sum of its rows. Group views are measured
     * collapsed at the list's current width; a group's children are counted when it is expanded
     * and not group, or collapsed and equal to group, which treats group as if its state were
     * toggled. ch_height is the last child height measured, not a sum, and delete_ch_n times it is
     * taken off; dividers add one fewer than the group count.
     */
    private void setListViewHeight(ExpandableListView listView, int group, int delete_ch_n) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        int ch_height = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    ch_height = listItem.getMeasuredHeight();
                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three collapsed groups of 120 px, group -1, delete_ch_n 0 and a 2 px divider
        // give 360 - 0 + 2 × 2 = 364.
        int height = totalHeight - ch_height * delete_ch_n + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));

        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private void dl_link_service_w_progress() {
        // mProgress stays visible for the whole download; the response, request-error and
        // posting-failure paths each hide it.
        mProgress.setVisibility(View.VISIBLE);

        try {
            Map<String, String> params = new HashMap<>();
            // P4 is the third entry of f.sys_getac and P5 is "ALL"; the JSON body sends Serv_ID
            // "ALL", both statuses as "INACTIVE" and a DTAFTER cut-off.
            params.put("P4", f.sys_getac(getActivity())[2]);
            params.put("P5", "ALL");

            JSONObject jobj = new JSONObject();
            jobj.put("Serv_ID", "ALL");
            jobj.put("Serv_Status", "INACTIVE");
            jobj.put("Maid_Status", "INACTIVE");

            // When the table has rows, DTAFTER is their newest lastModifiedDate, so each sync asks
            // only from that point on; an empty table falls back to a year before now, the purge's
            // cut-off. getMaxLastModifiedDate runs its query twice here.
            if (getMaxLastModifiedDate() != null) {
                jobj.put("DTAFTER", getMaxLastModifiedDate()); // yyyy-MM-dd HH:mm:ss
            } else {
                jobj.put("DTAFTER", setDateFormat(Calendar.YEAR, -1, "yyyy-MM-dd HH:mm:ss")); // One year ago
            }

            volleyService.postj("index.php?ACTION=GETSERVICEMAIDSERVICEBYIDSTATUS_USER_TK_J_LITE", params, jobj, thisTAG, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jObj) {
                    new Debug().debugOnBackgroundThread();
                    try {
                        JSONArray jsonArray = jObj.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // A row is kept only when both statuses are COMPLETE or CANCEL in any
                            // mix: service COMPLETE with maid CANCEL is kept, service COMPLETE
                            // with maid ACTIVE is skipped. An absent key makes getString throw,
                            // ending the loop in a catch below; rows inserted before it stay, and
                            // listview_function still runs.
                            if (( (jsonObject.getString("Serv_Status").equals("COMPLETE") ||
                                    jsonObject.getString("Serv_Status").equals("CANCEL")) ) &&
                                    (jsonObject.getString("Maid_Status").equals("COMPLETE") ||
                                            jsonObject.getString("Maid_Status").equals("CANCEL"))) {

                                s_helper_id.add(jsonObject.getString("Maid_ID"));
                                ServiceID.add(Integer.valueOf(jsonObject.getString("_ID_Service")));
                                s_address2.add(jsonObject.getString("Serv_Addr_Real"));

                                jsonObject.getString("_ID_Service");

                                try {
                                    // The time text takes the date from characters 0 to 9 of
                                    // DateTime_To and HH:mm from characters 11 to 15 of the
                                    // "yyyy-MM-dd HH:mm:ss" values: skills 0003 and 0006 show the
                                    // start time only, 0004 shows no time, all others show start
                                    // and end. A value too short for substring throws, and the
                                    // catch stores the full from and to strings instead.
                                    if (jsonObject.getString("Skill1_Code").equals("0003") || jsonObject.getString("Skill1_Code").equals("0006")) {
                                        s_time.add(jsonObject.getString("DateTime_To").substring(0, 10) + "\n1天\n" + jsonObject.getString("DateTime_From").substring(11, 16));
                                    } else if (jsonObject.getString("Skill1_Code").equals("0004")) {
                                        //沒有時間
                                        s_time.add(jsonObject.getString("DateTime_To").substring(0, 10) + "\n1天");
                                    } else {
                                        s_time.add(jsonObject.getString("DateTime_To").substring(0, 10) + "\n1天\n" + jsonObject.getString("DateTime_From").substring(11, 16) + " - " + jsonObject.getString("DateTime_To").substring(11, 16));
                                    }
                                } catch (Exception e) {
                                    s_time.add("由 " + jsonObject.getString("DateTime_From") + "\n至 " + jsonObject.getString("DateTime_To"));
                                }

                                // An empty Fixed_Days is stored as the marker text that
                                // get_manbook_schedule tests to choose its range format.
                                if (jsonObject.getString("Fixed_Days").equals("")) {
                                    s_fixed_days.add("不固定");
                                } else {
                                    s_fixed_days.add(jsonObject.getString("Fixed_Days"));
                                }

                                // Manpower falls back to 1 when either field fails to parse, and a
                                // total below 1 resets both to 1, so the division below never uses
                                // 0 or a negative count.
                                int manpower = 1;
                                int manpower_remain = 1;
                                try {
                                    manpower = Integer.parseInt(jsonObject.getString("Manpower_Total"));
                                    manpower_remain = Integer.parseInt(jsonObject.getString("Manpower_Remain"));
                                } catch (Exception e) {
                                    manpower = 1;
                                    manpower_remain = 1;
                                }

                                if (manpower < 1) {
                                    manpower = 1;
                                    manpower_remain = 1;
                                }

                                // Full amounts are shown for a single worker and for a
                                // multi-worker order whose remaining count equals its total; in
                                // every other case wage and bonus are split per worker. Empty,
                                // "null" or "0" amounts show the resource texts instead of a
                                // number.
                                if (manpower == 1) {
                                    // wage
                                    if (jsonObject.getString("Total_Wage").isEmpty() ||
                                            jsonObject.getString("Total_Wage").equals("null") ||
                                            jsonObject.getString("Total_Wage").equals("0")) {
                                        s_wages.add(price_view_detail);
                                    } else {
                                        s_wages.add("$" + jsonObject.getString("Total_Wage") + " 服務費");
                                    }

                                    // bonus
                                    if (jsonObject.getString("Extra_Wage").isEmpty() ||
                                            jsonObject.getString("Extra_Wage").equals("null") ||
                                            jsonObject.getString("Extra_Wage").equals("0")) {
                                        s_bonus.add(getResources().getString(R.string.bonus_no_bonus_text));
                                    } else {
                                        s_bonus.add("$" + jsonObject.getString("Extra_Wage") + " 賞金/津貼");
                                    }
                                } else {
                                    if (manpower > 1 && manpower == manpower_remain) {
                                        // wage
                                        if (jsonObject.getString("Total_Wage").isEmpty() ||
                                                jsonObject.getString("Total_Wage").equals("null") ||
                                                jsonObject.getString("Total_Wage").equals("0")) {
                                            s_wages.add(price_view_detail);
                                        } else {
                                            s_wages.add("$" + jsonObject.getString("Total_Wage") + " 服務費");
                                        }

                                        // bonus
                                        if (jsonObject.getString("Extra_Wage").isEmpty() ||
                                                jsonObject.getString("Extra_Wage").equals("null") ||
                                                jsonObject.getString("Extra_Wage").equals("0")) {
                                            s_bonus.add(getResources().getString(R.string.bonus_no_bonus_text));
                                        } else {
                                            s_bonus.add("$" + jsonObject.getString("Extra_Wage") + " 賞金/津貼");
                                        }
                                    } else {
                                        //wage
                                        if (jsonObject.getString("Total_Wage").isEmpty() ||
                                                jsonObject.getString("Total_Wage").equals("null") ||
                                                jsonObject.getString("Total_Wage").equals("0")) {
                                            s_wages.add(price_view_detail);
                                        } else {
                                            //round
                                            float round_wage = Float.parseFloat(jsonObject.getString("Total_Wage"));
                                            // DecimalFormat with no fraction digits rounds half to
                                            // even: "500" over 3 workers is 166.67 and shows
                                            // "$167", while "250" over 4 is 62.5 and shows "$62".
                                            // A non-numeric amount makes parseFloat throw, ending
                                            // the download loop.
                                            round_wage = round_wage / manpower;
                                            DecimalFormat df = new DecimalFormat("0.00");
                                            df.setMaximumFractionDigits(0);
                                            String currency = df.format(round_wage);
                                            s_wages.add("$" + currency + " 服務費");
                                        }

                                        // bonus
                                        if (jsonObject.getString("Extra_Wage").isEmpty() ||
                                                jsonObject.getString("Extra_Wage").equals("null") ||
                                                jsonObject.getString("Extra_Wage").equals("0")) {
                                            s_bonus.add(getResources().getString(R.string.bonus_no_bonus_text));
                                        } else {
                                            //round
                                            float round_bonus = Float.parseFloat(jsonObject.getString("Extra_Wage"));
                                            // The bonus is split the same way, so "100" over 3
                                            // workers is 33.33 and shows "$33".
                                            round_bonus = round_bonus / manpower;
                                            DecimalFormat df = new DecimalFormat("0.00");
                                            df.setMaximumFractionDigits(0);
                                            String currency = df.format(round_bonus);
                                            s_bonus.add("$" + currency + " 賞金/津貼");
                                        }
                                    }
                                }

                                s_orderuser.add(jsonObject.getString("User_ID"));
                                s_serviceid.add(jsonObject.getString("Serv_ID"));
                                s_score.add(jsonObject.getString("score"));
                                s_comment.add(jsonObject.getString("comment"));

                                //photo
                                s_maidicon.add(null);

                                // The status text saved here is the one getGroupView compares
                                // against to treat a row as cancelled.
                                if (jsonObject.getString("Serv_Status").equals("COMPLETE")) {
                                    s_status.add("已完成");
                                } else if (jsonObject.getString("Serv_Status").equals("CANCEL")) {
                                    s_status.add("已取消");
                                } else {
                                    s_status.add("已取消");
                                }

                                s_skillcode.add(jsonObject.getString("Skill1_Code"));
                                s_extra_details.add(jsonObject.getString("Extra_Detail"));
                                s_favourite.add(jsonObject.getString("favourite"));

                                lastModifiedDate.add(jsonObject.getString("lmdate"));

                                // Rows of a multi-worker order whose Serv_ID differs from
                                // Serv_Sub_ID and that have a Ref_ID show Ref_ID followed by the
                                // char of Seq + 64, so Seq 1 gives 'A' and Ref_ID "1200" with Seq
                                // "2" shows "1200B". Single-worker rows, rows whose Serv_ID equals
                                // Serv_Sub_ID, rows with no Ref_ID and any parse failure show
                                // _ID_Service.
                                try {
                                    if (Integer.parseInt(jsonObject.getString("Manpower_Total")) > 1) {
                                        if (jsonObject.getString("Serv_ID").equals(jsonObject.getString("Serv_Sub_ID"))) {
                                            display_ID.add(jsonObject.getString("_ID_Service"));
                                        } else {
                                            if (jsonObject.getString("Ref_ID").equals("") || jsonObject.getString("Ref_ID").equals("null") || jsonObject.getString("Ref_ID").equals(null)) {
                                                display_ID.add(jsonObject.getString("_ID_Service"));
                                            } else {
                                                display_ID.add(jsonObject.getString("Ref_ID") + (char) (Integer.parseInt(jsonObject.getString("Seq")) + 64));
                                            }
                                        }
                                    } else {
                                        display_ID.add(jsonObject.getString("_ID_Service"));
                                    }
                                } catch (Exception ex) {
                                    display_ID.add(jsonObject.getString("_ID_Service"));
                                }

                                // Each kept row opens the database, takes getMaxImageNo as its
                                // image number and inserts only when checkServiceExist is false
                                // for its _ID_Service; a row already stored is left as it is by
                                // this path, even when the server reports new values for it.
                                LocalDatabase data = new LocalDatabase(getContext());
                                data.open();

                                int img_no = data.getMaxImageNo();
                                int k = ServiceID.size() - 1;
                                if (!data.checkServiceExist(ServiceID.get(k))) {
                                    data.insertCompletedService("service", ServiceID.get(k), img_no, s_helper_id.get(k), s_address2.get(k), s_time.get(k), s_fixed_days.get(k), s_wages.get(k), s_bonus.get(k), s_orderuser.get(k), s_serviceid.get(k), s_score.get(k), s_comment.get(k), s_status.get(k), s_skillcode.get(k), s_extra_details.get(k), s_favourite.get(k), lastModifiedDate.get(k), display_ID.get(k));
                                }
                                data.close();
                            }
                        }

                        // After the loop, and after any exception in it, the list is rebuilt from
                        // the table; a request error only hides mProgress, so whatever list was
                        // shown before stays.
                        mProgress.setVisibility(View.GONE);
                        listview_function();
                    } catch (JSONException jex) {
                        mProgress.setVisibility(View.GONE);
                        listview_function();
                    } catch (Exception ex) {
                        mProgress.setVisibility(View.GONE);
                        listview_function();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mProgress.setVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the first column of the first row from LocalDatabase.getMaxLastModifiedDate, or
     * returns null when that cursor is empty; dl_link_service_w_progress uses null to pick the
     * one-year fallback.
     */
    public String getMaxLastModifiedDate() {
        LocalDatabase data = new LocalDatabase(getContext());
        Cursor cursor = data.getMaxLastModifiedDate();
        String maxLastModifiedDate = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            maxLastModifiedDate = cursor.getString(0);
        }
        return maxLastModifiedDate;
    }

    /**
     * Moves the current time by dayQty units of the Calendar field passed as beforeAfter, then
     * formats it; Locale.US keeps the digits ASCII so the text compares correctly with stored
     * lastModifiedDate values. (Calendar.YEAR, -1) gives this moment one year ago.
     */
    public String setDateFormat(final int beforeAfter, final int dayQty, final String dateFormat) {
        Calendar cal = Calendar.getInstance();
        cal.add(beforeAfter, dayQty);
        Date d = cal.getTime();
        return new SimpleDateFormat(dateFormat, Locale.US).format(d);
    }

    //提交評分及評論
    private void Submit_Rating(final Context context, final String Serv_ID, String Maid_ID, String Mem_Type, final String score, final String comment, String comment_writer) {
        // Sends the rating as a JSON body with no form params, with Maid_ID sent as Mem_ID. Only a
        // server reply writes the new score and comment into the local row, so after a request
        // error the row keeps its old values and the stars stay as they were; the reload through
        // update_helper_list happens only if the schedule gate is open.
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("Serv_ID", Serv_ID);
            jObj.put("Mem_ID", Maid_ID);
            jObj.put("Mem_Type", Mem_Type);
            jObj.put("score", score);
            jObj.put("comment", comment);
            jObj.put("comment_writer", comment_writer);

            volleyService.postj("index.php?ACTION=SUBMITRATING", null, jObj, thisTAG, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject responsej) {
                    // The local update and reload run whatever the reply body holds; it is not
                    // inspected.
                    submited = true;

                    LocalDatabase data = new LocalDatabase(getContext());
                    ContentValues values = new ContentValues();
                    values.put("s_score", score);
                    values.put("s_comment", comment);
                    data.update("service", "s_serviceid", Serv_ID, values);

                    update_helper_list();

                    f.sb(getActivity(), "評價已更新", 1);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    submited = false;
                    f.sb(getActivity(), "評價已接納，將會更新及處理", 1);
                }
            });
        } catch (Exception ex) {
            submited = false;
        }
    }

    /**
     * Requests every service date for one service and rewrites that row's s_time from the result.
     * The first entry supplies date_to, the last supplies date_from, and day counts the entries.
     * One entry or none uses the single-day format, "不固定" gives a range with the day count, and
     * any other fixed-days text gives a range with that text; with zero entries date_to is empty,
     * substring throws and the reply is only counted. A throw from postj itself adds nothing to
     * serviceDataTimeChecked.
     */
    private void get_manbook_schedule(final String Serv_ID, final String s_fixed, final String Update, final String Skill_Code) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P1", Serv_ID);
            params.put("P2", "ALL"); // Return All Service Date List

            volleyService.postj("index.php?ACTION=GETSERVICEDATEBYSERVIDDATE", params, null, thisTAG, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject responsej) {
                    try {
                        JSONArray jArray = responsej.getJSONArray("data");

                        String date_from = "", date_to = "";
                        int day = 0;

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.getJSONObject(i);
                            if (i == 0) {
                                date_to = obj.getString("DateTime_To");
                            }
                            if (i == jArray.length() - 1) {
                                date_from = obj.getString("DateTime_From");
                            }
                            day += 1;
                        }

                        if (day <= 1) {
                            LocalDatabase data = new LocalDatabase(getContext());
                            ContentValues values = new ContentValues();

                            // In the single-day case 0004 shares the start-time-only format with
                            // 0003 and 0006; in the range formats below 0004 differs when s_fixed
                            // is the marker text.
                            if (Skill_Code.equals("0003") || Skill_Code.equals("0004") || Skill_Code.equals("0006")) {
                                //沒有迄時
                                values.put("s_time", (date_to.substring(0, 10) + "\n1天\n" + date_from.substring(11, 16)));
                            } else {
                                values.put("s_time", (date_to.substring(0, 10) + "\n1天\n" + date_from.substring(11, 16) + " - " + date_to.substring(11, 16)));
                            }

                            data.update("service", "s_serviceid", Serv_ID, values);
                        } else if (s_fixed.equals("不固定")) {
                            LocalDatabase data = new LocalDatabase(getContext());
                            ContentValues values = new ContentValues();

                            if (Skill_Code.equals("0004")) {
                                //沒有時間
                                values.put("s_time", date_to.substring(0, 10) + "\n至 " + date_from.substring(0, 10));
                            } else if (Skill_Code.equals("0003") || Skill_Code.equals("0006")) {
                                values.put("s_time", date_to.substring(0, 10) + "\n至 " + date_from.substring(0, 10) + "\n" + date_from.substring(11, 16));
                            } else {
                                // With five entries for skill "0001" and s_fixed "不固定", the text
                                // is the first entry's To date, "至", the last entry's From date,
                                // the fixed-days text, "共5天", then the last From time and the
                                // first To time as HH:mm.
                                values.put("s_time", date_to.substring(0, 10) + "\n至 " + date_from.substring(0, 10) + "\n" + s_fixed + "\n共" + day + "天\n" + date_from.substring(11, 16) + " - " + date_to.substring(11, 16));
                            }

                            data.update("service", "s_serviceid", Serv_ID, values);
                        } else {
                            LocalDatabase data = new LocalDatabase(getContext());
                            ContentValues values = new ContentValues();

                            if (Skill_Code.equals("0003") || Skill_Code.equals("0004") || Skill_Code.equals("0006")) {
                                //沒有迄時
                                values.put("s_time", date_to.substring(0, 10) + "\n至 " + date_from.substring(0, 10) + "\n" + s_fixed + "共" + day + "天\n" + date_from.substring(11, 16));
                            } else {
                                values.put("s_time", date_to.substring(0, 10) + "\n至 " + date_from.substring(0, 10) + "\n" + s_fixed + "共" + day + "天\n" + date_from.substring(11, 16) + " - " + date_to.substring(11, 16));
                            }

                            data.update("service", "s_serviceid", Serv_ID, values);
                        }
                        // Counts this reply toward serviceCount so update_helper_list knows when
                        // all rows are done. A failed parse or request is counted the same way.
                        serviceDataTimeChecked++;

                        // Update is "Y" only from listview_function; APITask passes "" and leaves
                        // the reload to its onPostExecute.
                        if (Update.equals("Y")) {
                            update_helper_list();
                            Log.w("LastUpdate", "LastUpdate");
                        }
                    } catch (Exception ex) {
                        mProgress.setVisibility(View.GONE);
                        serviceDataTimeChecked++;
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    serviceDataTimeChecked++;
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Takes Skill1_sub from the first data element only, then always continues to
     * get_schedule_to_dia; an empty array, an absent key, a request error or a posting failure
     * each pass an empty skill summary, which drops the skill section from the dialog.
     */
    private void get_skilldetail_to_schedule_dia(final String Serv_ID, final String Time, final String extra_detail, final String Skill_Code) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P1", Serv_ID);

            volleyService.postj("index.php?ACTION=GETSERVICEBYSERVICEID", params, null, thisTAG, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject responsej) {
                    try {
                        JSONArray jArray = responsej.getJSONArray("data");

                        String all_skill = "";

                        for (int i = 0; i < 1; i++) {
                            JSONObject object = jArray.getJSONObject(i);
                            all_skill = all_skill + object.getString("Skill1_sub");
                        }

                        get_schedule_to_dia(Serv_ID, Time, all_skill, extra_detail, Skill_Code);
                    } catch (Exception ex) {
                        mProgress.setVisibility(View.GONE);
                        get_schedule_to_dia(Serv_ID, Time, "", extra_detail, Skill_Code); // Unable to display skill details, continue to display all the other data.
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    get_schedule_to_dia(Serv_ID, Time, "", extra_detail, Skill_Code); // Unable to display skill details, continue to display all the other data.
                }
            });
        } catch (Exception ex) {
            get_schedule_to_dia(Serv_ID, Time, "", extra_detail, Skill_Code); // Unable to display skill details, continue to display all the other data.
        }
    }

    /**
     * Builds and shows the details dialog from the service's date list. Skill 0004 lists dates
     * only and 0003 and 0006 add the start time; both print a single entry alone, or the first and
     * last entries as a range while skipping the middle ones. Other skills list every entry with
     * start and end times. Three entries with skill 0004 give "日期: " plus the first date, " 至 "
     * and the last date. If the reply cannot be parsed or the request fails, the row's time text
     * stands in for the dates.
     */
    private void get_schedule_to_dia(String s_ID, final String Time, final String SkillSummary, final String extra_detail, final String Skill_Code) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P1", s_ID);
            params.put("P2", "ALL"); // Return All Service Date List

            volleyService.postj("index.php?ACTION=GETSERVICEDATEBYSERVIDDATE", params, null, thisTAG, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject responsej) {
                    try {
                        JSONArray jArray = responsej.getJSONArray("data");

                        String ss = "";

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.getJSONObject(i);

                            if (Skill_Code.equals("0004")) {
                                //沒有時間
                                if (jArray.length() == 1) {
                                    ss = ss + "日期: " + obj.getString("Serv_Date");
                                } else if (i == 0) {
                                    ss = ss + "日期: " + obj.getString("Serv_Date") + " 至 ";
                                } else if (i == jArray.length() - 1) {
                                    ss = ss + obj.getString("Serv_Date") + "\n\n";
                                }
                            } else if (Skill_Code.equals("0003") || Skill_Code.equals("0006")) {
                                //沒有迄時
                                if (jArray.length() == 1) {
                                    ss = ss + "日期: " + obj.getString("Serv_Date") + "\n時間: " + obj.getString("DateTime_From").substring(11, 16) + "\n\n";
                                } else if (i == 0) {
                                    ss = ss + "日期: " + obj.getString("Serv_Date") + " 至 ";
                                } else if (i == jArray.length() - 1) {
                                    ss = ss + obj.getString("Serv_Date") + "\n時間: " + obj.getString("DateTime_From").substring(11, 16) + "\n\n";
                                }
                            } else {
                                ss = ss + "日期: " + obj.getString("Serv_Date") + "\n時間: " + obj.getString("DateTime_From").substring(11, 16) + " 至 " + obj.getString("DateTime_To").substring(11, 16) + "\n\n";
                            }
                        }

                        final String sss = SkillSummary;
                        String time = ss;
                        String extra = extra_detail;

                        // An empty extra_detail is replaced with placeholder text, so the last
                        // section of the dialog is never blank.
                        if (extra.equals("")) {
                            extra = "沒有";
                        }

                        String timeanddate = "";
                        if (!sss.equals("")) {
                            timeanddate = "技能詳情: \n" + sss + "\n日期詳情: \n" + time + "\n\n其他要求: \n" + extra;
                        } else {
                            timeanddate = "日期詳情: \n" + time + "\n\n其他要求: \n" + extra;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("服務詳情")
                                .setMessage(timeanddate)
                                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception ex) {
                        mProgress.setVisibility(View.GONE);

                        final String sss = SkillSummary;
                        String time = Time;
                        String extra = extra_detail;

                        if (extra.equals("")) {
                            extra = "沒有";
                        }

                        String timeanddate = "";
                        if (!sss.equals("")) {
                            timeanddate = "技能詳情: \n" + sss + "\n日期詳情: \n" + time + "\n\n其他要求: \n" + extra;
                        } else {
                            timeanddate = "日期詳情: \n" + time + "\n\n其他要求: \n" + extra;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("服務詳情")
                                .setMessage(timeanddate)
                                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same dialog as the parse-failure path but with one newline before the extra
                    // section, and with the row's time text in place of the date list.
                    final String sss = SkillSummary;
                    String time = Time;
                    String extra = extra_detail;

                    if (extra.equals("")) {
                        extra = "沒有";
                    }

                    String timeanddate = "";
                    if (!sss.equals("")) {
                        timeanddate = "技能詳情: \n" + sss + "\n日期詳情: \n" + time + "\n其他要求: \n" + extra;
                    } else {
                        timeanddate = "日期詳情: \n" + time + "\n其他要求: \n" + extra;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("服務詳情")
                            .setMessage(timeanddate)
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } catch (Exception ex) {
            // If posting the request throws, the dialog holds only the skill summary and the row's
            // time text, without the extra section.
            final String sss = SkillSummary;
            String time = Time;

            String timeanddate = "";
            if (!sss.equals("")) {
                timeanddate = "技能詳情: \n" + sss + "\n\n" + time;
            } else {
                timeanddate = "" + time;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("服務詳情")
                    .setMessage(timeanddate)
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The request carries favourite as P2 and serv_id as P3; reply and error are both ignored, so
     * the local table and list already hold the new value whatever the server does.
     */
    private void updateFavouriteHelper(final String helperID, final String favourite, final String serv_id) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("P2", favourite);
            params.put("P3", serv_id);

            volleyService.postj("index.php?ACTION=updateFavouriteHelper_ByServID", params, null, thisTAG, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject responsej) {

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Reloads list from the local table only when every schedule reply of the current round has
     * been counted; otherwise it returns without effect. It calls notifyDataSetChanged on adapter,
     * so listview_function has to have run first. Callers are schedule replies with Update "Y",
     * picture replies, rating replies, APITask and listview_function itself.
     */
    public void update_helper_list() {
        if (serviceCount == serviceDataTimeChecked) {
            if (!list.isEmpty()) {
                list.clear();
            }

            getCompletedServiceFromLocalDB();

            Log.i("completedService", "--------------------After update--------------------");
            LocalDatabase data = new LocalDatabase(getContext());
            data.displayAllCompletedService();
            adapter.notifyDataSetChanged();
            data.close();
        }
    }

    /**
     * Runs the same per-row schedule round as listview_function, but with Update "" so no reply
     * reloads on its own; onPostExecute calls update_helper_list once, and that reloads only if
     * every reply has been counted by then.
     */
    private class APITask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            final LocalDatabase data = new LocalDatabase(getContext());
            Cursor cursor = data.getAllCompletedService();

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                serviceCount = cursor.getCount();
                serviceDataTimeChecked = 0;

                for (int i = 0; i < cursor.getCount(); i++) {
                    get_manbook_schedule(cursor.getString(8), cursor.getString(4), "", cursor.getString(13));
                    cursor.moveToNext();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void result) {
            update_helper_list();

            f.sb(getActivity(), "清單更新完成", 1);
        }
    }

    /**
     * Resets fifteen of the parallel lists; unlike onCreateView and onRefresh it leaves
     * s_favourite, lastModifiedDate and display_ID as they are.
     */
    private void clear_array(){
        ServiceID = new ArrayList<>();
        s_address2 = new ArrayList<>();
        s_time = new ArrayList<>();
        s_wages = new ArrayList<>();
        s_bonus = new ArrayList<>();
        s_orderuser = new ArrayList<>();
        s_serviceid = new ArrayList<>();
        s_status = new ArrayList<>();
        s_score = new ArrayList<>();
        s_comment = new ArrayList<>();
        s_maidicon = new ArrayList<>();
        s_skillcode = new ArrayList<>();
        s_extra_details = new ArrayList<>();
        s_fixed_days = new ArrayList<>();
        s_helper_id = new ArrayList<>();
    }

    /**
     * Logs every map in list under tag "ABC", each preceded by a separator line holding its index;
     * the favourite toggle calls it after each change.
     */
    public void printList() {
        for (int i = 0; i < list.size(); i++) {
            Log.i("ABC", "--------------------" + i + "--------------------");
            Log.i("ABC", list.get(i).toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes thisTAG, the tag every request in this class is posted with, to
        // VolleyService.removeQueue when the fragment stops.
        VolleyService.removeQueue(thisTAG);
    }
}
