/*
 * Shows three swipeable tabs in a view pager and, when opened with arguments, selects a tab and
 * may pop up a full-screen notice dialog. onCreate registers the device's Firebase token with the
 * server. onCreateView builds the pager and tabs, then reads the "fromHome" argument to choose the
 * page and the dialog. Dialog buttons call setPager_w_Bundle, which replaces the adapter with one
 * built from a new bundle; the two-step cancel path also posts a status change through ul_Service.
 * The pager sits in a static field, so switchPage and each rebuild act on the most recently
 * created view.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.util.HashMap;

import org.json.JSONObject;

public class FragmentTabRecord2 extends Fragment {
    View rootView;
    SlidingTabLayout tabs;
    /**
     * Static so switchPage can reach it without an instance. It is reassigned by onCreateView and
     * by setPager_w_Bundle, so it refers to the last pager built, and it is null until the first
     * onCreateView.
     */
    public static ViewPager pager;
    ViewPagerAdpater adapter;
    /**
     * Titles has three entries, matching Numboftabs; the two are passed together to every adapter
     * built in this class.
     */
    CharSequence Titles[] = {"配對中", "已確認", "已完成/取消"};
    int Numboftabs = 3;
    /**
     * Set once the one-shot dialog for a JobCancel, JobAccept or JobReminder argument has been
     * shown. onCreateView runs again whenever the view is recreated while the arguments stay the
     * same, so without this flag the same dialog would pop up on every return to this fragment.
     */
    boolean ArgumentsRead = false;
    String TAG = FragmentTabRecord2.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception that escapes the token upload is swallowed, so a registration failure
        // never stops the fragment from being created.
        try {
            this.InsertDeviceToken_TK();
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_tab_record2, container, false);
        // The adapter built here gets no bundle; setPager_w_Bundle later swaps in one that carries
        // the dialog's arguments.
        this.adapter = new ViewPagerAdpater(getChildFragmentManager(), this.Titles, this.Numboftabs);
        pager = this.rootView.findViewById(R.id.pager);
        pager.setAdapter(this.adapter);
        this.tabs = ((SlidingTabLayout) this.rootView.findViewById(R.id.tabs));
        this.tabs.setDistributeEvenly(true);
        // Every tab position gets the same indicator color, read from resources.
        this.tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return FragmentTabRecord2.this.getResources().getColor(R.color.tabsScrollColor);
            }
        });
        this.tabs.setViewPager(pager);
        // Only logs the selected position; it changes no state.
        ViewPager.SimpleOnPageChangeListener simpleOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.w("tab_position", position + "");
            }
        };
        this.tabs.setOnPageChangeListener(simpleOnPageChangeListener);
        // A missing arguments bundle or a missing "fromHome" value throws a NullPointerException
        // here. The catch below turns it into a log line and leaves the pager on page 0.
        try {
            String from = getArguments().getString("fromHome");
            Log.w("FragTab2", from);

            // Tab indices run 0, 1, 2 in the order of Titles. Both confirmTab values select 1,
            // pendingTab selects 0 and completeTab selects 2. The checks are separate ifs, but a
            // given value can match only one of them.
            if (from.equals("confirmTab")) {
                pager.setCurrentItem(1);
            }
            if (from.equals("pendingTab")) {
                pager.setCurrentItem(0);
            }
            if (from.equals("confirmTab_picked_helper")) {
                pager.setCurrentItem(1);
            }
            if (from.equals("completeTab")) {
                pager.setCurrentItem(2);
            }

            // Cancellation notice: shows var1 and var2 in a dialog at most once, then moves to
            // index 2.
            if (from.equals("confirmTab_fromJobCancel")) {
                Log.w("FragTab2", getArguments().getString("var1"));
                Log.w("FragTab2", getArguments().getString("var2"));
                Log.w("FragTab2", getArguments().getString("var3"));

                if (!ArgumentsRead) {
                    ArgumentsRead = true;
                    cust_dialog_JobCancel(getArguments().getString("var1"), getArguments().getString("var2"), getArguments().getString("var3"));
                }

                pager.setCurrentItem(2);
            }
            // Unlike the other cases, this one selects no tab, so the pager stays on the page the
            // adapter starts with.
            if (from.equals("confirmTab_fromJobAccept")) {
                Log.w("FragTab2", getArguments().getString("var1"));
                Log.w("FragTab2", getArguments().getString("var2"));
                Log.w("FragTab2", getArguments().getString("var3"));

                if (!ArgumentsRead) {
                    ArgumentsRead = true;
                    cust_dialog_JobAccept(getArguments().getString("var1"), getArguments().getString("var2"), getArguments().getString("var3"));
                }

            }
            if (from.equals("confirmTab_fromJobReminder")) {
                Log.w("FragTab2", getArguments().getString("var1"));
                Log.w("FragTab2", getArguments().getString("var2"));
                Log.w("FragTab2", getArguments().getString("var3"));

                if (!ArgumentsRead) {
                    ArgumentsRead = true;
                    // The marker is 27 characters long and substring(28) drops the first 28
                    // characters. For example, a var3 made of the marker, one more character and
                    // then 123 passes "123" on. This only gives that result when var3 starts with
                    // the marker, since contains matches it anywhere.
                    if (getArguments().getString("var3").contains("user_no_helper_booking_Conf")) {
                        cust_dialog_JobReminder_Confirm(getArguments().getString("var1"), getArguments().getString("var2"), getArguments().getString("var3").substring(28));
                    } else {
                        // Other reminders get the single-button dialog instead of the yes/no one.
                        cust_dialog_JobReminder(getArguments().getString("var1"), getArguments().getString("var2"), getArguments().getString("var3"));
                    }
                }
            }

        } catch (Exception e) {
            Log.w("FragTab2", "failed");
        }


        return this.rootView;
    }

    /**
     * Call only after onCreateView has run, because pager is null before that. It acts on
     * whichever pager was built last.
     */
    public static void switchPage(int page) {
        pager.setCurrentItem(page);
    }

    /**
     * Full-screen dialog with one dismiss button, showing var1, a blank line and var2. Unlike the
     * other dialogs, it adds no lock-screen or screen-on flags.
     */
    private void cust_dialog_JobCancel(String var1, String var2, String var3) {
        final Dialog JobCancel_dialog;
        String msg = var1 + "\n\n" + var2;
        JobCancel_dialog = new Dialog(getContext());
        JobCancel_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        JobCancel_dialog.setContentView(R.layout.custom_common_dialog);
        TextView tv = (TextView) JobCancel_dialog.findViewById(R.id.tv_dia_message);
        tv.setText(msg);
        Button btn_confirm = (Button) JobCancel_dialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JobCancel_dialog.dismiss();
            }
        });
        // Layout params are changed after setContentView and before show, so the dialog window
        // fills the screen instead of wrapping its content.
        Window window = JobCancel_dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        JobCancel_dialog.show();
    }

    /**
     * Shows only var2. Its button reloads the pager on index 0 with a bundle copied from this
     * fragment's own arguments, not from the parameters.
     */
    private void cust_dialog_JobAccept(String var1, String var2, String var3) {
        final Dialog JobAccept_dialog;
        JobAccept_dialog = new Dialog(getContext());
        JobAccept_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        JobAccept_dialog.setContentView(R.layout.custom_after_order_dialog);
        TextView tv = (TextView) JobAccept_dialog.findViewById(R.id.tv_dia_message);
        tv.setText(var2);
        Button btn_confirm = (Button) JobAccept_dialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("fromHome", "confirmTab_fromJobAccept");
                bundle.putString("var1", getArguments().getString("var1"));
                bundle.putString("var2", getArguments().getString("var2"));
                bundle.putString("var3", getArguments().getString("var3"));
                setPager_w_Bundle(bundle, 0);

                JobAccept_dialog.dismiss();
            }
        });
        Window window = JobAccept_dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // These flags let the dialog appear over the lock screen, turn the display on and keep it
        // on while the dialog is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        JobAccept_dialog.show();
    }

    /**
     * Same as cust_dialog_JobAccept, except that the message is var1 and var2 joined by a blank
     * line.
     */
    private void cust_dialog_JobReminder(String var1, String var2, String var3) {
        final Dialog JobAccept_dialog;
        String msg = var1 + "\n\n" + var2;
        JobAccept_dialog = new Dialog(getContext());
        JobAccept_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        JobAccept_dialog.setContentView(R.layout.custom_after_order_dialog);
        TextView tv = (TextView) JobAccept_dialog.findViewById(R.id.tv_dia_message);
        tv.setText(msg);
        Button btn_confirm = (Button) JobAccept_dialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("fromHome", "confirmTab_fromJobAccept");
                bundle.putString("var1", getArguments().getString("var1"));
                bundle.putString("var2", getArguments().getString("var2"));
                bundle.putString("var3", getArguments().getString("var3"));
                setPager_w_Bundle(bundle, 0);

                JobAccept_dialog.dismiss();
            }
        });
        Window window = JobAccept_dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        JobAccept_dialog.show();
    }

    /**
     * Yes/no reminder. Confirm reloads the pager on index 0. Cancel opens
     * cust_dialog_JobReminder_Confirm_D with the stripped var3, so the user must confirm again
     * before anything is sent to the server.
     */
    private void cust_dialog_JobReminder_Confirm(final String var1, final String var2, final String var3) {
        final Dialog JobAccept_dialog;
        String msg = var1 + "\n\n" + var2;
        JobAccept_dialog = new Dialog(getContext());
        JobAccept_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        JobAccept_dialog.setContentView(R.layout.custom_after_order_dialog_yn);
        TextView tv = (TextView) JobAccept_dialog.findViewById(R.id.tv_dia_message);
        tv.setText(msg);
        Button btn_cancel = (Button) JobAccept_dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the follow-up dialog before dismissing this one; var3 here is the value
                // already stripped of its marker.
                cust_dialog_JobReminder_Confirm_D(var1, var2, var3);

                JobAccept_dialog.dismiss();
            }
        });
        Button btn_confirm = (Button) JobAccept_dialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("fromHome", "confirmTab_fromJobAccept");
                // This reads var3 from the arguments, so the bundle carries the unstripped value,
                // not the var3 parameter.
                bundle.putString("var1", getArguments().getString("var1"));
                bundle.putString("var2", getArguments().getString("var2"));
                bundle.putString("var3", getArguments().getString("var3"));
                setPager_w_Bundle(bundle, 0);

                JobAccept_dialog.dismiss();
            }
        });
        Window window = JobAccept_dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        JobAccept_dialog.show();
    }

    /**
     * Second-step dialog. Confirm posts CANCEL for var3 through ul_Service and then reloads the
     * pager; cancel only reloads it. Both branches land on index 0 and dismiss the dialog.
     */
    private void cust_dialog_JobReminder_Confirm_D(String var1, String var2, final String var3) {
        final Dialog JobAccept_dialog;

        JobAccept_dialog = new Dialog(getContext());
        JobAccept_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        JobAccept_dialog.setContentView(R.layout.custom_after_order_dialog_yn);
        TextView tv = (TextView) JobAccept_dialog.findViewById(R.id.tv_dia_message);
        tv.setText("確認取消?");
        Button btn_cancel = (Button) JobAccept_dialog.findViewById(R.id.btn_cancel);

        Button button = (Button) JobAccept_dialog.findViewById(R.id.btn_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ul_Service returns before the request completes, so the pager reload below
                // neither waits for nor depends on the server's answer.
                ul_Service(var3, "CANCEL");

                Bundle bundle = new Bundle();
                bundle.putString("fromHome", "confirmTab_fromJobAccept");
                bundle.putString("var1", getArguments().getString("var1"));
                bundle.putString("var2", getArguments().getString("var2"));
                bundle.putString("var3", getArguments().getString("var3"));
                setPager_w_Bundle(bundle, 0);

                JobAccept_dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("fromHome", "confirmTab_fromJobAccept");
                bundle.putString("var1", getArguments().getString("var1"));
                bundle.putString("var2", getArguments().getString("var2"));
                bundle.putString("var3", getArguments().getString("var3"));
                setPager_w_Bundle(bundle, 0);

                JobAccept_dialog.dismiss();
            }
        });

        Window window = JobAccept_dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        JobAccept_dialog.show();
    }

    /**
     * Posts P1 with status P2 to the status update action. Neither callback does anything and any
     * thrown exception is dropped, so the caller learns nothing of the outcome.
     */
    private void ul_Service(final String P1, String P2) {
        try {
            // Construction comes before the static postj call; the instance itself is not stored.
            new VolleyService(getContext());
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("P1", P1);
            postParams.put("P2", P2);

            VolleyService.postj("index.php?ACTION=UPDATESERVICESTATUS", postParams, null, TAG, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the pager from scratch so the new adapter can carry bundle b. It creates a
     * ViewPagerAdpater with b, reassigns the static pager, reattaches the tabs and colorizer, then
     * selects tabposition. Every call here passes 0; values outside 0 to 2 leave the page the
     * adapter starts on.
     */
    private void setPager_w_Bundle(Bundle b, int tabposition) {
        adapter = new ViewPagerAdpater(getChildFragmentManager(), Titles, Numboftabs, b);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(adapter);

        tabs = (SlidingTabLayout) rootView.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);

        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });

        tabs.setViewPager(pager);
        switch (tabposition) {
            case 0:
                pager.setCurrentItem(0);
                break;
            case 1:
                pager.setCurrentItem(1);
                break;
            case 2:
                pager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * Sends element 2 of the sys_getac array, the current Firebase token and the fixed values User
     * and FIREBASE to the device-token action.
     */
    public void InsertDeviceToken_TK() {
        try {
            new VolleyService(getContext());
            HashMap<String, String> postParams = new HashMap<String, String>();
            F tk = new F();
            // getToken can return null when no token has been issued yet. In that case null is put
            // in the map as P2, and String.valueOf below logs it as the text null.
            String Token = FirebaseInstanceId.getInstance().getToken();
            postParams.put("P1", tk.sys_getac(getContext())[2]);
            postParams.put("P2", Token);
            postParams.put("P3", "User");
            postParams.put("P4", "FIREBASE");
            VolleyService.postj("index.php?ACTION=INSERTDEVICETOKEN_TK", postParams, null, TAG, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.w("InsertDeviceToken", jsonObject.toString());
                    Log.w("InsertDeviceToken", String.valueOf(Token));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.w("InsertDeviceToken", "fail1");
                }
            });
        } catch (Exception ignored) {
            // Reached only when building or sending the request throws, such as an exception from
            // sys_getac or from Firebase. Network failures go to the error listener instead.
            Log.w("InsertDeviceToken", "fail2");
        }
    }
}
