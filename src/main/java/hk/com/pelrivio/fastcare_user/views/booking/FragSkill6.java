/*
 * Shows six service rows, each a two-button radio group offering a basic and an experienced level,
 * lets the user toggle at most one level per row, and hands the confirmed choice to the skillMain
 * screen. onCreateView loads both price-description sets from LocalDatabase into static strings,
 * binds the twelve buttons to static fields, labels them from the instant or the book set
 * depending on the hosting pageSkill's type, and wires the toggle, confirm and finish handlers.
 * Each button has a pending flag (rbNb) that clicks change and a committed flag (rbN) that only
 * confirm writes. onResume copies the committed flags back into the views and the pending flags,
 * so leaving without confirming drops those edits. All of this state is static, so it outlives the
 * fragment instance and is shared with callers of uncheckAllService and clearAllValues.
 */
package hk.com.pelrivio.fastcare_user.views.booking;

import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import hk.com.pelrivio.fastcare_user.R;
import hk.com.pelrivio.fastcare_user.model.LocalDatabase;

/**
 * Buttons map by position: rbN and rbNb belong to the radio button whose suffix is N-1, so rb1
 * goes with radioButton and rb12 with radioButton11. The buttons with suffixes 2k and 2k+1 share
 * radioGroup k, where k of 0 is the unsuffixed radioGroup.
 */
public class FragSkill6 extends Fragment {

    /**
     * Committed selections, 1 for chosen and 0 for not. They are written only by the confirm
     * handler and clearAllValues, and onResume reads them to rebuild the views. Odd indices are
     * the basic button and even indices the experienced button of the same row.
     */
    public static int rb1 = 0, rb2 = 0, rb3 = 0, rb4 = 0, rb5 = 0, rb6 = 0, rb7 = 0, rb8 = 0, rb9 = 0, rb10 = 0, rb11 = 0, rb12 = 0;
    /**
     * True when the last confirm found no button checked; clearAllValues also resets it to true.
     * The finish handler passes this stored value on without recomputing it.
     */
    public static boolean isAllSkillUnchecked = true;

    /**
     * Pending per-button flags, using the same 0/1 coding and order as rb1 to rb12. The click
     * handlers toggle them, confirm copies them into the committed flags, and onResume overwrites
     * them from those committed flags.
     */
    public static int rb1b = 0;
    public static int rb2b = 0;
    public static int rb3b = 0;
    public static int rb4b = 0;
    public static int rb5b = 0;
    public static int rb6b = 0;
    public static int rb7b = 0;
    public static int rb8b = 0;
    public static int rb9b = 0;
    public static int rb10b = 0;
    public static int rb11b = 0;
    public static int rb12b = 0;

    /**
     * Price descriptions for booked service. getServicePrice_book fills them from column 3 of the
     * matching rows. When no row matches a key, its field stays empty or keeps the value it got on
     * an earlier load.
     */
    public static String book_beauty_wedding_junior = "";
    public static String book_beauty_wedding_senior = "";
    public static String book_beauty_party_junior = "";
    public static String book_beauty_party_senior = "";
    public static String book_beauty_stage_junior = "";
    public static String book_beauty_stage_senior = "";
    public static String book_beauty_stunt_junior = "";
    public static String book_beauty_stunt_senior = "";
    public static String book_beauty_tutor_junior = "";
    public static String book_beauty_tutor_senior = "";
    public static String book_beauty_private_junior = "";
    public static String book_beauty_private_senior = "";

    /**
     * Price descriptions for instant service, filled the same way by getServicePrice_instant.
     */
    public static String instant_beauty_wedding_junior = "";
    public static String instant_beauty_wedding_senior = "";
    public static String instant_beauty_party_junior = "";
    public static String instant_beauty_party_senior = "";
    public static String instant_beauty_stage_junior = "";
    public static String instant_beauty_stage_senior = "";
    public static String instant_beauty_stunt_junior = "";
    public static String instant_beauty_stunt_senior = "";
    public static String instant_beauty_tutor_junior = "";
    public static String instant_beauty_tutor_senior = "";
    public static String instant_beauty_private_junior = "";
    public static String instant_beauty_private_senior = "";

    /**
     * Views bound in onCreateView. They are static so uncheckAllService can reach them without an
     * instance. As a result, each new onCreateView replaces the previous fragment's views here,
     * and the fields are null until the first one has run.
     */
    public static RadioGroup radioGroup;
    public static RadioButton radioButton;
    public static RadioButton radioButton1;

