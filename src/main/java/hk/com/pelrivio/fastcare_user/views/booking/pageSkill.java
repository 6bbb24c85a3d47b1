/*
 * Hosts the booking skill screens as fragments in one container. onCreate keeps the optional
 * "type" extra, which type() returns, and calls DLPrice. DLPrice stores the downloaded price list
 * in LocalDatabase and then shows skillMain. The six FragSkill screens are reached by index
 * through replaceFragment(int), which hides skillMain and pushes the chosen screen on the back
 * stack under its class name. onBackPressed pops that stack before leaving the activity.
 */
package hk.com.pelrivio.fastcare_user.views.booking;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.com.pelrivio.fastcare_user.F;
import hk.com.pelrivio.fastcare_user.R;
import hk.com.pelrivio.fastcare_user.model.LocalDatabase;
import hk.com.pelrivio.fastcare_user.model.VolleyService;

import org.json.JSONArray;
import org.json.JSONObject;

public class pageSkill extends FragmentActivity {


    VolleyService volleyService;

    String TAG = "pageSkill";
    String type = "";

    /**
     * Created with the activity and hidden by every replaceFragment call, so it stays under
     * whichever skill screen is shown.
     */
    Fragment skillMain = new skillMain();

    Fragment fs1 = new FragSkill1();
    Fragment fs2 = new FragSkill2();
    Fragment fs3 = new FragSkill3();
    Fragment fs4 = new FragSkill4();
    Fragment fs5 = new FragSkill5();
    Fragment fs6 = new FragSkill6();


    /**
     * Indexes 0 to 5 map to FragSkill1 to FragSkill6; any other index throws in
     * replaceFragment(int) and removeFragment.
     */
    Fragment[] fsIndex = { fs1, fs2, fs3, fs4, fs5, fs6 };

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_skill);
        Intent data_data = getIntent();
        if(data_data.getStringExtra("type") != null) {
            type = data_data.getStringExtra("type");
        }


        DLPrice(getApplicationContext());


    }

    /**
     * Returns the "type" extra, or an empty string when the intent had none.
     */
    public String type() {
        return type;
    }

    /**
     * Does nothing for a fragment that is already added; otherwise its class name is its tag. If
     * that tag is on the back stack, the entries above it are popped; if not, the fragment is
     * added to fragment_container. Either way skillMain is hidden, the fragment shown and the
     * change pushed under the tag, so back returns to the previous screen.
     */
    public void replaceFragment(Fragment newfragment) {
        String tag;

        try {
            if (!newfragment.isAdded()) {
                tag = newfragment.getClass().getName();

                Log.i("Values", "Class Name: " + tag);

                FragmentManager fragmentManager = getFragmentManager();
                // Flag 0 keeps the named entry itself and removes only the entries above it.
                boolean fragmentPopped = fragmentManager.popBackStackImmediate(tag, 0);

                FragmentTransaction transaction = fragmentManager.beginTransaction();

                if (!fragmentPopped) {
                    transaction.add(R.id.fragment_container,newfragment,tag);

                }
                transaction.hide(skillMain);
                transaction.show(newfragment);
                transaction.addToBackStack(tag);
                transaction.commit();

            }
        }catch (Exception e){
            Log.w(TAG,e.toString());
        }

    }

    public void replaceFragment(int i) {
        replaceFragment(fsIndex[i]);
    }

    public void removeFragment(int j) {

        if (fsIndex[j] != null) {
            getFragmentManager().beginTransaction().remove(fsIndex[j]).commit();
        }
    }

    /**
     * Back undoes the latest fragment change first; the activity closes only when the back stack
     * is empty.
     */
    @Override
    public void onBackPressed() {
        Log.w(TAG, "onBackPressed");
        if(getFragmentManager().getBackStackEntryCount() > 0){
            getFragmentManager().popBackStack();
        }else {
            super.onBackPressed();
        }

    }

    public void subSkillClick(View v){



    }

    public void finishskillMain (){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(skillMain);
        ft.commit();
    }

    /**
     * skillMain is shown only after a response arrives or the request cannot be set up. On a
     * Volley error only a message is shown.
     */
    public void DLPrice(final Context context){
        try {
            volleyService = new VolleyService(context);
            volleyService.postjArr_Dashboard("dashboard/server/api.php?action=PRICELIST",null, null, TAG, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray pricelist) {

                    try {
                            // renewPrice runs before the inserts each time a list arrives. Each
                            // entry must hold id, skill, value and description; a missing key ends
                            // the loop in the empty catch, and skillMain is still shown after it.
                            LocalDatabase myDb = new LocalDatabase(context);
                            myDb.open();
                            myDb.renewPrice();
                            for (int i = 0; i < pricelist.length(); i++) {
                                JSONObject dataObj = pricelist.getJSONObject(i);
                                myDb.insertPrice(dataObj.getInt("id"), dataObj.getString("skill"), dataObj.getInt("value"), dataObj.getString("description"));
                            }
                            myDb.close();

                    } catch (Exception e) {
                    }
                    replaceFragment(skillMain);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    new F().sb(pageSkill.this, "無法連接網路，請檢查連線狀態", 2);
                }
            });
        } catch (Exception e){
            replaceFragment(skillMain);
        }
    }

}
