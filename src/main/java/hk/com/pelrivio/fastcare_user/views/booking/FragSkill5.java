/*
 * Offers three sub-skill toggles and a remark. Their confirmed states are kept in static tb1..tb3
 * and restored in onResume. Confirming builds skillMain.SelectedSubSkill_5_Str from each checked
 * button's text plus a level label chosen from skillMain.priceflag, then stores the remark. It
 * reports to skillMain under index 4 and goes back. clearAllValues resets the stored flags.
 */
package hk.com.pelrivio.fastcare_user.views.booking;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import hk.com.pelrivio.fastcare_user.R;

public class FragSkill5 extends Fragment {
    /**
     * tb1, tb2 and tb3 hold the confirmed state of pskill3, pskill4 and pskill6 in that order (1
     * checked, 0 not). The flag numbers do not match the view names.
     */
    public static int tb1 = 0;
    public static int tb2 = 0;
    public static int tb3 = 0;

    public static ToggleButton pskill3;
    public static ToggleButton pskill4;
    public static ToggleButton pskill6;
    RadioButton radioButton,radioButton1;
    RadioGroup radioGroup;
    EditText  etRemark;
    public static boolean isAllSkillUnchecked = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_skill5, container, false);

        // The three toggles map to the layout ids sub_skill5_1, sub_skill5_2 and sub_skill5_3.
        etRemark = view.findViewById(R.id.etRemark);
        pskill3 = view.findViewById(R.id.sub_skill5_1);
        pskill3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });

        pskill4 = view.findViewById(R.id.sub_skill5_2);
        pskill4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });

        pskill6 = view.findViewById(R.id.sub_skill5_3);
        pskill6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });

        Button b = (Button) view.findViewById(R.id.set_subskill);
        // Confirm button: takes a snapshot of the toggles, rebuilds the summary, notifies
        // skillMain and goes back.
        b.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (pskill3.isChecked()) {
                    tb1 = 1;
                } else {
                    tb1 = 0;
                }
                if (pskill4.isChecked()) {
                    tb2 = 1;
                } else {
                    tb2 = 0;
                }
                if (pskill6.isChecked()) {
                    tb3 = 1;
                } else {
                    tb3 = 0;
                }
                skillMain pc1 = (skillMain) getFragmentManager().findFragmentByTag(skillMain.class.getName());
                // Any checked toggle clears isAllSkillUnchecked; with none checked it is set back
                // to true.
                if (pskill3.isChecked() || pskill4.isChecked() || pskill4.isChecked()  || pskill6.isChecked()) {
                    isAllSkillUnchecked = false;
                } else {
                    isAllSkillUnchecked = true;
                }
                // Runs only when at least one flag is set. Otherwise the summary and remark fields
                // of skillMain keep whatever they held before.
                if (tb1 == 1 || tb2 == 1 || tb3 == 1) {
                    skillMain.SelectedSubSkill_5_Str = "";
                    // One label is used when skillMain.priceflag is 0 and the other for any other
                    // value. Example: with only pskill4 checked, the summary is its text, " - ",
                    // the label and a newline.
                    String price= "基本";
                    if(skillMain.priceflag !=0)
                        price= "資深";

                    if (tb1 == 1)
                        skillMain.SelectedSubSkill_5_Str += pskill3.getText().toString() + " - "+price+"\n";
                    if (tb2 == 1)
                        skillMain.SelectedSubSkill_5_Str += pskill4.getText().toString() + " - "+price+"\n";
                    if (tb3 == 1)
                        skillMain.SelectedSubSkill_5_Str += pskill6.getText().toString() + " - "+price+"\n";

                    // A non-empty remark is stored with a trailing newline; a blank field stores
                    // an empty string.
                    if(!etRemark.getText().toString().isEmpty()){
                        skillMain.SelectedSubSkill_5_Remark = etRemark.getText().toString()+"\n";
                    }else {
                        skillMain.SelectedSubSkill_5_Remark="";
                    }
                }

                // This screen passes index 4 to both skillMain calls.
                skillMain.updateButtonStatus(4, isAllSkillUnchecked);
                pc1.checkSkillBlock(4);

                getActivity().onBackPressed();
            }
        });

        // Finish leaves without reading the toggles and reports the flag from the last confirm.
        Button b1 = view.findViewById(R.id.finish);
        b1.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                skillMain.updateButtonStatus(4, isAllSkillUnchecked);
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores each toggle from its stored flag; only 0 leaves the toggle unchecked.
        if (tb1 == 0)
            pskill3.setChecked(false);
        else
            pskill3.setChecked(true);
        if (tb2 == 0)
            pskill4.setChecked(false);
        else pskill4.setChecked(true);

        if (tb3 == 0)
            pskill6.setChecked(false);
        else pskill6.setChecked(true);
    }

    /**
     * Resets the flags and the all-unchecked marker; the views and skillMain's strings are left as
     * they are.
     */
    public static void clearAllValues() {
        tb1 = 0;
        tb2 = 0;
        tb3 = 0;
        isAllSkillUnchecked = true;
    }
}
