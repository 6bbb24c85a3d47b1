/*
 * Lets the user tick up to seven sub-skill toggle buttons and type a remark, then keeps the
 * confirmed choices in static state that outlives the fragment. The set_subskill handler records
 * each toggle as 0 or 1 in tb1..tb7 and derives isAllSkillUnchecked. It then writes
 * newline-separated text into skillMain's static fields, reports to skillMain under index 2 and
 * goes back. onResume copies tb1..tb7 back into the toggles, so a reopened screen shows the last
 * confirmed choices. clearAllValues resets that stored state without touching any view.
 */
package hk.com.pelrivio.fastcare_user.views.booking;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import hk.com.pelrivio.fastcare_user.Pricing_FastFix;
import hk.com.pelrivio.fastcare_user.R;

public class FragSkill3 extends Fragment {

    /**
     * Confirmed state of each toggle: 1 for checked, 0 for not. The values are static, so they
     * survive the fragment being recreated and are read back in onResume.
     */
    public static int tb1 = 0;
    public static int tb2 = 0;
    public static int tb3 = 0;
    public static int tb4 = 0;
    public static int tb5 = 0;
    public static int tb6 = 0;
    public static int tb7 = 0;

    /**
     * Static references to the views of the most recently inflated layout; each call to
     * onCreateView replaces them.
     */
    public static ToggleButton pskill1;
    public static ToggleButton pskill2;
    public static ToggleButton pskill3;
    public static ToggleButton pskill4;
    public static ToggleButton pskill5;
    public static ToggleButton pskill6;
    public static ToggleButton pskill7;
    EditText more, etRemark;
    /**
     * Stays true until a confirm finds at least one toggle checked. Both the confirm and finish
     * buttons pass it to skillMain.updateButtonStatus.
     */
    public static boolean isAllSkillUnchecked = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_skill3, container, false);
        etRemark = view.findViewById(R.id.etRemark);

        pskill1 = view.findViewById(R.id.sub_skill3_1);
        // Checked changes are not acted on as they happen; the toggles are only read when
        // set_subskill is pressed.
        pskill1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });
        pskill2 = view.findViewById(R.id.sub_skill3_2);
        pskill2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });
        pskill3 = view.findViewById(R.id.sub_skill3_3);
        pskill3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });
        pskill4 = view.findViewById(R.id.sub_skill3_4);
        pskill4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });
        pskill5 = view.findViewById(R.id.sub_skill3_5);
        pskill5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });
        pskill6 = view.findViewById(R.id.sub_skill3_6);
        pskill6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });
        pskill7 = view.findViewById(R.id.sub_skill3_7);
        pskill7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });

        // Confirm button: takes a snapshot of the toggles, rebuilds the summary text, notifies
        // skillMain and returns to the previous screen.
        Button b = view.findViewById(R.id.set_subskill);
        b.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Have value
                if (pskill1.isChecked()) {
                    tb1 = 1;
                } else {
                    tb1 = 0;
                }
                if (pskill2.isChecked()) {
                    tb2 = 1;
                } else {
                    tb2 = 0;
                }
                if (pskill3.isChecked()) {
                    tb3 = 1;
                } else {
                    tb3 = 0;
                }

                if (pskill4.isChecked()) {
                    tb4 = 1;
                } else {
                    tb4 = 0;
                }

                if (pskill5.isChecked()) {
                    tb5 = 1;
                } else {
                    tb5 = 0;
                }

                if (pskill6.isChecked()) {
                    tb6 = 1;
                } else {
                    tb6 = 0;
                }

                if (pskill7.isChecked()) {
                    tb7 = 1;
                } else {
                    tb7 = 0;
                }
                //if all not checked
                skillMain pc1 = (skillMain) getFragmentManager().findFragmentByTag(skillMain.class.getName());

                // Reads the views again rather than tb1..tb7; both give the same answer because
                // the flags were just set from these views. When nothing is checked, the stored
                // summary and remark are blanked here, because the block below is skipped in that
                // case.
                if (pskill1.isChecked() || pskill2.isChecked() || pskill3.isChecked() || pskill4.isChecked()
                        || pskill5.isChecked() || pskill6.isChecked() || pskill7.isChecked()) {
                    isAllSkillUnchecked = false;
                } else {
                    isAllSkillUnchecked = true;
                    skillMain.SelectedSubSkill_3_Str = "";
                    skillMain.SelectedSubSkill_3_Remark = "";
                }


                // Rebuilds the summary from an empty string so earlier selections do not linger.
                // Example: with only toggles 2 and 5 checked, the result is the text of button 2,
                // a newline, the text of button 5 and a newline.
                if (tb1 == 1 || tb2 == 1 || tb3 == 1 || tb4 == 1 || tb5 == 1 || tb6 == 1 || tb7 == 1) {
                    skillMain.SelectedSubSkill_3_Str = "";
                    if (tb1 == 1)
                        skillMain.SelectedSubSkill_3_Str += pskill1.getText().toString() + "\n";
                    if (tb2 == 1)
                        skillMain.SelectedSubSkill_3_Str += pskill2.getText().toString() + "\n";

                    if (tb3 == 1)
                        skillMain.SelectedSubSkill_3_Str += pskill3.getText().toString() + "\n";

                    if (tb4 == 1)
                        skillMain.SelectedSubSkill_3_Str += pskill4.getText().toString() + "\n";
                    if (tb5 == 1)
                        skillMain.SelectedSubSkill_3_Str += pskill5.getText().toString() + "\n";
                    if (tb6 == 1)
                        skillMain.SelectedSubSkill_3_Str += pskill6.getText().toString() + "\n";
                    if (tb7 == 1)
                        skillMain.SelectedSubSkill_3_Str += pskill7.getText().toString() + "\n";

                    // A non-empty remark is stored with a trailing newline; a blank field stores
                    // an empty string.
                    if (!etRemark.getText().toString().isEmpty()) {
                        skillMain.SelectedSubSkill_3_Remark = etRemark.getText().toString() + "\n";
                    } else {
                        skillMain.SelectedSubSkill_3_Remark = "";
                    }
                }


                // This screen passes index 2 to both skillMain calls, then leaves through the
                // activity's back handling.
                skillMain.updateButtonStatus(2, isAllSkillUnchecked);
                pc1.checkSkillBlock(2);
                getActivity().onBackPressed();

            }
        });

        // Finish leaves without reading the toggles, so it reports the flag from the last confirm.
        // Any unconfirmed ticks are overwritten from tb1..tb7 by onResume the next time the screen
        // opens.
        Button b1 = view.findViewById(R.id.finish);
        b1.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                skillMain.updateButtonStatus(2, isAllSkillUnchecked);
                getActivity().onBackPressed();
            }
        });

        // Opens the pricing screen as a separate activity and leaves the selection untouched.
        Button btn_Pricing = view.findViewById(R.id.btn_Pricing);
        btn_Pricing.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), Pricing_FastFix.class));
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores each toggle from its stored flag. Only 0 means unchecked; any other value
        // checks the toggle.
        if (tb1 == 0)
            pskill1.setChecked(false);
        else
            pskill1.setChecked(true);
        if (tb2 == 0)
            pskill2.setChecked(false);
        else pskill2.setChecked(true);

        if (tb3 == 0)
            pskill3.setChecked(false);
        else pskill3.setChecked(true);

        if (tb4 == 0)
            pskill4.setChecked(false);
        else pskill4.setChecked(true);

        if (tb5 == 0)
            pskill5.setChecked(false);
        else pskill5.setChecked(true);

        if (tb6 == 0)
            pskill6.setChecked(false);
        else pskill6.setChecked(true);

        if (tb7 == 0)
            pskill7.setChecked(false);
        else pskill7.setChecked(true);


    }

    /**
     * Puts the stored flags back to the all-unchecked state. The toggles on screen and skillMain's
     * summary strings are not changed; the toggles follow only at the next onResume.
     */
    public static void clearAllValues() {
        tb1 = 0;
        tb2 = 0;
        tb3 = 0;
        tb4 = 0;
        tb5 = 0;
        tb6 = 0;
        tb7 = 0;
        isAllSkillUnchecked = true;
    }
}
