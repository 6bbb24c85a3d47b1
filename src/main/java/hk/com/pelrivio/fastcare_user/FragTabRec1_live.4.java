package hk.com.pelrivio.fastcare_user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.com.pelrivio.fastcare_user.model.VolleyService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragTabRec1_live extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    VolleyService volleyService;
    F f = new F();
    private ProgressBar mProgress;
    String price_view_detail;
    /**
     * These are taken from the first row of the last response handled by
     * dl_link_service_w_progress.
     */
    int Manpower_Total=0, Manpower_Remain=0, Seq=0;
    String Ref_ID="";

    ArrayList<String> s_address = new ArrayList<>();
    ArrayList<String> s_address2 = new ArrayList<>();
    ArrayList<String> s_time = new ArrayList<>();
    ArrayList<String> s_wages = new ArrayList<>();
    ArrayList<String> s_bonus = new ArrayList<>();
    ArrayList<String> s_orderuser = new ArrayList<>();
    ArrayList<String> s_serviceid = new ArrayList<>();
    ArrayList<String> s_status = new ArrayList<>();
    ArrayList<String> s_skillcode = new ArrayList<>();
    ArrayList<String> s_score = new ArrayList<>();
    ArrayList<Bitmap> s_maidicon = new ArrayList<>();

    ArrayList<String> s_skillcode1 = new ArrayList<>();
    ArrayList<String> s_skillcode2 = new ArrayList<>();
    ArrayList<String> s_skillcode3 = new ArrayList<>();
    ArrayList<String> s_skillcode4 = new ArrayList<>();
    ArrayList<String> s_skillcode5 = new ArrayList<>();
    ArrayList<String> s_skillcode6 = new ArrayList<>();
    ArrayList<String> s_sid = new ArrayList<>();
    ArrayList<String> s_matching_points = new ArrayList<>();
    ArrayList<String> s_address_display = new ArrayList<>();
    ArrayList<String> s_serv_type = new ArrayList<>();


    /**
     * Asks the server for this order's helpers in the fixed states PENDING and ACCEPT. P4 is the
     * third entry of f.sys_getac. Rows are appended to the field lists, and nothing in this method
     * clears them.
     */
    private void dl_link_service_w_progress(String Serv_ID, String Serv_Status, String Maid_ID, String lang, final String time_display) {
        try{

            Map<String, String> params=new HashMap<String, String>();
            params.put("P1", Serv_ID);
            params.put("P2", "PENDING");
            params.put("P3", "ACCEPT");
            params.put("P4", f.sys_getac(getActivity())[2]);
            params.put("P5", "ALL");

            volleyService.postj("index.php?ACTION=GETSERVICEMAIDSERVICEBYIDSTATUS_HELPERLIST_TK", params, null, "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONArray maid_services = null;
                    String NumberOfOrders_Display="";
                    String skillcode1 = "";
                    try {
                        maid_services = response.getJSONArray("data");
                        JSONObject wrapper = null;
                        for (int i = 0; i < maid_services.length(); i++) {
                            wrapper = maid_services.getJSONObject(i);

                            // Header fields come only from the first row. They are reset before
                            // parsing so that values from an earlier response cannot linger. Each
                            // field falls back to 0 or "" on its own, so one bad value does not
                            // spoil the others.
                            if (i == 0) {
                                Manpower_Total = 0;
                                Manpower_Remain = 0;
                                Seq = 0;
                                Ref_ID = "";
                                try { Manpower_Total = Integer.parseInt(wrapper.getString("Manpower_Total")); } catch (Exception e) { Manpower_Total = 0; }
                                try { Manpower_Remain = Integer.parseInt(wrapper.getString("Manpower_Remain")); } catch (Exception e) { Manpower_Remain = 0; }
                                try { Seq = Integer.parseInt(wrapper.getString("Seq")); } catch (Exception e) { Seq = 0; }
                                try { Ref_ID = wrapper.getString("Ref_ID"); } catch (Exception e) { Ref_ID = ""; }

                                // An order for more than one helper is labelled by Ref_ID and
                                // shows how many are matched. For example, Manpower_Total 3 and
                                // Manpower_Remain 1 gives "3人，已配對2人". A single-helper order is
                                // labelled by _ID_Service instead.
                                if (Manpower_Total > 1) {
                                    NumberOfOrders_Display="單號： "+Ref_ID+"  "+wrapper.getString("Serv_Addr_Real")+"\n"+Manpower_Total+"人，已配對"+(Manpower_Total-Manpower_Remain)+"人";
                                    skillcode1=wrapper.getString("Skill1_Code");
                                } else {
                                    NumberOfOrders_Display="單號： "+wrapper.getString("_ID_Service")+"  "+wrapper.getString("Serv_Addr_Real")+"  ";
                                    skillcode1=wrapper.getString("Skill1_Code");
                                }
                            }

                            s_address.add("單號： " + wrapper.getString("_ID_Service"));
                            s_address2.add(wrapper.getString("Maid_ID"));
                            s_address_display.add(wrapper.getString("Serv_Addr_Real"));
                            s_time.add("由 " + wrapper.getString("DateTime_From") + "\n至 " + wrapper.getString("DateTime_To"));
                            // org.json's getString turns a JSON null into the text "null", so that
                            // text, an empty value and "0" all fall back to price_view_detail. A
                            // missing key makes getString throw, which ends the whole loop in the
                            // outer catch and shows noHelper.
                            if ((wrapper.getString("Total_Wage") != null && !wrapper.getString("Total_Wage").isEmpty()) &&
                                    !wrapper.getString("Total_Wage").equals("null") && !wrapper.getString("Total_Wage").equals("0")) {
                                s_wages.add("$" + wrapper.getString("Total_Wage") + " 服務費");
                            } else {
                                s_wages.add(price_view_detail);
                            }
                            // The same fallback rule as Total_Wage applies here, but it falls back
                            // to the no-bonus string resource.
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
                            // A blank or JSON-null score is stored as "0", so later code always
                            // gets a numeric-looking string.
                            if ((wrapper.getString("score") == null) || (wrapper.getString("score").equals(""))
                                    || (wrapper.getString("score").equals("null"))) {
                                s_score.add("0");
                            } else {
                                s_score.add(wrapper.getString("score"));
                            }

                            // Any decode failure still adds null, so s_maidicon keeps one entry
                            // per row even when the picture is bad.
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

                            // Empty placeholders keep these lists the same length as the per-row
                            // lists above.
                            s_skillcode1.add("");
                            s_skillcode2.add("");
                            s_skillcode3.add("");
                            s_skillcode4.add("");
                            s_skillcode5.add("");
                            s_skillcode6.add("");

                            s_sid.add("");

                            s_matching_points.add(wrapper.getString("matching_points"));

                            s_serv_type.add(wrapper.getString("Serv_Type"));
                            s_skillcode.add(wrapper.getString("Skill1_Code"));

                            // Stops after the row with index 4, so at most five helpers are taken
                            // per response.
                            if (i==4) {
                                break;
                            } // 只顯示5個
                        }
                        // This also runs when "data" is an empty array. The header text and
                        // skillcode1 are then still "".
                        mProgress.setVisibility(View.GONE);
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
     * Shows a full-screen dialog. Its window flags let it turn the screen on and appear above the
     * lock screen.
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
     * Posts CONFIRM for this helper. Only a response whose "status" is the text "true" leads
     * anywhere. Any other answer, a network error or an exception ends silently after the "工作確認中"
     * notice.
     */
    public void maidJobComfirm(final String serviceid, final String maidId, final boolean active, final String Serv_Type, final String Skill_Code) {
        f.sb(getActivity(), "工作確認中", 2);
        try{
            Map<String, String> params=new HashMap<String, String>();
            params.put("P1", serviceid );
            params.put("P2", maidId);
            params.put("P3", "CONFIRM");

            volleyService.postj("index.php?ACTION=SUBMITSERVICEMAIDSTATUS", params, null, "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if(response.getString("status").equals("true")) {
                            // Sent without waiting for its result; the next steps run whether or
                            // not it succeeds.
                            updateLastMultiservice(serviceid, maidId, Serv_Type);
                            // Skill code "4" on a MANBOOK order opens the skill-4 dialog instead
                            // of returning to PageHome.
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
     * Every outcome ends the same way: success, a network error, or an exception while building
     * the request. It opens either the skill-4 dialog or PageHome with "toConfirm". Only the
     * success path shows the completion notice.
     */
    public void copy_Service(String Serv_ID, String Ref_ID, final String Serv_Type, final String Skill_Code){
        try{
            Map<String, String> params=new HashMap<String, String>();
            params.put("P1", Serv_ID);
            params.put("P2", Ref_ID);
            params.put("P3", Serv_Type);

            volleyService.postj("index.php?ACTION=COPYSERVICE", params, null, "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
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

                    // Mirrors the success branch so the user leaves this screen even when the copy
                    // fails.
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
     * Fire-and-forget: the response and any error are ignored, and exceptions are swallowed.
     */
    public void updateLastMultiservice(String serviceid, String maidId, String Serv_Type){
        try{
            Map<String, String> params=new HashMap<String, String>();
            params.put("P1", serviceid );
            params.put("P2", maidId );
            params.put("P3", Serv_Type );

            volleyService.postj("index.php?ACTION=updateLastMultiservice", params, null, "TAG_FC_FragTabRec1_live", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {}
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {}
            });
        }catch(Exception e){}
    }

}
