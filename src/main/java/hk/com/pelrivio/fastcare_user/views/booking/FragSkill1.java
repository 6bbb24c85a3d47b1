/*
 * Lets the user pick sub-skills for skill index 0 with four toggles and a remark, then writes the
 * choice into static fields shared with skillMain and FragSkill2. A toggle's checked state is
 * saved to tb1..tb4 only when the finish button is pressed. onResume copies tb1..tb4 back onto the
 * toggles, so a back press discards unsaved changes. On finish, the saved flags build a text
 * summary and set skillMain's priceflag; skillMain then recomputes price, button and block state,
 * and the activity goes back. clearAllValues resets the saved flags and uncheckAllService resets
 * the visible toggles, each on its own.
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

public class FragSkill1 extends Fragment {
    EditText etRemark;
    /**
     * Static so the static uncheckAllService can reach them; they hold the views from the most
     * recent onCreateView and are null until it has run.
     */
    public static ToggleButton pskill1, pskill2, pskill3, pskill4;
    /**
     * Saved checked state of pskill1..pskill4, 1 for checked and 0 for not; static, so it outlives
     * the fragment and is what onResume restores.
     */
    public static int tb1, tb2, tb3 ,tb4;
    /**
     * True when no toggle was checked at the last finish; both buttons pass it to
     * skillMain.updateButtonStatus.
     */
    public static boolean isAllSkillUnchecked = true;
    public static int isFastCleanSkillFourClicked = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.frag_skill1, container, false);
        etRemark = (EditText) rootView.findViewById(R.id.etRemark);

        pskill1 = (ToggleButton) rootView.findViewById(R.id.sub_skill1_1);
        pskill1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        pskill2 = (ToggleButton) rootView.findViewById(R.id.sub_skill1_2);
        pskill2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        pskill3 = (ToggleButton) rootView.findViewById(R.id.sub_skill1_3);
        pskill3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        pskill4 = (ToggleButton) rootView.findViewById(R.id.sub_skill1_4);
        pskill4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked shows the notice, with the instant or booked senior
                // hourly rate chosen by the activity's type; onResume restoring a saved check onto
                // an unchecked toggle fires it too.
                if (isChecked){
                    if(((pageSkill)getActivity()).type.equals("instant")){
                        new F().simpleDialog(getActivity(), "大掃除服務均由資深服務員提供，「即刻配」每小時$"+skillMain.instant_senior).show();
                    }else {
                        new F().simpleDialog(getActivity(), "大掃除服務均由資深服務員提供，「預約配」每小時$"+skillMain.book_senior).show();
                    }
                }
            }
        });

        Button btn_skill_finish = (Button) rootView.findViewById(R.id.set_subskill);
        btn_skill_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each saved flag copies its toggle's state at the moment finish is pressed.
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
                    // Dropping a saved pskill4 lifts the senior level it forced, unless FragSkill2's
                    // pskill5 still needs it; changePriceStatus below shows basic again.
                    if(tb4 == 1 && FragSkill2.tb5 == 0){
                        skillMain.price = skillMain.priceflag = 0;
                    }
                    tb4 = 0;
                }

                Log.i("Value", String.valueOf(tb1)+", "+String.valueOf(tb2)+", "+String.valueOf(tb3)+", "+String.valueOf(tb4));
                // check is all button unchecked

                skillMain main = (skillMain) getFragmentManager().findFragmentByTag(skillMain.class.getName());
                // Reads the toggles directly; they agree with tb1..tb4 here because the flags were
                // just set from them.
                if(!pskill1.isChecked() && !pskill2.isChecked() && !pskill3.isChecked() && !pskill4.isChecked()){
                    isAllSkillUnchecked = true;
                }else {
                    isAllSkillUnchecked = false;
                }

                Log.i("Value",String.valueOf(isAllSkillUnchecked));

                // When nothing is checked this block is skipped, and SelectedSubSkill_1_Str and
                // SelectedSubSkill_1_Remark keep whatever they held before.
                if(tb1 == 1 || tb2 == 1 || tb3 == 1 || tb4 == 1){
                    skillMain.SelectedSubSkill_1_Str = "";

                    // Checking pskill4 raises priceflag to 1; unchecking it lowered it above.
                    // Example: pskill1 and pskill4 checked gives two lines, each ending " - 資深".
                    if(tb4 == 1 && skillMain.priceflag == 0){
                        skillMain.priceflag = 1;

                    }
                    String priceflagStr;
                    // The level applies to every line, and priceflag is shared, so a senior level
                    // raised by FragSkill2's pskill5 also marks these lines 資深.
                    if(skillMain.priceflag == 0){
                        priceflagStr = "基本";
                    }else {
                        priceflagStr = "資深";
                    }
                    if(tb1 == 1){
                        skillMain.SelectedSubSkill_1_Str += pskill1.getText().toString() + " - " + priceflagStr + "\n";

                    }
                    if(tb2 == 1){
                        skillMain.SelectedSubSkill_1_Str += pskill2.getText().toString() + " - " + priceflagStr + "\n";

                    }
                    if(tb3 == 1){
                        skillMain.SelectedSubSkill_1_Str += pskill3.getText().toString() + " - " + priceflagStr + "\n";

                    }
                    if(tb4 == 1){
                        skillMain.SelectedSubSkill_1_Str += pskill4.getText().toString() + " - " + priceflagStr + "\n";

                    }

                    // A non-empty remark is stored with a trailing newline; an empty one clears
                    // the stored remark.
                    if(!etRemark.getText().toString().isEmpty()){
                        skillMain.SelectedSubSkill_1_Remark = etRemark.getText().toString()+"\n";
                    }else {
                        skillMain.SelectedSubSkill_1_Remark = "";
                    }

                }

                // Runs after priceflag and price are settled above, and before the button status
                // and block check for index 0.
                main.changePriceStatus();

                skillMain.updateButtonStatus(0, isAllSkillUnchecked);
                main.checkSkillBlock(0);

                // Leaves the screen only after all shared state has been written.
                getActivity().onBackPressed();
            }
        });

        Button btn_skill_back = (Button) rootView.findViewById(R.id.finish);
        btn_skill_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back writes no tb flag and only refreshes the button from the last saved
                // isAllSkillUnchecked, so toggles changed since the last finish revert at the next
                // onResume.
                skillMain.updateButtonStatus(0, isAllSkillUnchecked);
                getActivity().onBackPressed();
                Log.i("Value", String.valueOf(tb1)+", "+String.valueOf(tb2)+", "+String.valueOf(tb3)+", "+String.valueOf(tb4));
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each toggle is set from its saved flag; setChecked fires a listener only when the state
        // changes, so restoring pskill4 can show its senior-rate notice.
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
    }

    /**
     * Clears the visible toggles only: tb1..tb4 and isAllSkillUnchecked stay as they are, so a
     * later onResume rechecks saved ones. It needs onCreateView to have run, since the static
     * fields start null.
     */
    public static void uncheckAllService(){
        pskill1.setChecked(false);
        pskill2.setChecked(false);
        pskill3.setChecked(false);
        pskill4.setChecked(false);
    }

    /**
     * Resets the saved flags only; the toggles follow at the next onResume, and skillMain's
     * strings are not touched.
     */
    public static void clearAllValues() {
        tb1 = tb2 = tb3 = tb4 = 0;

        isAllSkillUnchecked = true;
    }
}
