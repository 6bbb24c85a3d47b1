/*
 * Shows the nurse step of a booking flow, where the user picks one option from six radio groups,
 * each holding a basic and an experienced level, and reports a text summary back to skillMain.
 * onCreateView first loads price descriptions from the local database into static strings. It then
 * labels either the first three groups with the instant prices or all six with the booked prices,
 * and wires the click, touch and button listeners. Each button has a working flag ending in 2 that
 * the listeners update while the user taps; the set button copies these into committed flags,
 * which onResume uses to re-check the buttons whenever the fragment comes back. Views, flags and
 * prices are all static, so they outlive a single fragment instance and are shared with the static
 * helpers uncheckAllService and clearAllValues.
 */
package hk.com.pelrivio.fastcare_user.views.booking;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import hk.com.pelrivio.fastcare_user.Pricing_Pent;
import hk.com.pelrivio.fastcare_user.R;
import hk.com.pelrivio.fastcare_user.model.LocalDatabase;

/**
 * The host activity must be a pageSkill, because onCreateView and the set handler both cast
 * getActivity() to it and call equals on its type field. The fragment manager must also hold a
 * skillMain tagged with its class name, since the set handler calls checkSkillBlock on that
 * fragment.
 */
public class FragSkill4 extends Fragment {
    /**
     * Group N is bound to the layout id sub_skill4_N_level. In booked mode groups 1 to 3 get the
     * 22-day prices and groups 4 to 6 the 26-day prices; in instant mode only groups 1 to 3 are
     * relabeled.
     */
    public static RadioGroup radioGroup1;
    public static RadioGroup radioGroup2;
    public static RadioGroup radioGroup3;
    public static RadioGroup radioGroup4;
    public static RadioGroup radioGroup5;
    public static RadioGroup radioGroup6;
    /**
     * Each pair holds the buttons with ids ending in _basic and _exp. They are static so the
     * anonymous listeners and uncheckAllService can reach them, and they stay null until
     * onCreateView has run once. onResume and the static helpers therefore depend on that
     * ordering.
     */
    public static RadioButton radioButton1b;
    public static RadioButton radioButton1e;
    public static RadioButton radioButton2b;
    public static RadioButton radioButton2e;
    public static RadioButton radioButton3b;
    public static RadioButton radioButton3e;
    public static RadioButton radioButton4b;
    public static RadioButton radioButton4e;
    public static RadioButton radioButton5b;
    public static RadioButton radioButton5e;
    public static RadioButton radioButton6b;
    public static RadioButton radioButton6e;

    /**
     * Committed selection, 1 for checked and 0 otherwise. Only the set button and clearAllValues
     * write these; onResume reads them to re-check the buttons and to reseed the working flags.
     */
    public static int rb1e, rb1b;
    public static int rb2e, rb2b;
    public static int rb3e, rb3b;
    public static int rb4e, rb4b;
    public static int rb5e, rb5b;
    public static int rb6e, rb6b;

    /**
     * Working selection for the current visit, toggled by the click listeners and zeroed by the
     * touch listeners. A value of 1 means the next tap on that button deselects it. These only
     * become lasting when the set button copies them into the committed flags.
     */
    public static int rb1e2, rb1b2;
    public static int rb2e2, rb2b2;
    public static int rb3e2, rb3b2;
    public static int rb4e2, rb4b2;
    public static int rb5e2, rb5b2;
    public static int rb6e2, rb6b2;

    /**
     * Read only when the set button is pressed with at least one option checked.
     */
    EditText etRemark;
    boolean subSkillsChecker;

    /**
     * Instant-mode price descriptions, filled by getServicePrice from column 3 of the matching
     * rows and used both as button labels and in the summary text. They start empty and, being
     * static, keep their last loaded value across fragment instances.
     */
    public static String instant_nurse_4hours_junior = "", instant_nurse_4hours_senior = "";
    public static String instant_nurse_8hours_junior = "", instant_nurse_8hours_senior = "";
    public static String instant_nurse_24hours_junior = "", instant_nurse_24hours_senior = "";

    /**
     * Booked-mode price descriptions for the 22-day and 26-day rows at each duration and level,
     * filled the same way as the instant strings.
     */
    public static String book_nurse_22days_4hours_junior = "", book_nurse_22days_4hours_senior = "";
    public static String book_nurse_22days_8hours_junior = "", book_nurse_22days_8hours_senior = "";
    public static String book_nurse_22days_24hours_junior = "", book_nurse_22days_24hours_senior = "";
    public static String book_nurse_26days_4hours_junior = "", book_nurse_26days_4hours_senior = "";
    public static String book_nurse_26days_8hours_junior = "", book_nurse_26days_8hours_senior = "";
    public static String book_nurse_26days_24hours_junior = "", book_nurse_26days_24hours_senior = "";

