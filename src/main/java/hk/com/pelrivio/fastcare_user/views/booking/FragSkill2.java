/*
 * Lets the user pick sub-skills for skill index 1 with five toggles and a remark, saving the
 * choice into static fields shared with skillMain and FragSkill1. A toggle's state reaches
 * tb1..tb5 only when finish is pressed, and onResume puts the saved states back onto the toggles,
 * so back drops unsaved changes. Finish builds SelectedSubSkill_2_Str, raises skillMain.priceflag
 * when pskill5 is saved as checked, and lowers it when pskill5 is dropped while FragSkill1.tb4 is
 * clear. It then asks skillMain to recompute price, button and block state. pskill3 forwards each
 * change to the activity's subSkillClick, and pskill5 shows a senior-rate notice when checked.
 */
package hk.com.pelrivio.fastcare_user.views.booking;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import hk.com.pelrivio.fastcare_user.F;
import hk.com.pelrivio.fastcare_user.R;

/**
 * Sub-skill picker for index 1, built like FragSkill1 but with five toggles.
 */
public class FragSkill2 extends Fragment {
    EditText etRemark;
    /**
     * Static views from the latest onCreateView, so the static uncheckAllService can reach them;
     * null until that has run.
     */
    public static ToggleButton pskill1, pskill2, pskill3, pskill4, pskill5;
    /**
     * Saved state, 1 for checked and 0 for not, written by finish and clearAllValues and read back
     * by onResume; FragSkill1 reads tb5 to decide whether to drop the senior level.
     */
    public static int tb1, tb2, tb3, tb4, tb5;
    /**
     * Set at finish from the toggles, reset by clearAllValues, and passed by both buttons to
     * skillMain.updateButtonStatus with index 1.
     */
    public static boolean isAllSkillUnchecked = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_skill2, container, false);
        etRemark = (EditText) rootView.findViewById(R.id.etRemark);

        pskill1 = (ToggleButton) rootView.findViewById(R.id.sub_skill2_1);
        pskill1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        pskill2 = (ToggleButton) rootView.findViewById(R.id.sub_skill2_2);
        pskill2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        pskill3 = (ToggleButton) rootView.findViewById(R.id.sub_skill2_3);
        pskill3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This runs once per real change. tb3 is saved on finish like the other toggles,
                // so back drops an unsaved change.
                ((pageSkill)getActivity()).subSkillClick(buttonView);
            }
        });
        pskill4 = (ToggleButton) rootView.findViewById(R.id.sub_skill2_4);
        pskill4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        pskill5 = (ToggleButton) rootView.findViewById(R.id.sub_skill2_5);
        pskill5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked shows the notice, with the instant or booked senior
                // rate chosen by the activity's type; onResume restoring a saved check onto an
                // unchecked toggle can fire it too.
                if (isChecked) {
                    if (((pageSkill) getActivity()).type.equals("instant")) {
                        new F().simpleDialog(getActivity(), "上門教煮服務均由資深服務員提供，「即刻配」每小時$" + skillMain.instant_senior).show();
                    } else {
                        new F().simpleDialog(getActivity(), "上門教煮服務均由資深服務員提供，「預約配」每小時$" + skillMain.book_senior).show();
                    }
                }
            }
        });

        Button btn_skill_finish = (Button) rootView.findViewById(R.id.set_subskill);
        btn_skill_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each flag copies its toggle's state at the moment finish is pressed.
                if(pskill1.isChecked()){
                    tb1 = 1;
                }else {
                    tb1 = 0;
                }

                if(pskill2.isChecked()){
                    tb2 = 1;
                }else {
                    tb2 = 0;
                }

                if(pskill3.isChecked()){
                    tb3 = 1;
                }else {
                    tb3 = 0;
                }

                if(pskill4.isChecked()){
                    tb4 = 1;
                }else {
                    tb4 = 0;
                }
                if(pskill5.isChecked()){
                    tb5 = 1;
                }else {
                    // Dropping a saved pskill5 lifts the senior level it forced, as FragSkill1
                    // does for its pskill4.
                    if(tb5 == 1 && FragSkill1.tb4 == 0){
                        skillMain.price = skillMain.priceflag = 0;
                    }
                    tb5 = 0;
                }

                Log.i("Value", String.valueOf(tb1)+", "+String.valueOf(tb2)+", "+String.valueOf(tb4)+", "+String.valueOf(tb5));

                // check is all button unchecked

                skillMain main = (skillMain) getFragmentManager().findFragmentByTag(skillMain.class.getName());
                // Reads the toggles directly; they match tb1..tb5 at this point because the flags
                // were just copied from them.
                if(!pskill1.isChecked() && !pskill2.isChecked() && !pskill3.isChecked() && !pskill4.isChecked() && !pskill5.isChecked()){
                    isAllSkillUnchecked = true;
                }else {
                    isAllSkillUnchecked = false;
                }

                Log.i("Value",String.valueOf(isAllSkillUnchecked));

                // If nothing is checked this block is skipped, leaving SelectedSubSkill_2_Str and
                // SelectedSubSkill_2_Remark as they were.
                if(tb1 == 1 || tb2 == 1 || tb3 == 1 || tb4 == 1 || tb5 == 1){
                    skillMain.SelectedSubSkill_2_Str = "";

                    // A saved pskill5 raises the shared level to senior, and since priceflag is
                    // shared, a saved check on FragSkill1's pskill4 also gives 資深 here. Example:
                    // tb2 and tb5 checked gives two lines, each ending " - 資深".
                    if(tb5 == 1 && skillMain.priceflag == 0){
                        skillMain.priceflag = 1;

                    }
                    String priceflagStr;
                    if(skillMain.priceflag == 0){
                        priceflagStr = "基本";
                    }else {
                        priceflagStr = "資深";
                    }
                    if(tb1 == 1){
                        skillMain.SelectedSubSkill_2_Str += pskill1.getText().toString() + " - " + priceflagStr + "\n";

                    }
                    if(tb2 == 1){
                        skillMain.SelectedSubSkill_2_Str += pskill2.getText().toString() + " - " + priceflagStr + "\n";

                    }
                    if(tb3 == 1){
                        skillMain.SelectedSubSkill_2_Str += pskill3.getText().toString() + " - " + priceflagStr + "\n";

                    }
                    if(tb4 == 1){
                        skillMain.SelectedSubSkill_2_Str += pskill4.getText().toString() + " - " + priceflagStr + "\n";

                    }
                    if(tb5 == 1){
                        skillMain.SelectedSubSkill_2_Str += pskill5.getText().toString() + " - " + priceflagStr + "\n";

                    }

                    // A non-empty remark is kept with a trailing newline; an empty one clears the
                    // stored remark.
                    if(!etRemark.getText().toString().isEmpty()){
                        skillMain.SelectedSubSkill_2_Remark = etRemark.getText().toString()+"\n";
                    }else {
                        skillMain.SelectedSubSkill_2_Remark = "";
                    }

                }
                // Runs once priceflag and price are settled, and is followed by the button state
                // update and block check for index 1.
                main.changePriceStatus();

                skillMain.updateButtonStatus(1, isAllSkillUnchecked);
                main.checkSkillBlock(1);

                getActivity().onBackPressed();
            }
        });

        Button btn_skill_back = (Button) rootView.findViewById(R.id.finish);
        btn_skill_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back writes no flags and only refreshes the button from the last saved
                // isAllSkillUnchecked; toggles changed since the last finish revert at the next
                // onResume.
                skillMain.updateButtonStatus(1, isAllSkillUnchecked);
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restores each toggle from its flag. setChecked fires a listener only on a real change,
        // so restoring pskill3 calls subSkillClick, and restoring a checked pskill5 can show its
        // notice.
        if(tb1 == 0){
            pskill1.setChecked(false);
        }else {
            pskill1.setChecked(true);
        }

        if(tb2 == 0){
            pskill2.setChecked(false);
        }else {
            pskill2.setChecked(true);
        }

        if(tb3 == 0){
            pskill3.setChecked(false);
        }else {
            pskill3.setChecked(true);
        }

        if(tb4 == 0){
            pskill4.setChecked(false);
        }else {
            pskill4.setChecked(true);
        }
        if(tb5 == 0){
            pskill5.setChecked(false);
        }else {
            pskill5.setChecked(true);
        }


    }

    /**
     * Unchecking a checked pskill3 runs its listener, which calls subSkillClick. This throws if no
     * view has been created yet. It does not change tb1..tb5.
     */
    public static void uncheckAllService(){
        pskill1.setChecked(false);
        pskill2.setChecked(false);
        pskill3.setChecked(false);
        pskill4.setChecked(false);
        pskill5.setChecked(false);
    }

    /**
     * Resets the saved flags only; the toggles follow at the next onResume, and skillMain's
     * strings stay as they were.
     */
    public static void clearAllValues() {
        tb1 = tb2 = tb3 = tb4 = tb5 = 0;
        isAllSkillUnchecked = true;
    }
}
