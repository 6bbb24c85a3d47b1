/*
 * The home tab has two booking entry buttons, a list of news fetched from the server, an image
 * slider and pull-to-refresh. put_all_news_RealTime posts a request, and its response rebuilds
 * four parallel lists and then the list of maps that adapter_news reads. Refresh and onPause empty
 * that data and fetch it again. Both booking paths reset static selection fields in skillMain and
 * PageBook2 before starting pageSkill, so each booking starts blank.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import hk.com.pelrivio.fastcare_user.model.DatabaseQuery;
import hk.com.pelrivio.fastcare_user.model.VolleyService;
import hk.com.pelrivio.fastcare_user.views.booking.PageBook2;
import hk.com.pelrivio.fastcare_user.views.booking.pageSkill;
import hk.com.pelrivio.fastcare_user.views.booking.skillMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTabHome extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefreshLayout;

    LinearLayout ib_booking;
    LinearLayout ib_instant;
    ListView news;
    /**
     * Rows for adapter_news, one map per news item with keys event, pic, title and link. The
     * adapter keeps this reference, so it must be cleared and refilled in place, never reassigned.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    ArrayList<View> viewList = new ArrayList<View>();

    private SliderLayout mDemoSlider;
    private static final String[] mTime = {"昨天 09:27PM", "昨天 08:05PM",
            "昨天 09:05PM", "昨天 10:34PM", "昨天 11:24PM", "昨天 12:08PM"};
    /**
     * newsContent, newsType, newsTitle and newsLink are parallel: index i in each belongs to the
     * same item, and they are zipped into list by index.
     */
    private ArrayList<String> newsContent = new ArrayList<String>();
    private ArrayList<Integer> newsType = new ArrayList<Integer>();
    private ArrayList<String> newsTitle = new ArrayList<String>();
    private ArrayList<String> newsLink = new ArrayList<String>();

    private SimpleAdapter adapter_news;
    RadioGroup mRadio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_tab_home_swipe, container, false);

        ib_instant = (LinearLayout) rootView.findViewById(R.id.imageButton2);
        ib_booking = (LinearLayout) rootView.findViewById(R.id.imageButton3);

        ib_instant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog asks for confirmation; only its confirm button resets the selection
                // and opens pageSkill with type "instant".
                Dialog btn_dialog = bookBtnDialog("instant");
                btn_dialog.show();
            }
        });

        ib_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This clears the selection that skillMain and PageBook2 hold in static fields, so
                // a new booking does not carry over choices from an earlier one. Any exception is
                // swallowed, and pageSkill still starts. This path sets no instant_day.
                try {
                    skillMain.SelectedSkill.clear();
                    skillMain.SelectedSubSkill_1_Str = "";
                    skillMain.SelectedSubSkill_1_Remark = "";
                    skillMain.SelectedSubSkill_2_Str = "";
                    skillMain.SelectedSubSkill_2_Remark = "";
                    skillMain.SelectedSubSkill_3_Str = "";
                    skillMain.SelectedSubSkill_3_Remark = "";
                    skillMain.SelectedSubSkill_4_Str = "";
                    skillMain.SelectedSubSkill_4_Remark = "";
                    skillMain.SelectedSubSkill_5_Str = "";
                    skillMain.SelectedSubSkill_5_Remark = "";
                    skillMain.SelectedSubSkill_6_Str = "";
                    skillMain.SelectedSubSkill_6_Remark = "";
                    skillMain.extra_bouns = 0;
                    skillMain.ser_remarks = "";
                    PageBook2.DayMode = "(不固定)";
                } catch (Exception e) {
                }

                Intent in = new Intent(getActivity(), pageSkill.class);
                in.putExtra("type", "booking");
                startActivity(in);


            }
        });

        // Get ListView object from xml
        news = (ListView) rootView.findViewById(R.id.news_listView);

        // SimpleAdapter binds "title" to news_event and "pic", a drawable id from getNewsPic, to
        // news_pic. The event and link keys are read only by the click handler.
        adapter_news = new SimpleAdapter(getActivity(), list, R.layout.listview_latest_news, new String[]{"title", "pic"}, new int[]{R.id.news_event, R.id.news_pic}) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A listener is attached on every bind, since recycled rows would otherwise keep
                // an old position. The final position makes a tap open the dialog for that row:
                // title as the subject and event (the NewsDisplay text) as the body.
                View v = super.getView(position, convertView, parent);
                LinearLayout btn = (LinearLayout) v.findViewById(R.id.ll_news);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.w("NewsView", list.get(position).get("event").toString());

                        final String nSubject = list.get(position).get("title").toString();
                        final String nContent = list.get(position).get("event").toString();

                        cust_dialog_News(nSubject, nContent, "");

                    }
                });

                return v;
            }
        };

        news.setAdapter(adapter_news);

        // get from RunTime
        put_all_news_RealTime(getActivity());


        mDemoSlider = (SliderLayout) rootView.findViewById(R.id.slider);

        // Six bundled images, each wrapped in a TextSliderView scaled with Fit and added in array
        // order.
        int[] adv_image = {R.drawable.adv0001,
                R.drawable.adv0002,
                R.drawable.adv0003,
                R.drawable.adv0004,
                R.drawable.adv0005,
                R.drawable.adv0006};

        for (int i = 0; i < adv_image.length; i++) {
            TextSliderView slider = new TextSliderView(getContext());
            slider.image(adv_image[i]).setScaleType(BaseSliderView.ScaleType.Fit);
            mDemoSlider.addSlider(slider);
        }


        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // Slides advance every 5000 ms.
        mDemoSlider.setDuration(5000);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);


        return rootView;
    }

    @Override
    public void onRefresh() {

        // The lists are emptied and the adapter notified at once, so old rows vanish before the
        // new request is sent.
        list.clear();
        newsType.clear();
        newsContent.clear();
        newsTitle.clear();
        newsLink.clear();
        adapter_news.notifyDataSetChanged();


        put_all_news_RealTime(getActivity());

        // The spinner is hidden as soon as the request is sent, not when the response arrives, so
        // the list may fill in afterwards.
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Maps a news type label to a drawable id by exact string match. For example, "優惠" gives
     * R.drawable.discount. An unknown or differently spelled label falls through and returns 0.
     */
    private int getNewsPic(String key) {
        int r = 0;

        if (key.equals("健康資訊")) {
            r = R.drawable.health_info;
        } else if (key.equals("優惠")) {
            r = R.drawable.discount;
        } else if (key.equals("加入我們")) {
            r = R.drawable.join_us;
        } else if (key.equals("生活資訊")) {
            r = R.drawable.life_info;
        } else if (key.equals("真情分享")) {
            r = R.drawable.real_share;
        } else if (key.equals("迎春接福")) {
            r = R.drawable.welcome_new_year;
        } else if (key.equals("工資結算")) {
            r = R.drawable.pay;
        } else if (key.equals("重要通告")) {
            r = R.drawable.key_message;
        } else if (key.equals("獎勵計劃")) {
            r = R.drawable.rewards;
        } else if (key.equals("醒目貼士")) {
            r = R.drawable.tips;
        } else if (key.equals("婆婆廚房")) {
            r = R.drawable.kitchen;
        } else if (key.equals("媒體報導")) {
            r = R.drawable.media;
        } else if (key.equals("常見問題")) {
            r = R.drawable.faq;
        } else if (key.equals("合作夥伴")) {
            r = R.drawable.coop;
        } else if (key.equals("最新評分")) {
            r = R.drawable.score;
        } else if (key.equals("快潔")) {
            r = R.drawable.skill1;
        } else if (key.equals("快煮")) {
            r = R.drawable.skill2;
        } else if (key.equals("快修妥")) {
            r = R.drawable.skill3;
        } else if (key.equals("陪月")) {
            r = R.drawable.skill4;
        } else if (key.equals("健康關顧")) {
            r = R.drawable.skill5;
        } else if (key.equals("快靚")) {
            r = R.drawable.skill6;
        }

        return r;
    }

    /**
     * Fills the same lists from the local DatabaseQuery store, without clearing them first, so
     * calling it twice appends every item twice. In each value list, index 0 is the type, 1 the
     * content, 2 the title and 3 the link.
     */
    private void put_all_news_bak() {
        DatabaseQuery pro = new DatabaseQuery(getActivity());
        // Reading all deals array
        Map<Integer, ArrayList<String>> newsById = pro.getAllNews();
        Iterator<Map.Entry<Integer, ArrayList<String>>> entries = newsById.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, ArrayList<String>> entry = entries.next();
            ArrayList<String> table = entry.getValue();
            int r = getNewsPic(table.get(0));
            newsType.add(r);
            newsContent.add(table.get(1));
            newsTitle.add(table.get(2));
            newsLink.add(table.get(3));
        }


        Log.i("FragmentTabHome", "newsContent: " + String.valueOf(newsContent.size()));

        for (int i = 0; i < newsContent.size(); i++) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("event", newsContent.get(i));
            map.put("pic", newsType.get(i));
            map.put("title", newsTitle.get(i));
            map.put("link", newsLink.get(i));
            list.add(map);
        }
    }

    /**
     * Each response replaces the four parallel lists, so two requests in flight don't show the news twice.
     */
    public void put_all_news_RealTime(final Context act) {

        final VolleyService volleyService;

        volleyService = new VolleyService(act);

        // The only parameter, P1=User, is sent to index.php?ACTION=GETNEWSBYUSERTYPE under the
        // request tag "FragMessage". There is no error listener body, so a failed request leaves
        // the list as it was.
        final Map<String, String> params = new HashMap<>();

        params.put("P1", "User");

        volleyService.postj("index.php?ACTION=GETNEWSBYUSERTYPE", params, null, "FragMessage", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jObj) {
                try {

                    if (!list.isEmpty()) {
                        list.clear();
                    }
                    newsType.clear();
                    newsContent.clear();
                    newsTitle.clear();
                    newsLink.clear();

                    // The response must hold a "data" array. Each element needs NewsType,
                    // NewsDisplay, NewsTitle and NewsContent. NewsDisplay goes into newsContent,
                    // which is shown as "event", and NewsContent goes into newsLink.
                    JSONArray jsonArray = jObj.getJSONArray("data");

                    int r;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject inter = jsonArray.getJSONObject(i);
                        Log.i("DatabaseQuery", "News:" + inter.toString());

                        // If a field is missing, getString throws. The empty catch then skips the
                        // map building and the notify, so list stays empty after the clear above.
                        r = getNewsPic(inter.getString("NewsType"));

                        newsType.add(r);
                        newsContent.add(inter.getString("NewsDisplay"));
                        newsTitle.add(inter.getString("NewsTitle"));
                        newsLink.add(inter.getString("NewsContent"));

                    }


                    Log.i("FragmentTabHome", "newsContent: " + String.valueOf(newsContent.size()));

                    if (!list.isEmpty()) {
                        list.clear();
                    }

                    // Rows are rebuilt only after all four lists are complete, so every map gets
                    // the same index from each list.
                    for (int i = 0; i < newsContent.size(); i++) {

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("event", newsContent.get(i));
                        map.put("pic", newsType.get(i));
                        map.put("title", newsTitle.get(i));
                        map.put("link", newsLink.get(i));
                        list.add(map);
                    }

                    // Volley delivers responses on the main thread, so notifying the adapter here
                    // is allowed.
                    adapter_news.notifyDataSetChanged();

                } catch (Exception E) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });


    }

    /**
     * Any type other than "instant" keeps the booking title and text. Confirm resets the same
     * static selection as the booking button, also sets PageBook2.instant_day to "今日", and passes
     * type through to pageSkill. The negative button only dismisses. The dialog is returned
     * unshown.
     */
    public Dialog bookBtnDialog(final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String hd_str = "你選擇了預約配服務!";
        String bd_str = "所有「預約配」服務，將會獲得額外折扣。";

        if (type.equals("instant")) {
            hd_str = "你選擇了即刻配服務!";
            bd_str = "「即刻配」為你提供今明兩天的特快配對服務。使用「預約配」服務，可節省金錢。";
        }

        builder.setTitle(hd_str)
                .setMessage(bd_str)
                .setPositiveButton("  確認繼續  ", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                        try {
                            skillMain.SelectedSkill.clear();
                            skillMain.SelectedSubSkill_1_Str = "";
                            skillMain.SelectedSubSkill_1_Remark = "";
                            skillMain.SelectedSubSkill_2_Str = "";
                            skillMain.SelectedSubSkill_2_Remark = "";
                            skillMain.SelectedSubSkill_3_Str = "";
                            skillMain.SelectedSubSkill_3_Remark = "";
                            skillMain.SelectedSubSkill_4_Str = "";
                            skillMain.SelectedSubSkill_4_Remark = "";
                            skillMain.SelectedSubSkill_5_Str = "";
                            skillMain.SelectedSubSkill_5_Remark = "";
                            skillMain.SelectedSubSkill_6_Str = "";
                            skillMain.SelectedSubSkill_6_Remark = "";
                            skillMain.extra_bouns = 0;
                            skillMain.ser_remarks = "";
                            PageBook2.DayMode = "(不固定)";
                            PageBook2.instant_day = "今日";
                        } catch (Exception e) {
                        }

                        Intent in = new Intent(getActivity(), pageSkill.class);
                        in.putExtra("type", type);
                        // FLAG_ACTIVITY_NEW_TASK is added on this path only; the booking button's
                        // intent has no flags.
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                        dialog.dismiss();
                    }

                })

                .setNegativeButton("  返回主目錄  ", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        return builder.create();
    }


    /**
     * Shows a news item in a title-less dialog built from custom_common_dialog_wurl_ntitle, with
     * the subject in tv_dia_title and the body in tv_dia_message. Its confirm button only
     * dismisses it.
     */
    private void cust_dialog_News(String nSubject, String nContent_1, String nLink) {

        final Dialog News_dialog = new Dialog(getContext());
        News_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        News_dialog.setContentView(R.layout.custom_common_dialog_wurl_ntitle);

        TextView tv_dia_title = (TextView) News_dialog.findViewById(R.id.tv_dia_title);
        tv_dia_title.setText(nSubject);

        TextView tv_dia_message = (TextView) News_dialog.findViewById(R.id.tv_dia_message);
        tv_dia_message.setText(nContent_1);

        Button btn_confirm = (Button) News_dialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                News_dialog.dismiss();
            }
        });

        // The window size is set after setContentView and before show, so the dialog fills the
        // screen instead of wrapping its content.
        Window window = News_dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        News_dialog.show();
    }

    /**
     * Leaving the tab empties the list and starts a new fetch. The response can arrive while
     * paused, so the list is usually filled again on return without a pull to refresh.
     */
    @Override
    public void onPause() {
        super.onPause();
        list.clear();
        newsType.clear();
        newsContent.clear();
        newsTitle.clear();
        newsLink.clear();
        adapter_news.notifyDataSetChanged();

        put_all_news_RealTime(getActivity());
    }

    /**
     * Pages are views supplied by the caller's list. instantiateItem adds the existing view rather
     * than inflating one, and destroyItem removes it. Because the view itself is the page key,
     * isViewFromObject compares by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);//删除页卡

        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {  //这个方法用来实例化页卡
            // A view can have only one parent, so each list view must not already be attached
            // elsewhere when its page is created.
            View view = mListViews.get(position);
            container.addView(view);//添加页卡

            return view;
        }


        @Override
        public int getCount() {
            return mListViews.size();//返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