    public static RadioGroup radioGroup1;
    public static RadioButton radioButton2;
    public static RadioButton radioButton3;

    public static RadioGroup radioGroup2;
    public static RadioButton radioButton4;
    public static RadioButton radioButton5;

    public static RadioGroup radioGroup3;
    public static RadioButton radioButton6;
    public static RadioButton radioButton7;

    public static RadioGroup radioGroup4;
    public static RadioButton radioButton8;
    public static RadioButton radioButton9;

    public static RadioGroup radioGroup5;
    public static RadioButton radioButton10;
    public static RadioButton radioButton11;

    public FragSkill6() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_skill6, container, false);
        // Both price sets are loaded whatever the mode, because the setText calls below and the
        // confirm handler read them straight from the static fields. Loading must come before
        // setText, since setText takes the string's value at that moment.
        getServicePrice_book();
        getServicePrice_instant();


        radioGroup =  v.findViewById(R.id.sub_skill6_1_level);
        radioButton =  v.findViewById(R.id.sub_skill6_1_basic);
        radioButton1 =  v.findViewById(R.id.sub_skill6_1_exp);

        radioGroup1 =  v.findViewById(R.id.sub_skill6_2_level);
        radioButton2 =  v.findViewById(R.id.sub_skill6_2_basic);
        radioButton3 =  v.findViewById(R.id.sub_skill6_2_exp);

        radioGroup2 =  v.findViewById(R.id.sub_skill6_3_level);
        radioButton4 =  v.findViewById(R.id.sub_skill6_3_basic);
        radioButton5 =  v.findViewById(R.id.sub_skill6_3_exp);

        radioGroup3 =  v.findViewById(R.id.sub_skill6_4_level);
        radioButton6 =  v.findViewById(R.id.sub_skill6_4_basic);
        radioButton7 =  v.findViewById(R.id.sub_skill6_4_exp);

        radioGroup4 =  v.findViewById(R.id.sub_skill6_5_level);
        radioButton8 =  v.findViewById(R.id.sub_skill6_5_basic);
        radioButton9 =  v.findViewById(R.id.sub_skill6_5_exp);

        radioGroup5 =  v.findViewById(R.id.sub_skill6_6_level);
        radioButton10 =  v.findViewById(R.id.sub_skill6_6_basic);
        radioButton11 =  v.findViewById(R.id.sub_skill6_6_exp);


        // A RadioButton click can check the button but never uncheck it, so this handler keeps its
        // own flag. With rb1b at 0, a tap turns the button grey, sets rb1b to 1, and resets the
        // sibling's flag and colour, because the group has just unchecked that sibling. With rb1b
        // at 1, the same tap calls clearCheck so the group ends with nothing checked, and the
        // colour and flag go back to white and 0.
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if(rb1b == 1){
                radioGroup.clearCheck();
                radioButton.setBackgroundColor(Color.parseColor("#ffffff"));
                rb1b = 0;
            }else if(rb1b == 0){
                radioButton.setBackgroundColor(Color.parseColor("#bbbbbb"));
                rb1b = 1;
                rb2b = 0;
                radioButton1.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            }
        });

        // Mirror of the handler above with the roles swapped: this button's flag is rb2b, and the
        // sibling whose flag and colour it resets is radioButton.
        radioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rb2b == 1){
                    radioGroup.clearCheck();
                    radioButton1.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb2b = 0;
                }else if(rb2b == 0){
                    radioButton1.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb2b = 1;
                    rb1b = 0;
                    radioButton.setBackgroundColor(Color.parseColor("#ffffff"));

                }
            }
        });

        // Second row, same toggle logic on radioGroup1, with radioButton2 owning rb3b and
        // radioButton3 owning rb4b.
        radioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rb3b == 1){
                    radioGroup1.clearCheck();
                    radioButton2.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb3b = 0;
                }else if(rb3b == 0){
                    radioButton2.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb3b = 1;
                    rb4b = 0;
                    radioButton3.setBackgroundColor(Color.parseColor("#ffffff"));

                }
            }
        });

        radioButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rb4b == 1){
                    radioGroup1.clearCheck();
                    radioButton3.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb4b = 0;
                }else if(rb4b == 0){
                    radioButton3.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb4b = 1;
                    rb3b = 0;
                    radioButton2.setBackgroundColor(Color.parseColor("#ffffff"));

                }
            }
        });

        // Third row on radioGroup2, using flags rb5b and rb6b.
        radioButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rb5b == 1){
                    radioGroup2.clearCheck();
                    radioButton4.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb5b = 0;
                }else if(rb5b == 0){
                    radioButton4.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb5b = 1;
                    rb6b = 0;
                    radioButton5.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        radioButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rb6b == 1){
                    radioGroup2.clearCheck();
                    radioButton5.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb6b = 0;
                }else if(rb6b == 0){
                    radioButton5.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb6b = 1;
                    rb5b = 0;
                    radioButton4.setBackgroundColor(Color.parseColor("#ffffff"));

                }
            }
        });

        // Fourth row on radioGroup3, using flags rb7b and rb8b.
        radioButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rb7b == 1){
                    radioGroup3.clearCheck();
                    radioButton6.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb7b = 0;
                }else if(rb7b == 0){
                    radioButton6.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb7b = 1;
                    rb8b = 0;
                    radioButton7.setBackgroundColor(Color.parseColor("#ffffff"));

                }
            }
        });

        radioButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rb8b == 1){
                    radioGroup3.clearCheck();
                    radioButton7.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb8b = 0;
                }else if(rb8b == 0){
                    radioButton7.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb8b = 1;
                    rb7b = 0;
                    radioButton6.setBackgroundColor(Color.parseColor("#ffffff"));

                }
            }
        });

        // Fifth row on radioGroup4, using flags rb9b and rb10b.
        radioButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rb9b == 1){
                    radioGroup4.clearCheck();
                    radioButton8.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb9b = 0;
                }else if(rb9b == 0){
                    radioButton8.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb9b = 1;
                    rb10b = 0;
                    radioButton9.setBackgroundColor(Color.parseColor("#ffffff"));

                }
            }
        });

        radioButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rb10b == 1){
                    radioGroup4.clearCheck();
                    radioButton9.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb10b = 0;
                }else if(rb10b == 0){
                    radioButton9.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb10b = 1;
                    rb9b = 0;
                    radioButton8.setBackgroundColor(Color.parseColor("#ffffff"));

                }
            }
        });

        // Sixth row on radioGroup5, using flags rb11b and rb12b.
        radioButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rb11b == 1){
                    radioGroup5.clearCheck();
                    radioButton10.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb11b = 0;
                }else if(rb11b == 0){
                    radioButton10.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb11b = 1;
                    rb12b = 0;
                    radioButton11.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        radioButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rb12b == 1){
                    radioGroup5.clearCheck();
                    radioButton11.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb12b = 0;
                }else if(rb12b == 0){
                    radioButton11.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb12b = 1;
                    rb11b = 0;
                    radioButton10.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        // The host activity must be a pageSkill with a non-null type. Only the exact value instant
        // picks the instant prices; anything else falls back to the book prices. The confirm
        // handler repeats this same test when it builds the summary.
        if(((pageSkill)getActivity()).type.equals("instant")){
            radioButton.setText(instant_beauty_wedding_junior);
            radioButton1.setText(instant_beauty_wedding_senior);
            radioButton2.setText(instant_beauty_party_junior);
            radioButton3.setText(instant_beauty_party_senior);
            radioButton4.setText(instant_beauty_stage_junior);
            radioButton5.setText(instant_beauty_stage_senior);
            radioButton6.setText(instant_beauty_stunt_junior);
            radioButton7.setText(instant_beauty_stunt_senior);
            radioButton8.setText(instant_beauty_tutor_junior);
            radioButton9.setText(instant_beauty_tutor_senior);
            radioButton10.setText(instant_beauty_private_junior);
            radioButton11.setText(instant_beauty_private_senior);

        }else{
            radioButton.setText(book_beauty_wedding_junior);
            radioButton1.setText(book_beauty_wedding_senior);
            radioButton2.setText(book_beauty_party_junior);
            radioButton3.setText(book_beauty_party_senior);
            radioButton4.setText(book_beauty_stage_junior);
            radioButton5.setText(book_beauty_stage_senior);
            radioButton6.setText(book_beauty_stunt_junior);
            radioButton7.setText(book_beauty_stunt_senior);
            radioButton8.setText(book_beauty_tutor_junior);
            radioButton9.setText(book_beauty_tutor_senior);
            radioButton10.setText(book_beauty_private_junior);
            radioButton11.setText(book_beauty_private_senior);

        }




        // Confirm commits the pending flags, decides whether any level is selected, rebuilds the
        // row's summary text in skillMain, refreshes skillMain's state and leaves the screen, in
        // that order.
        Button confirm = (Button) v.findViewById(R.id.set_subskill);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each block copies rbNb into rbN. A flag outside 0 and 1 would leave rbN as it
                // was, but the handlers in this class only ever write 0 or 1.
                if(rb1b == 1){
                    rb1 = 1;
                }else if(rb1b == 0){
                    rb1 = 0;
                }

                if(rb2b == 1){
                    rb2 = 1;
                }else if(rb2b == 0){
                    rb2 = 0;
                }

                if(rb3b == 1){
                    rb3 = 1;
                }else if(rb3b == 0){
                    rb3 = 0;
                }

                if(rb4b == 1){
                    rb4 = 1;
                }else if(rb4b == 0){
                    rb4 = 0;
                }

                if(rb5b == 1){
                    rb5 = 1;
                }else if(rb5b == 0){
                    rb5 = 0;
                }

                if(rb6b == 1){
                    rb6 = 1;
                }else if(rb6b == 0){
                    rb6 = 0;
                }

                if(rb7b == 1){
                    rb7 = 1;
                }else if(rb7b == 0){
                    rb7 = 0;
                }

                if(rb8b == 1){
                    rb8 = 1;
                }else if(rb8b == 0){
                    rb8 = 0;
                }

                if(rb9b == 1){
                    rb9 = 1;
                }else if(rb9b == 0){
                    rb9 = 0;
                }

                if(rb10b == 1){
                    rb10 = 1;
                }else if(rb10b == 0){
                    rb10 = 0;
                }

                if(rb11b == 1){
                    rb11 = 1;
                }else if(rb11b == 0){
                    rb11 = 0;
                }

                if(rb12b == 1){
                    rb12 = 1;
                }else if(rb12b == 0){
                    rb12 = 0;
                }

                // Looks up the skillMain fragment by a tag equal to its class name. It has to be
                // registered under that tag already, since checkSkillBlock is called on it below.
                skillMain mainPage = (skillMain)getFragmentManager().findFragmentByTag(skillMain.class.getName());
                // Emptiness is judged from the views' checked state, not from the flags. When
                // nothing is checked, both the summary and the remark for this row in skillMain
                // are emptied.
                if(radioButton.isChecked() || radioButton1.isChecked() || radioButton2.isChecked() || radioButton3.isChecked() || radioButton4.isChecked() || radioButton5.isChecked()||
                        radioButton6.isChecked() || radioButton7.isChecked() || radioButton8.isChecked() || radioButton9.isChecked() || radioButton10.isChecked() || radioButton11.isChecked()){
                    isAllSkillUnchecked = false;
                }else{
                    isAllSkillUnchecked = true;
                    skillMain.SelectedSubSkill_6_Str = "";
                    skillMain.SelectedSubSkill_6_Remark = "";
                }

                // When any committed flag is set, the summary is restarted from an empty string
                // before appending, so lines from an earlier confirm never remain.
                if(rb1 == 1 || rb2 == 1 || rb3 == 1 || rb4 == 1|| rb5 == 1|| rb6 == 1|| rb7 == 1|| rb8 == 1|| rb9 == 1|| rb10 == 1|| rb11 == 1|| rb12 == 1){

                    skillMain.SelectedSubSkill_6_Str = "";

                    // Each chosen level appends its label, a newline, its price description and
                    // another newline, always in row order and not in click order. For example,
                    // with rb1 and rb4 set in instant mode, the text is the rb1 label, then
                    // instant_beauty_wedding_junior, then the rb4 label, then
                    // instant_beauty_party_senior, each followed by a newline.
                    if(((pageSkill)getActivity()).type.equals("instant")){

                        if(rb1 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("新娘 - 基本"+ "\n" + instant_beauty_wedding_junior + "\n");
                        }
                        if(rb2 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("新娘 - 資深" + "\n" + instant_beauty_wedding_senior + "\n");
                        }

                        if(rb3 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("活動派對 - 基本" + "\n" + instant_beauty_party_junior + "\n");
                        }
                        if(rb4 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("活動派對 - 資深" + "\n"  + instant_beauty_party_senior + "\n");
                        }

                        if(rb5 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("舞台 - 基本" + "\n"  + instant_beauty_stage_junior + "\n");
                        }
                        if(rb6 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("舞台 - 資深" + "\n"  + instant_beauty_stage_senior + "\n");
                        }

                        if(rb7 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("特技化妝 - 基本" + "\n"  + instant_beauty_stunt_junior + "\n");
                        }
                        if(rb8 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("特技化妝 - 資深" + "\n"   + instant_beauty_stunt_senior + "\n");
                        }

                        // Both levels of this row share one label, as do both levels of the next
                        // row, so only the price description line tells the two levels apart in
                        // the summary.
                        if(rb9 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("形象指導" + "\n" + instant_beauty_tutor_junior + "\n");
                        }
                        if(rb10 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("形象指導" + "\n" + instant_beauty_tutor_senior + "\n");
                        }

                        if(rb11 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("私人教授" + "\n" + instant_beauty_private_junior + "\n");
                        }
                        if(rb12 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("私人教授" + "\n" + instant_beauty_private_senior + "\n");
                        }

                    }else{
                        // Same assembly as the instant branch, drawing from the book price fields
                        // instead.
                        if(rb1 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("新娘 - 基本"+ "\n" + book_beauty_wedding_junior + "\n");
                        }
                        if(rb2 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("新娘 - 資深" + "\n" + book_beauty_wedding_senior + "\n");
                        }

                        if(rb3 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("活動派對 - 基本" + "\n" + book_beauty_party_junior + "\n");
                        }
                        if(rb4 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("活動派對 - 資深" + "\n"  + book_beauty_party_senior + "\n");
                        }

                        if(rb5 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("舞台 - 基本" + "\n"  + book_beauty_stage_junior + "\n");
                        }
                        if(rb6 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("舞台 - 資深" + "\n"  + book_beauty_stage_senior + "\n");
                        }

                        if(rb7 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("特技化妝 - 基本" + "\n"  + book_beauty_stunt_junior + "\n");
                        }
                        if(rb8 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("特技化妝 - 資深" + "\n"   + book_beauty_stunt_senior + "\n");
                        }

                        if(rb9 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("形象指導" + "\n" + book_beauty_tutor_junior + "\n");
                        }
                        if(rb10 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("形象指導" + "\n" + book_beauty_tutor_senior + "\n");
                        }

                        if(rb11 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("私人教授" + "\n" + book_beauty_private_junior + "\n");
                        }
                        if(rb12 == 1){
                            skillMain.SelectedSubSkill_6_Str = skillMain.SelectedSubSkill_6_Str + ("私人教授" + "\n" + book_beauty_private_senior + "\n");
                        }

                    }
                }


                // The same index 5 goes to both skillMain calls. updateButtonStatus is called
                // statically, while checkSkillBlock needs the instance found above.
                skillMain.updateButtonStatus(5, isAllSkillUnchecked);

                mainPage.checkSkillBlock(5);
                // Returns through the activity's back handling only after skillMain has been
                // updated. The committed flags now hold the new choice for the next onResume.
                getActivity().onBackPressed();
            }
        });
        // Finish leaves without copying the pending flags, so unconfirmed taps are lost on the
        // next onResume. It reports the emptiness stored by the last confirm or by clearAllValues.
        Button finish = (Button) v.findViewById(R.id.finish);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                skillMain.updateButtonStatus(5, isAllSkillUnchecked);
                getActivity().onBackPressed();
            }
        });

        return v;
    }

    /**
     * Restores both the check marks and the pending flags from the committed flags, so each visit
     * starts from the last confirmed state. Calling setChecked(true) on one button of a group
     * unchecks its sibling, which keeps each group at most one checked.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A value outside 0 and 1 matches neither branch and leaves this button and its pending
        // flag as they were; the same holds for the eleven blocks below.
        if(rb1 == 0){
            radioButton.setChecked(false);
            rb1b = 0;
        }else if(rb1 == 1){
            radioButton.setChecked(true);
            rb1b = 1;
        }

        if(rb2 == 0){
            radioButton1.setChecked(false);
            rb2b = 0;
        }else if(rb2 == 1){
            radioButton1.setChecked(true);
            rb2b = 1;
        }

        if(rb3 == 0){
            radioButton2.setChecked(false);
            rb3b = 0;
        }else if(rb3 == 1){
            radioButton2.setChecked(true);
            rb3b = 1;
        }

        if(rb4 == 0){
            radioButton3.setChecked(false);
            rb4b = 0;
        }else if(rb4 == 1){
            radioButton3.setChecked(true);
            rb4b = 1;
        }

        if(rb5 == 0){
            radioButton4.setChecked(false);
            rb5b = 0;
        }else if(rb5 == 1){
            radioButton4.setChecked(true);
            rb5b = 1;
        }

        if(rb6 == 0){
            radioButton5.setChecked(false);
            rb6b = 0;
        }else if(rb6 == 1){
            radioButton5.setChecked(true);
            rb6b = 1;
        }

        if(rb7 == 0){
            radioButton6.setChecked(false);
            rb7b = 0;
        }else if(rb7 == 1){
            radioButton6.setChecked(true);
            rb7b = 1;
        }

        if(rb8 == 0){
            radioButton7.setChecked(false);
            rb8b = 0;
        }else if(rb8 == 1){
            radioButton7.setChecked(true);
            rb8b = 1;
        }

        if(rb9 == 0){
            radioButton8.setChecked(false);
            rb9b = 0;
        }else if(rb9 == 1){
            radioButton8.setChecked(true);
            rb9b = 1;
        }

        if(rb10 == 0){
            radioButton9.setChecked(false);
            rb10b = 0;
        }else if(rb10 == 1){
            radioButton9.setChecked(true);
            rb10b = 1;
        }

        if(rb11 == 0){
            radioButton10.setChecked(false);
            rb11b = 0;
        }else if(rb11 == 1){
            radioButton10.setChecked(true);
            rb11b = 1;
        }

        if(rb12 == 0){
            radioButton11.setChecked(false);
            rb12b = 0;
        }else if(rb12 == 1){
            radioButton11.setChecked(true);
            rb12b = 1;
        }
    }

    /**
     * Clears only the check marks; the committed flags, pending flags and background colours keep
     * their values. It relies on onCreateView having already bound the static button fields.
     */
    public static void uncheckAllService(){
        radioButton.setChecked(false);
        radioButton1.setChecked(false);
        radioButton2.setChecked(false);
        radioButton3.setChecked(false);
        radioButton4.setChecked(false);
        radioButton5.setChecked(false);
        radioButton6.setChecked(false);
        radioButton7.setChecked(false);
        radioButton8.setChecked(false);
        radioButton9.setChecked(false);
        radioButton10.setChecked(false);
        radioButton11.setChecked(false);
    }

    /**
     * Resets the committed flags and the emptiness marker without touching the views or the
     * pending flags. The next onResume then unchecks every button and zeroes the pending flags to
     * match.
     */
    public static void clearAllValues(){
        rb1 = 0;
        rb2 = 0;
        rb3 = 0;
        rb4 = 0;
        rb5 = 0;
        rb6 = 0;
        rb7 = 0;
        rb8 = 0;
        rb9 = 0;
        rb10 = 0;
        rb11 = 0;
        rb12 = 0;
        isAllSkillUnchecked = true;
    }


    /**
     * Reads the rows that getSpecificItem returns for table price, column skill and key
     * instant_beauty. For each row, it copies column 3 into the instant field named by the row's
     * column 1 value.
     */
    public void getServicePrice_instant(){
        String TAG = "PriceList";

        LocalDatabase localDatabase = new LocalDatabase(getActivity());
        localDatabase.open();

        Cursor getPriceCursor = localDatabase.getSpecificItem("price", "skill", "instant_beauty");

        // With no rows, every instant field keeps what it held before. With duplicate keys, the
        // later row wins, and keys not listed in the switch are skipped.
        if(getPriceCursor.getCount() >0 ){
            getPriceCursor.moveToFirst();
            for(int i=0; i<getPriceCursor.getCount(); i++){
                // Column 2 appears only in this warning-level log line; the button labels and the
                // summary use column 3.
                Log.w(TAG, "row: "+i+", id: " + getPriceCursor.getString(0) + ", skill: " + getPriceCursor.getString(1) + ", value: " + getPriceCursor.getString(2) + ", description: " + getPriceCursor.getString(3));

                switch (getPriceCursor.getString(1)){
                    case "instant_beauty_wedding_junior":
                        instant_beauty_wedding_junior = getPriceCursor.getString(3);
                        break;

                    case "instant_beauty_wedding_senior":
                        instant_beauty_wedding_senior = getPriceCursor.getString(3);
                        break;

                    case "instant_beauty_party_junior":
                        instant_beauty_party_junior = getPriceCursor.getString(3);
                        break;

                    case "instant_beauty_party_senior":
                        instant_beauty_party_senior = getPriceCursor.getString(3);
                        break;

                    case "instant_beauty_stage_junior":
                        instant_beauty_stage_junior = getPriceCursor.getString(3);
                        break;

                    case "instant_beauty_stage_senior":
                        instant_beauty_stage_senior = getPriceCursor.getString(3);
                        break;

                    case "instant_beauty_stunt_junior":
                        instant_beauty_stunt_junior = getPriceCursor.getString(3);
                        break;

                    case "instant_beauty_stunt_senior":
                        instant_beauty_stunt_senior = getPriceCursor.getString(3);
                        break;

                    case "instant_beauty_tutor_junior":
                        instant_beauty_tutor_junior = getPriceCursor.getString(3);
                        break;

                    case "instant_beauty_tutor_senior":
                        instant_beauty_tutor_senior = getPriceCursor.getString(3);
                        break;

                    case "instant_beauty_private_junior":
                        instant_beauty_private_junior = getPriceCursor.getString(3);
                        break;

                    case "instant_beauty_private_senior":
                        instant_beauty_private_senior = getPriceCursor.getString(3);
                        break;
                }

                // Advances by hand because the loop is bounded by the row count rather than by the
                // result of moveToNext.
                getPriceCursor.moveToNext();
            }
        }

        // Closes the database only after every description has been copied out of the cursor, so
        // later reads go to the static fields and not to the cursor.
        localDatabase.close();
    }

    /**
     * Same pass as getServicePrice_instant, using the key book_beauty and filling the book fields.
     */
    public void getServicePrice_book(){
        String TAG = "PriceList";

        LocalDatabase localDatabase = new LocalDatabase(getActivity());
        localDatabase.open();

        Cursor getPriceCursor = localDatabase.getSpecificItem("price", "skill", "book_beauty");

        if(getPriceCursor.getCount() >0 ){
            getPriceCursor.moveToFirst();
            for(int i=0; i<getPriceCursor.getCount(); i++){
                Log.w(TAG, "row: "+i+", id: " + getPriceCursor.getString(0) + ", skill: " + getPriceCursor.getString(1) + ", value: " + getPriceCursor.getString(2) + ", description: " + getPriceCursor.getString(3));

                // Each case maps one exact key to its own field. A key in the price table that
                // does not match a case leaves that field at its previous value.
                switch (getPriceCursor.getString(1)){
                    case "book_beauty_wedding_junior":
                        book_beauty_wedding_junior = getPriceCursor.getString(3);
                        break;

                    case "book_beauty_wedding_senior":
                        book_beauty_wedding_senior = getPriceCursor.getString(3);
                        break;

                    case "book_beauty_party_junior":
                        book_beauty_party_junior = getPriceCursor.getString(3);
                        break;

                    case "book_beauty_party_senior":
                        book_beauty_party_senior = getPriceCursor.getString(3);
                        break;

                    case "book_beauty_stage_junior":
                        book_beauty_stage_junior = getPriceCursor.getString(3);
                        break;

                    case "book_beauty_stage_senior":
                        book_beauty_stage_senior = getPriceCursor.getString(3);
                        break;

                    case "book_beauty_stunt_junior":
                        book_beauty_stunt_junior = getPriceCursor.getString(3);
                        break;

                    case "book_beauty_stunt_senior":
                        book_beauty_stunt_senior = getPriceCursor.getString(3);
                        break;

                    case "book_beauty_tutor_junior":
                        book_beauty_tutor_junior = getPriceCursor.getString(3);
                        break;

                    case "book_beauty_tutor_senior":
                        book_beauty_tutor_senior = getPriceCursor.getString(3);
                        break;

                    case "book_beauty_private_junior":
                        book_beauty_private_junior = getPriceCursor.getString(3);
                        break;

                    case "book_beauty_private_senior":
                        book_beauty_private_senior = getPriceCursor.getString(3);
                        break;
                }

                getPriceCursor.moveToNext();
            }
        }

        localDatabase.close();
    }
}