    /**
     * Starts true, is recomputed by the set button and reset by clearAllValues. Both the set and
     * finish buttons pass it to skillMain.updateButtonStatus, so finish reports whatever the last
     * set press, or the last clear, left here.
     */
    public static boolean isAllSkillUnchecked = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view, labels the options for the host's mode, binds the static view fields and
     * attaches every listener. The order matters: prices are loaded before labeling, and the
     * fields are bound before skillControlAdv and the click listeners, which read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_skill4, container, false);
        etRemark = root.findViewById(R.id.etRemark);
        LinearLayout set_layout = root.findViewById(R.id.set_layout);

        // The setText calls below read the static price strings. If this query ran later, the
        // first time the screen opened the labels would be empty.
        getServicePrice();

        // Any type other than "instant" takes the booked branch. Instant mode hides the weekday
        // and weekend headings and the three weekend rows, and relabels only groups 1 to 3; groups
        // 4 to 6 keep the text from the layout.
        if (((pageSkill) getActivity()).type.equals("instant")){
            root.findViewById(R.id.tv_weekday).setVisibility(View.GONE);
            root.findViewById(R.id.tv_weekend).setVisibility(View.GONE);
            root.findViewById(R.id.ll_weekend1).setVisibility(View.GONE);
            root.findViewById(R.id.ll_weekend2).setVisibility(View.GONE);
            root.findViewById(R.id.ll_weekend3).setVisibility(View.GONE);
            ((RadioButton)root.findViewById(R.id.sub_skill4_1_basic)).setText(instant_nurse_4hours_junior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_1_exp)).setText(instant_nurse_4hours_senior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_2_basic)).setText(instant_nurse_8hours_junior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_2_exp)).setText(instant_nurse_8hours_senior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_3_basic)).setText(instant_nurse_24hours_junior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_3_exp)).setText(instant_nurse_24hours_senior);
        } else {
            ((RadioButton)root.findViewById(R.id.sub_skill4_1_basic)).setText(book_nurse_22days_4hours_junior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_1_exp)).setText(book_nurse_22days_4hours_senior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_2_basic)).setText(book_nurse_22days_8hours_junior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_2_exp)).setText(book_nurse_22days_8hours_senior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_3_basic)).setText(book_nurse_22days_24hours_junior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_3_exp)).setText(book_nurse_22days_24hours_senior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_4_basic)).setText(book_nurse_26days_4hours_junior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_4_exp)).setText(book_nurse_26days_4hours_senior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_5_basic)).setText(book_nurse_26days_8hours_junior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_5_exp)).setText(book_nurse_26days_8hours_senior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_6_basic)).setText(book_nurse_26days_24hours_junior);
            ((RadioButton)root.findViewById(R.id.sub_skill4_6_exp)).setText(book_nurse_26days_24hours_senior);
        }
        // Shown in both modes, after the labels are set.
        set_layout.setVisibility(View.VISIBLE);

        // The static fields are bound here, after the mode-specific setText calls. The listeners
        // attached below use these fields rather than fresh lookups, so this block must come
        // first.
        radioGroup1 = root.findViewById(R.id.sub_skill4_1_level);
        radioButton1b = root.findViewById(R.id.sub_skill4_1_basic);
        radioButton1e = root.findViewById(R.id.sub_skill4_1_exp);

        radioGroup2 = root.findViewById(R.id.sub_skill4_2_level);
        radioButton2b = root.findViewById(R.id.sub_skill4_2_basic);
        radioButton2e = root.findViewById(R.id.sub_skill4_2_exp);

        radioGroup3 = root.findViewById(R.id.sub_skill4_3_level);
        radioButton3b = root.findViewById(R.id.sub_skill4_3_basic);
        radioButton3e = root.findViewById(R.id.sub_skill4_3_exp);

        radioGroup4 = root.findViewById(R.id.sub_skill4_4_level);
        radioButton4b = root.findViewById(R.id.sub_skill4_4_basic);
        radioButton4e = root.findViewById(R.id.sub_skill4_4_exp);

        radioGroup5 = root.findViewById(R.id.sub_skill4_5_level);
        radioButton5b = root.findViewById(R.id.sub_skill4_5_basic);
        radioButton5e = root.findViewById(R.id.sub_skill4_5_exp);

        radioGroup6 = root.findViewById(R.id.sub_skill4_6_level);
        radioButton6b = root.findViewById(R.id.sub_skill4_6_basic);
        radioButton6e = root.findViewById(R.id.sub_skill4_6_exp);

        // Adds the touch listeners that clear the other five groups. Touch events are delivered
        // before the click, so by the time a click handler below runs, every other group is
        // already cleared and its flags are 0.
        skillControlAdv(radioGroup1, radioGroup2, radioGroup3, radioGroup4, radioGroup5, radioGroup6,
                radioButton1b, radioButton1e, radioButton2b, radioButton2e, radioButton3b,
                radioButton3e, radioButton4b, radioButton4e, radioButton5b, radioButton5e,
                radioButton6b, radioButton6e);

        // A RadioButton's own click handling can check a button but never uncheck it, so this
        // handler uses rb1b2 to add tap-again-to-deselect. It also marks the chosen button grey
        // (#bbbbbb) and resets the other buttons to white.
        radioButton1b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: on the first tap rb1b2 is 0, so the button checks itself, turns grey and
                // rb1b2 becomes 1. On a second tap rb1b2 is 1, so clearCheck empties group 1, the
                // button turns white and rb1b2 returns to 0.
                if (rb1b2 == 1) {
                    //Function for clear radio button
                    Log.i("Value", "rb1b2 Changed to 0");
                    // clearCheck runs after the framework has already re-checked this button
                    // during the click, so the group is left with nothing selected.
                    radioGroup1.clearCheck();
                    radioButton1b.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb1b2 = 0;
                } else if (rb1b2 == 0) {
                    Log.i("Value", "rb1b2 Changed to 1");
                    radioButton1b.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb1b2 = 1;
                    // Choosing 1b makes the radio group uncheck 1e. Its flag must drop to 0 as
                    // well; otherwise the next tap on 1e would take the deselect path and clear
                    // the group instead of selecting 1e.
                    rb1e2 = 0;
                    radioButton1e.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        // Mirror of the 1b handler for the experienced button of group 1. It zeroes rb1b2 when
        // selecting, for the same reason.
        radioButton1e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb1e2 == 1) {
                    //Function for clear radio button
                    Log.i("Value", "rb1e2 Changed to 0");
                    radioGroup1.clearCheck();
                    radioButton1e.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb1e2 = 0;
                } else if (rb1e2 == 0) {
                    Log.i("Value", "rb1e2 Changed to 1");
                    radioButton1e.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb1e2 = 1;
                    rb1b2 = 0;
                    radioButton1b.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        // Groups 2 to 6 repeat the group 1 toggle exactly, each with its own pair of flags and its
        // own radio group, so every button deselects on a second tap.
        radioButton2b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb2b2 == 1) {
                    //Function for clear radio button
                    radioGroup2.clearCheck();
                    radioButton2b.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb2b2 = 0;
                } else if (rb2b2 == 0) {
                    radioButton2b.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb2b2 = 1;
                    rb2e2 = 0;
                    radioButton2e.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        // Experienced button of group 2. Selecting it resets rb2b2 and whitens 2b so that the
        // flags match the group's single checked button.
        radioButton2e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb2e2 == 1) {
                    //Function for clear radio button
                    radioGroup2.clearCheck();
                    radioButton2e.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb2e2 = 0;
                } else if (rb2e2 == 0) {
                    radioButton2e.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb2e2 = 1;
                    rb2b2 = 0;
                    radioButton2b.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        // Group 3 is the 24-hour row on the 22-day side in booked mode, and the 24-hour row in
        // instant mode.
        radioButton3b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb3b2 == 1) {
                    //Function for clear radio button
                    radioGroup3.clearCheck();
                    radioButton3b.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb3b2 = 0;
                } else if (rb3b2 == 0) {
                    radioButton3b.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb3b2 = 1;
                    rb3e2 = 0;
                    radioButton3e.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        radioButton3e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb3e2 == 1) {
                    //Function for clear radio button
                    radioGroup3.clearCheck();
                    radioButton3e.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb3e2 = 0;
                } else if (rb3e2 == 0) {
                    radioButton3e.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb3e2 = 1;
                    rb3b2 = 0;
                    radioButton3b.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        // Group 4 and the groups after it are relabeled only in booked mode, where they hold the
        // 26-day prices for 4, 8 and 24 hours. Their toggle logic is otherwise the same as group
        // 1.
        radioButton4b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb4b2 == 1) {
                    radioGroup4.clearCheck();
                    radioButton4b.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb4b2 = 0;
                } else if (rb4b2 == 0) {
                    radioButton4b.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb4b2 = 1;
                    rb4e2 = 0;
                    radioButton4e.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        radioButton4e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb4e2 == 1) {
                    radioGroup4.clearCheck();
                    radioButton4e.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb4e2 = 0;
                } else if (rb4e2 == 0) {
                    radioButton4e.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb4e2 = 1;
                    rb4b2 = 0;
                    radioButton4b.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        // Group 5 toggle. In booked mode it corresponds to the 26-day, 8-hour prices.
        radioButton5b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb5b2 == 1) {
                    radioGroup5.clearCheck();
                    radioButton5b.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb5b2 = 0;
                } else if (rb5b2 == 0) {
                    radioButton5b.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb5b2 = 1;
                    rb5e2 = 0;
                    radioButton5e.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        radioButton5e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb5e2 == 1) {
                    radioGroup5.clearCheck();
                    radioButton5e.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb5e2 = 0;
                } else if (rb5e2 == 0) {
                    radioButton5e.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb5e2 = 1;
                    rb5b2 = 0;
                    radioButton5b.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        // Group 6 toggle. In booked mode it corresponds to the 26-day, 24-hour prices.
        radioButton6b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb6b2 == 1) {
                    radioGroup6.clearCheck();
                    radioButton6b.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb6b2 = 0;
                } else if (rb6b2 == 0) {
                    radioButton6b.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb6b2 = 1;
                    rb6e2 = 0;
                    radioButton6e.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        radioButton6e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb6e2 == 1) {
                    radioGroup6.clearCheck();
                    radioButton6e.setBackgroundColor(Color.parseColor("#ffffff"));
                    rb6e2 = 0;
                } else if (rb6e2 == 0) {
                    radioButton6e.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    rb6e2 = 1;
                    rb6b2 = 0;
                    radioButton6b.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        // Commits the working flags, builds the summary and remark strings on skillMain from the
        // checked buttons, updates skillMain's button state and block check for index 3, then
        // leaves the screen. The summary is built from isChecked on the views, not from the flags.
        Button set_sub_skills = root.findViewById(R.id.set_subskill);
        set_sub_skills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The working flags are only ever 0 or 1, so each committed flag ends up equal to
                // its working flag. From this point onResume will restore exactly the selection
                // shown on screen.
                if (rb1b2 == 1) {
                    Log.i("Value", "rb1b changed to 1");
                    rb1b = 1;
                } else if (rb1b2 == 0) {
                    Log.i("Value", "rb1b changed to 0");
                    rb1b = 0;
                }
                if (rb1e2 == 1) {
                    Log.i("Value", "rb1e changed to 1");
                    rb1e = 1;
                } else if (rb1e2 == 0) {
                    Log.i("Value", "rb1e changed to 0");
                    rb1e = 0;
                }
                if (rb2b2 == 1) {
                    rb2b = 1;
                } else if (rb2b2 == 0) {
                    rb2b = 0;
                }
                if (rb2e2 == 1) {
                    rb2e = 1;
                } else if (rb2e2 == 0) {
                    rb2e = 0;
                }
                if (rb3b2 == 1) {
                    rb3b = 1;
                } else if (rb3b2 == 0) {
                    rb3b = 0;
                }
                if (rb3e2 == 1) {
                    rb3e = 1;
                } else if (rb3e2 == 0) {
                    rb3e = 0;
                }
                if (rb4b2 == 1) {
                    rb4b = 1;
                } else if (rb4b2 == 0) {
                    rb4b = 0;
                }
                if (rb4e2 == 1) {
                    rb4e = 1;
                } else if (rb4e2 == 0) {
                    rb4e = 0;
                }
                if (rb5b2 == 1) {
                    rb5b = 1;
                } else if (rb5b2 == 0) {
                    rb5b = 0;
                }
                if (rb5e2 == 1) {
                    rb5e = 1;
                } else if (rb5e2 == 0) {
                    rb5e = 0;
                }
                if (rb6b2 == 1) {
                    rb6b = 1;
                } else if (rb6b2 == 0) {
                    rb6b = 0;
                }
                if (rb6e2 == 1) {
                    rb6e = 1;
                } else if (rb6e2 == 0) {
                    rb6e = 0;
                }

                // Logs each committed flag beside its working flag. After the copy above, each
                // pair should show the same value.
                Log.i("Value", "rb1b: " + String.valueOf(rb1b) + ", rb1b2: " + String.valueOf(rb1b2));
                Log.i("Value", "rb1e: " + String.valueOf(rb1e) + ", rb1e2: " + String.valueOf(rb1e2));
                Log.i("Value", "rb2b: " + String.valueOf(rb2b) + ", rb2b2: " + String.valueOf(rb2b2));
                Log.i("Value", "rb2e: " + String.valueOf(rb2e) + ", rb2e2: " + String.valueOf(rb2e2));
                Log.i("Value", "rb3b: " + String.valueOf(rb3b) + ", rb3b2: " + String.valueOf(rb3b2));
                Log.i("Value", "rb3e: " + String.valueOf(rb3e) + ", rb3e2: " + String.valueOf(rb3e2));
                Log.i("Value", "rb4b: " + String.valueOf(rb4b) + ", rb4b2: " + String.valueOf(rb4b2));
                Log.i("Value", "rb4e: " + String.valueOf(rb4e) + ", rb4e2: " + String.valueOf(rb4e2));
                Log.i("Value", "rb5b: " + String.valueOf(rb5b) + ", rb5b2: " + String.valueOf(rb5b2));
                Log.i("Value", "rb5e: " + String.valueOf(rb5e) + ", rb5e2: " + String.valueOf(rb5e2));
                Log.i("Value", "rb6b: " + String.valueOf(rb6b) + ", rb6b2: " + String.valueOf(rb6b2));
                Log.i("Value", "rb6e: " + String.valueOf(rb6e) + ", rb6e2: " + String.valueOf(rb6e2));

                // Looked up now but used only after the summary is built. checkSkillBlock is
                // called on it with no null check, so a skillMain must be registered under this
                // tag.
                skillMain main_frag = (skillMain) getFragmentManager().findFragmentByTag(skillMain.class.getName());
                //Check if all sub skills unselected
                if (!radioButton1b.isChecked() && !radioButton1e.isChecked()
                        && !radioButton2b.isChecked() && !radioButton2e.isChecked()
                        && !radioButton3b.isChecked() && !radioButton3e.isChecked()
                        && !radioButton4b.isChecked() && !radioButton4e.isChecked()
                        && !radioButton5b.isChecked() && !radioButton5e.isChecked()
                        && !radioButton6b.isChecked() && !radioButton6e.isChecked()) {
                    // With nothing checked, the summary and remark stored on skillMain are
                    // emptied, so skillMain sees no selection for this skill.
                    isAllSkillUnchecked = true;
                    skillMain.SelectedSubSkill_4_Str = "";
                    skillMain.SelectedSubSkill_4_Remark = "";
                } else {
                    isAllSkillUnchecked = false;
                }

                // In either mode the summary and remark are rewritten only when something is
                // checked. With nothing checked, they keep the empty values set just above.
                if (((pageSkill) getActivity()).type.equals("instant")) {
                    // This test is the same as !isAllSkillUnchecked. Only groups 1 to 3 are
                    // consulted when building the instant-mode text.
                    if (radioButton1b.isChecked() || radioButton1e.isChecked()
                            || radioButton2b.isChecked() || radioButton2e.isChecked()
                            || radioButton3b.isChecked() || radioButton3e.isChecked()
                            || radioButton4b.isChecked() || radioButton4e.isChecked()
                            || radioButton5b.isChecked() || radioButton5e.isChecked()
                            || radioButton6b.isChecked() || radioButton6e.isChecked()) {
                        // A non-empty remark gets a trailing newline, and an empty box stores "".
                        // This replaces any remark left from an earlier set press.
                        if (!etRemark.getText().toString().isEmpty()) {
                            skillMain.SelectedSubSkill_4_Remark = etRemark.getText().toString() + "\n";
                        } else {
                            skillMain.SelectedSubSkill_4_Remark = "";
                        }
                        // Reset before appending, so text from a previous selection does not
                        // accumulate in the static field.
                        skillMain.SelectedSubSkill_4_Str = "";
                        // The duration label comes from the checked row: row 1 gives 4 hours, row
                        // 2 gives 8 hours and row 3 gives 24 hours. The first matching row wins.
                        if (radioButton1b.isChecked() || radioButton1e.isChecked()) {
                            skillMain.SelectedSubSkill_4_Str += "半天4小時";
                        } else if (radioButton2b.isChecked() || radioButton2e.isChecked()) {
                            skillMain.SelectedSubSkill_4_Str += "一天8小時";
                        } else if (radioButton3b.isChecked() || radioButton3e.isChecked()) {
                            skillMain.SelectedSubSkill_4_Str += "24小時";
                        }
                        // The level suffix and the matching price are appended next. For example,
                        // with 2e checked the result is "一天8小時 - 資深\n" followed by
                        // instant_nurse_8hours_senior and " \n".
                        if (radioButton1b.isChecked()) {
                            skillMain.SelectedSubSkill_4_Str += " - 基本\n" + instant_nurse_4hours_junior + " \n";
                        }
                        if (radioButton2b.isChecked()) {
                            skillMain.SelectedSubSkill_4_Str += " - 基本\n" + instant_nurse_8hours_junior + " \n";
                        }
                        if (radioButton3b.isChecked()) {
                            skillMain.SelectedSubSkill_4_Str += " - 基本\n" + instant_nurse_24hours_junior + " \n";
                        } else if (radioButton1e.isChecked()) {
                            skillMain.SelectedSubSkill_4_Str += " - 資深\n" + instant_nurse_4hours_senior + " \n";
                        } else if (radioButton2e.isChecked()) {
                            skillMain.SelectedSubSkill_4_Str += " - 資深\n" + instant_nurse_8hours_senior + " \n";
                        } else if (radioButton3e.isChecked()) {
                            skillMain.SelectedSubSkill_4_Str += " - 資深\n" + instant_nurse_24hours_senior + " \n";
                        }
                    }

                } else if (!isAllSkillUnchecked) {
                    // Booked mode takes this branch only when some button is checked, so the
                    // remark is stored the same way as in the instant branch.
                    if (!etRemark.getText().toString().isEmpty()) {
                        skillMain.SelectedSubSkill_4_Remark = etRemark.getText().toString() + "\n";
                    } else {
                        skillMain.SelectedSubSkill_4_Remark = "";
                    }

                    // Cleared again before appending, because the static field keeps the previous
                    // summary.
                    skillMain.SelectedSubSkill_4_Str = "";
                    // This branch is reached only with something checked. If none of groups 1 to 3
                    // is checked, the checked button must be in groups 4 to 6, so the else case
                    // labels the 26-day plan.
                    if (radioButton1b.isChecked() || radioButton1e.isChecked()
                            || radioButton2b.isChecked() || radioButton2e.isChecked()
                            || radioButton3b.isChecked() || radioButton3e.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += "每月22天 ";
                    } else {
                        skillMain.SelectedSubSkill_4_Str += "每月26天 ";
                    }

                    // Groups are paired by duration: 1 and 4 are 4 hours, 2 and 5 are 8 hours, 3
                    // and 6 are 24 hours. A 26-day 8-hour pick (group 5) therefore shares its
                    // label with group 2.
                    if (radioButton1b.isChecked() || radioButton1e.isChecked()
                            || radioButton4b.isChecked() || radioButton4e.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += "半天4小時";
                    } else if (radioButton2b.isChecked() || radioButton2e.isChecked()
                            || radioButton5b.isChecked() || radioButton5e.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += "一天8小時";
                    } else if (radioButton3b.isChecked() || radioButton3e.isChecked()
                            || radioButton6b.isChecked() || radioButton6e.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += "24小時";
                    }

                    // One else-if chain, checking the basic buttons before the experienced ones;
                    // the first checked button supplies the level and price. Example: with 5e
                    // checked the full string is "每月26天 一天8小時 - 資深\n" followed by
                    // book_nurse_26days_8hours_senior and " \n".
                    if (radioButton1b.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += " - 基本\n" + book_nurse_22days_4hours_junior + " \n";
                    } else if (radioButton2b.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += " - 基本\n" + book_nurse_22days_8hours_junior + " \n";
                    } else if (radioButton3b.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += " - 基本\n" + book_nurse_22days_24hours_junior + " \n";
                    } else if (radioButton4b.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += " - 基本\n" + book_nurse_26days_4hours_junior + " \n";
                    } else if (radioButton5b.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += " - 基本\n" + book_nurse_26days_8hours_junior + " \n";
                    } else if (radioButton6b.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += " - 基本\n" + book_nurse_26days_24hours_junior + " \n";
                    } else if (radioButton1e.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += " - 資深\n" + book_nurse_22days_4hours_senior + " \n";
                    } else if (radioButton2e.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += " - 資深\n" + book_nurse_22days_8hours_senior + " \n";
                    } else if (radioButton3e.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += " - 資深\n" + book_nurse_22days_24hours_senior + " \n";
                    } else if (radioButton4e.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += " - 資深\n" + book_nurse_26days_4hours_senior + " \n";
                    } else if (radioButton5e.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += " - 資深\n" + book_nurse_26days_8hours_senior + " \n";
                    } else if (radioButton6e.isChecked()) {
                        skillMain.SelectedSubSkill_4_Str += " - 資深\n" + book_nurse_26days_24hours_senior + " \n";
                    }
                }

                //Update the skill button status
                skillMain.updateButtonStatus(3, isAllSkillUnchecked);
                //individual block check
                main_frag.checkSkillBlock(3);
                // Runs after skillMain has been updated, so the previous screen already reflects
                // the new state when it returns.
                getActivity().onBackPressed();
            }
        });

        // Leaves without committing. The working flags are not copied, and because onResume
        // reseeds them from the committed flags, taps made since the last set press are dropped
        // the next time the fragment resumes.
        Button finish = root.findViewById(R.id.finish);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Update the skill button status
                skillMain.updateButtonStatus(3, isAllSkillUnchecked);
                getActivity().onBackPressed();
            }
        });

        // Opens Pricing_Pent over this screen. When the user comes back, onResume runs again and
        // re-applies the committed flags, so options tapped but not yet set are reset to the last
        // committed state.
        Button Pricing = root.findViewById(R.id.btn_Pricing);
        Pricing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Pricing_Pent.class));
            }
        });

        return root;
    }


    // Touching an option in one group clears every other group
    private void skillControlAdv(final RadioGroup rg1, final RadioGroup rg2, final RadioGroup rg3,
                                 final RadioGroup rg4, final RadioGroup rg5, final RadioGroup rg6, final RadioButton rb1b,
                                 final RadioButton rb1e, final RadioButton rb2b, final RadioButton rb2e,
                                 final RadioButton rb3b, final RadioButton rb3e, final RadioButton rb4b,
                                 final RadioButton rb4e, final RadioButton rb5b, final RadioButton rb5e,
                                 final RadioButton rb6b, final RadioButton rb6e) {

        // onTouch fires for each motion event of a gesture, starting with the down event, before
        // the click is delivered. It may therefore run several times per tap; clearing and zeroing
        // are harmless to repeat. Group 1 itself is left alone so its click handler still sees the
        // correct flag.
        rb1b.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rg2.clearCheck();
                rg3.clearCheck();
                rg4.clearCheck();
                rg5.clearCheck();
                rg6.clearCheck();

                // clearCheck only changes the views. The flags of the cleared groups must also
                // drop to 0, or a later tap in one of those groups would take the deselect path.
                rb2e2 = 0;
                rb2b2 = 0;
                // Backgrounds are reset through the static fields, which refer to the same buttons
                // that were passed in as parameters.
                radioButton2b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton2e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb3e2 = 0;
                rb3b2 = 0;
                radioButton3b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton3e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb4e2 = 0;
                rb4b2 = 0;
                radioButton4b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton4e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb5e2 = 0;
                rb5b2 = 0;
                radioButton5b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton5e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb6e2 = 0;
                rb6b2 = 0;
                radioButton6b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton6e.setBackgroundColor(Color.parseColor("#ffffff"));

                // Returning false leaves the event unconsumed, so the RadioButton still handles
                // the touch and its click listener runs. Returning true would stop the button from
                // ever being checked by a tap.
                return false;
            }
        });

        // Same clearing as for 1b, since both buttons in group 1 must empty the other five groups.
        rb1e.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rg2.clearCheck();
                rg3.clearCheck();
                rg4.clearCheck();
                rg5.clearCheck();
                rg6.clearCheck();

                rb2e2 = 0;
                rb2b2 = 0;
                radioButton2b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton2e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb3e2 = 0;
                rb3b2 = 0;
                radioButton3b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton3e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb4e2 = 0;
                rb4b2 = 0;
                radioButton4b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton4e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb5e2 = 0;
                rb5b2 = 0;
                radioButton5b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton5e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb6e2 = 0;
                rb6b2 = 0;
                radioButton6b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton6e.setBackgroundColor(Color.parseColor("#ffffff"));

                return false;
            }
        });

        // Group 2 buttons clear groups 1 and 3 to 6 and zero their flags, leaving group 2's own
        // flags to its click handlers.
        rb2b.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rg1.clearCheck();
                rg3.clearCheck();
                rg4.clearCheck();
                rg5.clearCheck();
                rg6.clearCheck();

                rb1e2 = 0;
                rb1b2 = 0;
                radioButton1b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton1e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb3e2 = 0;
                rb3b2 = 0;
                radioButton3b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton3e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb4e2 = 0;
                rb4b2 = 0;
                radioButton4b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton4e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb5e2 = 0;
                rb5b2 = 0;
                radioButton5b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton5e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb6e2 = 0;
                rb6b2 = 0;
                radioButton6b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton6e.setBackgroundColor(Color.parseColor("#ffffff"));

                return false;
            }
        });

        // Identical to the 2b listener; either level in group 2 triggers the same reset.
        rb2e.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rg1.clearCheck();
                rg3.clearCheck();
                rg4.clearCheck();
                rg5.clearCheck();
                rg6.clearCheck();

                rb1e2 = 0;
                rb1b2 = 0;
                radioButton1b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton1e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb3e2 = 0;
                rb3b2 = 0;
                radioButton3b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton3e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb4e2 = 0;
                rb4b2 = 0;
                radioButton4b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton4e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb5e2 = 0;
                rb5b2 = 0;
                radioButton5b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton5e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb6e2 = 0;
                rb6b2 = 0;
                radioButton6b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton6e.setBackgroundColor(Color.parseColor("#ffffff"));

                return false;
            }
        });

        // Group 3 buttons clear every group except group 3.
        rb3b.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rg1.clearCheck();
                rg2.clearCheck();
                rg4.clearCheck();
                rg5.clearCheck();
                rg6.clearCheck();

                rb1e2 = 0;
                rb1b2 = 0;
                radioButton1b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton1e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb2e2 = 0;
                rb2b2 = 0;
                radioButton2b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton2e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb4e2 = 0;
                rb4b2 = 0;
                radioButton4b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton4e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb5e2 = 0;
                rb5b2 = 0;
                radioButton5b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton5e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb6e2 = 0;
                rb6b2 = 0;
                radioButton6b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton6e.setBackgroundColor(Color.parseColor("#ffffff"));

                return false;
            }
        });

        // Identical to the 3b listener for the experienced button of group 3.
        rb3e.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rg1.clearCheck();
                rg2.clearCheck();
                rg4.clearCheck();
                rg5.clearCheck();
                rg6.clearCheck();

                rb1e2 = 0;
                rb1b2 = 0;
                radioButton1b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton1e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb2e2 = 0;
                rb2b2 = 0;
                radioButton2b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton2e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb4e2 = 0;
                rb4b2 = 0;
                radioButton4b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton4e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb5e2 = 0;
                rb5b2 = 0;
                radioButton5b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton5e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb6e2 = 0;
                rb6b2 = 0;
                radioButton6b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton6e.setBackgroundColor(Color.parseColor("#ffffff"));

                return false;
            }
        });

        // Group 4 buttons clear every group except group 4. In booked mode, switching from a
        // 22-day row to a 26-day row goes through here.
        rb4b.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rg1.clearCheck();
                rg2.clearCheck();
                rg3.clearCheck();
                rg5.clearCheck();
                rg6.clearCheck();

                rb1e2 = 0;
                rb1b2 = 0;
                radioButton1b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton1e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb2e2 = 0;
                rb2b2 = 0;
                radioButton2b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton2e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb3e2 = 0;
                rb3b2 = 0;
                radioButton3b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton3e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb5e2 = 0;
                rb5b2 = 0;
                radioButton5b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton5e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb6e2 = 0;
                rb6b2 = 0;
                radioButton6b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton6e.setBackgroundColor(Color.parseColor("#ffffff"));

                return false;
            }
        });

        // Identical to the 4b listener for the experienced button of group 4.
        rb4e.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rg1.clearCheck();
                rg2.clearCheck();
                rg3.clearCheck();
                rg5.clearCheck();
                rg6.clearCheck();

                rb1e2 = 0;
                rb1b2 = 0;
                radioButton1b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton1e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb2e2 = 0;
                rb2b2 = 0;
                radioButton2b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton2e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb3e2 = 0;
                rb3b2 = 0;
                radioButton3b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton3e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb5e2 = 0;
                rb5b2 = 0;
                radioButton5b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton5e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb6e2 = 0;
                rb6b2 = 0;
                radioButton6b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton6e.setBackgroundColor(Color.parseColor("#ffffff"));

                return false;
            }
        });

        // Group 5 buttons clear every group except group 5.
        rb5b.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rg1.clearCheck();
                rg2.clearCheck();
                rg3.clearCheck();
                rg4.clearCheck();
                rg6.clearCheck();

                rb1e2 = 0;
                rb1b2 = 0;
                radioButton1b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton1e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb2e2 = 0;
                rb2b2 = 0;
                radioButton2b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton2e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb3e2 = 0;
                rb3b2 = 0;
                radioButton3b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton3e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb4e2 = 0;
                rb4b2 = 0;
                radioButton4b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton4e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb6e2 = 0;
                rb6b2 = 0;
                radioButton6b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton6e.setBackgroundColor(Color.parseColor("#ffffff"));

                return false;
            }
        });

        // Identical to the 5b listener for the experienced button of group 5.
        rb5e.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rg1.clearCheck();
                rg2.clearCheck();
                rg3.clearCheck();
                rg4.clearCheck();
                rg6.clearCheck();

                rb1e2 = 0;
                rb1b2 = 0;
                radioButton1b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton1e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb2e2 = 0;
                rb2b2 = 0;
                radioButton2b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton2e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb3e2 = 0;
                rb3b2 = 0;
                radioButton3b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton3e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb4e2 = 0;
                rb4b2 = 0;
                radioButton4b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton4e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb6e2 = 0;
                rb6b2 = 0;
                radioButton6b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton6e.setBackgroundColor(Color.parseColor("#ffffff"));

                return false;
            }
        });

        // Group 6 buttons clear groups 1 to 5.
        rb6b.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rg1.clearCheck();
                rg2.clearCheck();
                rg3.clearCheck();
                rg4.clearCheck();
                rg5.clearCheck();

                rb1e2 = 0;
                rb1b2 = 0;
                radioButton1b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton1e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb2e2 = 0;
                rb2b2 = 0;
                radioButton2b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton2e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb3e2 = 0;
                rb3b2 = 0;
                radioButton3b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton3e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb4e2 = 0;
                rb4b2 = 0;
                radioButton4b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton4e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb5e2 = 0;
                rb5b2 = 0;
                radioButton5b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton5e.setBackgroundColor(Color.parseColor("#ffffff"));

                return false;
            }
        });

        // Identical to the 6b listener, and the last of the twelve. Each button's listener spares
        // only its own group.
        rb6e.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rg1.clearCheck();
                rg2.clearCheck();
                rg3.clearCheck();
                rg4.clearCheck();
                rg5.clearCheck();

                rb1e2 = 0;
                rb1b2 = 0;
                radioButton1b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton1e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb2e2 = 0;
                rb2b2 = 0;
                radioButton2b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton2e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb3e2 = 0;
                rb3b2 = 0;
                radioButton3b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton3e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb4e2 = 0;
                rb4b2 = 0;
                radioButton4b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton4e.setBackgroundColor(Color.parseColor("#ffffff"));

                rb5e2 = 0;
                rb5b2 = 0;
                radioButton5b.setBackgroundColor(Color.parseColor("#ffffff"));
                radioButton5e.setBackgroundColor(Color.parseColor("#ffffff"));

                return false;
            }
        });

    }

    /**
     * Runs after onCreateView and again each time the host resumes, for example on return from
     * Pricing_Pent. It re-checks each button from its committed flag and overwrites the working
     * flag with the same value, so uncommitted taps are discarded.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Example: if rb1b is 1, 1b is re-checked and rb1b2 becomes 1, so the user's next tap on
        // 1b deselects it. Both branches write the flag, so the working flags always match the
        // restored views.
        if (rb1b == 0) {
            radioButton1b.setChecked(false);
            rb1b2 = 0;
        } else if (rb1b == 1) {
            radioButton1b.setChecked(true);
            rb1b2 = 1;
        }
        if (rb1e == 0) {
            radioButton1e.setChecked(false);
            rb1e2 = 0;
        } else if (rb1e == 1) {
            radioButton1e.setChecked(true);
            rb1e2 = 1;
        }

        // Groups 2 to 6 are restored the same way. Calling setChecked(true) on a button inside a
        // RadioGroup also unchecks the other button in that group.
        if (rb2b == 0) {
            radioButton2b.setChecked(false);
            rb2b2 = 0;
        } else if (rb2b == 1) {
            radioButton2b.setChecked(true);
            rb2b2 = 1;
        }
        if (rb2e == 0) {
            radioButton2e.setChecked(false);
            rb2e2 = 0;
        } else if (rb2e == 1) {
            radioButton2e.setChecked(true);
            rb2e2 = 1;
        }

        if (rb3b == 0) {
            radioButton3b.setChecked(false);
            rb3b2 = 0;
        } else if (rb3b == 1) {
            radioButton3b.setChecked(true);
            rb3b2 = 1;
        }
        if (rb3e == 0) {
            radioButton3e.setChecked(false);
            rb3e2 = 0;
        } else if (rb3e == 1) {
            radioButton3e.setChecked(true);
            rb3e2 = 1;
        }

        if (rb4b == 0) {
            radioButton4b.setChecked(false);
            rb4b2 = 0;
        } else if (rb4b == 1) {
            radioButton4b.setChecked(true);
            rb4b2 = 1;
        }
        if (rb4e == 0) {
            radioButton4e.setChecked(false);
            rb4e2 = 0;
        } else if (rb4e == 1) {
            radioButton4e.setChecked(true);
            rb4e2 = 1;
        }

        if (rb5b == 0) {
            radioButton5b.setChecked(false);
            rb5b2 = 0;
        } else if (rb5b == 1) {
            radioButton5b.setChecked(true);
            rb5b2 = 1;
        }
        if (rb5e == 0) {
            radioButton5e.setChecked(false);
            rb5e2 = 0;
        } else if (rb5e == 1) {
            radioButton5e.setChecked(true);
            rb5e2 = 1;
        }

        if (rb6b == 0) {
            radioButton6b.setChecked(false);
            rb6b2 = 0;
        } else if (rb6b == 1) {
            radioButton6b.setChecked(true);
            rb6b2 = 1;
        }
        if (rb6e == 0) {
            radioButton6e.setChecked(false);
            rb6e2 = 0;
        } else if (rb6e == 1) {
            radioButton6e.setChecked(true);
            rb6e2 = 1;
        }

    }

    /**
     * Unchecks all twelve buttons. It changes neither the working nor the committed flags, and it
     * needs the static fields to have been bound by onCreateView.
     */
    public static void uncheckAllService() {
        radioButton1b.setChecked(false);
        radioButton1e.setChecked(false);
        radioButton2b.setChecked(false);
        radioButton2e.setChecked(false);
        radioButton3b.setChecked(false);
        radioButton3e.setChecked(false);
        radioButton4b.setChecked(false);
        radioButton4e.setChecked(false);
        radioButton5b.setChecked(false);
        radioButton5e.setChecked(false);
        radioButton6b.setChecked(false);
        radioButton6e.setChecked(false);
    }

    /**
     * Resets only the committed flags and the all-unchecked marker. The views and working flags
     * are left as they are; the working flags pick up the zeros on the next onResume, which copies
     * the committed flags into them.
     */
    public static void clearAllValues() {
        rb1e = 0;
        rb1b = 0;
        rb2e = 0;
        rb2b = 0;
        rb3e = 0;
        rb3b = 0;
        rb4e = 0;
        rb4b = 0;
        rb5e = 0;
        rb5b = 0;
        rb6e = 0;
        rb6b = 0;
        isAllSkillUnchecked = true;
    }

    /**
     * Fills the static price strings from the local database. Each row whose column 1 matches one
     * of the known keys stores its column 3 text in the field of the same name.
     */
    public void getServicePrice() {
        LocalDatabase priceDB = new LocalDatabase(getActivity());
        priceDB.open();
        // The query goes through getSpecificItem with these three arguments; this code only relies
        // on the column layout shown in the log line below.
        Cursor cursor = priceDB.getSpecificItem("price", "skill", "nurse");

        // With zero rows, every price string keeps its previous value, which is "" the first time,
        // and the buttons are labeled with that.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // Column 0 is logged as the id, column 1 as the skill key, column 2 as the value
                // and column 3 as the description; only columns 1 and 3 are used.
                Log.w("PriceList", "row: " + i + ", id: " + cursor.getString(0) + ", skill: " + cursor.getString(1) + ", value: " + cursor.getString(2) + ", description: " + cursor.getString(3));
                // Keys that match no case are skipped. If a key appears in more than one row, the
                // later row's description overwrites the earlier one.
                switch (cursor.getString(1)) {
                    case "instant_nurse_4hours_junior":
                        instant_nurse_4hours_junior = cursor.getString(3);
                        break;
                    case "instant_nurse_8hours_junior":
                        instant_nurse_8hours_junior = cursor.getString(3);
                        break;
                    case "instant_nurse_24hours_junior":
                        instant_nurse_24hours_junior = cursor.getString(3);
                        break;
                    case "instant_nurse_4hours_senior":
                        instant_nurse_4hours_senior = cursor.getString(3);
                        break;
                    case "instant_nurse_8hours_senior":
                        instant_nurse_8hours_senior = cursor.getString(3);
                        break;
                    case "instant_nurse_24hours_senior":
                        instant_nurse_24hours_senior = cursor.getString(3);
                        break;
                    case "book_nurse_22days_4hours_junior":
                        book_nurse_22days_4hours_junior = cursor.getString(3);
                        break;
                    case "book_nurse_22days_8hours_junior":
                        book_nurse_22days_8hours_junior = cursor.getString(3);
                        break;
                    case "book_nurse_22days_24hours_junior":
                        book_nurse_22days_24hours_junior = cursor.getString(3);
                        break;
                    case "book_nurse_26days_4hours_junior":
                        book_nurse_26days_4hours_junior = cursor.getString(3);
                        break;
                    case "book_nurse_26days_8hours_junior":
                        book_nurse_26days_8hours_junior = cursor.getString(3);
                        break;
                    case "book_nurse_26days_24hours_junior":
                        book_nurse_26days_24hours_junior = cursor.getString(3);
                        break;
                    case "book_nurse_22days_4hours_senior":
                        book_nurse_22days_4hours_senior = cursor.getString(3);
                        break;
                    case "book_nurse_22days_8hours_senior":
                        book_nurse_22days_8hours_senior = cursor.getString(3);
                        break;
                    case "book_nurse_22days_24hours_senior":
                        book_nurse_22days_24hours_senior = cursor.getString(3);
                        break;
                    case "book_nurse_26days_4hours_senior":
                        book_nurse_26days_4hours_senior = cursor.getString(3);
                        break;
                    case "book_nurse_26days_8hours_senior":
                        book_nurse_26days_8hours_senior = cursor.getString(3);
                        break;
                    case "book_nurse_26days_24hours_senior":
                        book_nurse_26days_24hours_senior = cursor.getString(3);
                        break;
                }
                // The loop is bounded by getCount, starting from moveToFirst, so each row is
                // visited once.
                cursor.moveToNext();
            }
        }

        // The needed text has already been copied into the static strings, so the database is
        // closed here.
        priceDB.close();
    }
}
