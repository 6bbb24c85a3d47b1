/*
 * Lets the user pick main services for a booking, choose a basic or senior hourly rate, and enter
 * an extra bonus and remarks, then hands the choice to PageBook2. Each main skill button asks the
 * pageSkill host to swap in that skill's page, then checkSkillBlock locks the skills that may not
 * be combined with the current choice. updateButtonStatus records a main skill as chosen or
 * dropped in skillToggle, skill_seleted and SelectedSkill. The state lives in public static
 * fields, and the Next button also reads the static flags of FragSkill1 to FragSkill6. On Next
 * those flags become six code-to-level maps plus one combined skill code, sent as JSON in the
 * intent. Hourly rates are read from the local database each time the view is created.
 */
package hk.com.pelrivio.fastcare_user.views.booking;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import hk.com.pelrivio.fastcare_user.F;
import hk.com.pelrivio.fastcare_user.PageHome;
import hk.com.pelrivio.fastcare_user.PageLogin;
import hk.com.pelrivio.fastcare_user.R;
import hk.com.pelrivio.fastcare_user.Service_Ref;
import hk.com.pelrivio.fastcare_user.model.LocalDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Skill picker: up to six main skills, the hourly price level, an extra bonus and remarks. Results
 * are kept in public static fields, so they outlive this fragment until btn_back or the next new
 * view resets them.
 */
public class skillMain extends Fragment implements View.OnClickListener {

    //radio buttons
    RadioGroup radioGroup;
    /**
     * rb_low is the basic rate and rb_high the senior rate; onClick keeps price and priceflag in
     * step with whichever of them the user clicks.
     */
    RadioButton rb_low, rb_high;
    /**
     * p_tv_salary shows the bonus entered in diaSalary and p_tv_extra the remarks entered in
     * diaExtra; clicking either text or its surrounding layout opens the matching dialog.
     */
    TextView p_tv_salary, p_tv_extra;

    String TAG = "skillMain";
    private View rootView;

    /**
     * onCreateView also places these six toggles, in this order, in ib_skill_group, so positions 0
     * to 5 line up with skillToggle, skillName and the drawable arrays.
     */
    ToggleButton ib_skill1;
    ToggleButton ib_skill2;
    ToggleButton ib_skill3;
    ToggleButton ib_skill4;
    ToggleButton ib_skill5;
    ToggleButton ib_skill6;

    /**
     * Set on Next to "1" when basic is checked or "2" when senior is checked, then stored as the
     * value for pages one, two and five; if neither button is checked it keeps the value from the
     * previous Next.
     */
    String experience;

    //for skills block list
    public static int[] skillToggle = {0,0,0,0,0,0};

    /**
     * The code at each index is what updateButtonStatus writes into skill_seleted and
     * SelectedSkill when that skill is chosen; selectedSkillsToJson matches these same literals,
     * so a code changed here must also change there.
     */
    public static String[] skillName = {
            "0001","0002","0003","0004",
            "0005","0006"
    };

    /**
     * Static so that the static updateButtonStatus can reach the buttons; it holds the buttons of
     * the most recently created view and stays null until the first onCreateView.
     */
    public static ToggleButton[] ib_skill_group;

    //final skill list for web
    public static ArrayList<String> skill_seleted = new ArrayList<String>();

    /**
     * skill_seleted above and SelectedSkill both hold a chosen skill's code at its index and null
     * elsewhere; updateButtonStatus writes by index, so each list needs six slots, and set past
     * the size throws IndexOutOfBoundsException.
     */
    public static ArrayList<String> SelectedSkill = new ArrayList<String>();
    /**
     * Sub-skill text and remark for each main skill; on Next the texts for skills one, two and
     * five have their level word swapped to match the checked rate button, and btn_back empties
     * all twelve.
     */
    public static String SelectedSubSkill_1_Str = "", SelectedSubSkill_1_Remark ="";
    public static String SelectedSubSkill_2_Str = "", SelectedSubSkill_2_Remark ="";
    public static String SelectedSubSkill_3_Str = "", SelectedSubSkill_3_Remark ="";
    public static String SelectedSubSkill_4_Str = "", SelectedSubSkill_4_Remark ="";
    public static String SelectedSubSkill_5_Str = "", SelectedSubSkill_5_Remark ="";
    public static String SelectedSubSkill_6_Str = "", SelectedSubSkill_6_Remark ="";
    /**
     * 0 means basic and 1 senior; every path here writes both fields together, and
     * changePriceStatus reads priceflag to decide whether to restore the basic look.
     */
    public static int price, priceflag;
    /**
     * Written by diaSalary: the parsed amount, or 0 when the input is empty or cannot be parsed as
     * an int.
     */
    public static int extra_bouns = 0;
    /**
     * Written by diaExtra when its dialog is confirmed.
     */
    public static String ser_remarks = "";
    public static int backToken = 0;
    /**
     * Rebuilt on every Next: each key is a sub-skill code and each value a level, "1" or "2"; maps
     * three, four and six use fixed values rather than the checked rate.
     */
    public static LinkedHashMap<String, String> MainSkillOne = new LinkedHashMap<String, String>();
    public static LinkedHashMap<String, String> MainSkillTwo = new LinkedHashMap<String, String>();
    public static LinkedHashMap<String, String> MainSkillThree = new LinkedHashMap<String, String>();
    public static LinkedHashMap<String, String> MainSkillFour = new LinkedHashMap<String, String>();
    public static LinkedHashMap<String, String> MainSkillFive = new LinkedHashMap<String, String>();
    public static LinkedHashMap<String, String> MainSkillSix = new LinkedHashMap<String, String>();
    public static ArrayList<String> all_price = new ArrayList<String>();
    /**
     * Hourly rates shown on the rate buttons; they stay 1 until getGeneralPrice finds a row, and
     * being static they keep the last values loaded.
     */
    public static int instant_junior = 1, instant_senior = 1;
    public static int book_junior = 1, book_senior = 1;

////////////////Price Lock used for disable each other////////////////////
/////////////////0: no lock    / >0 : lock price toggle//////////////////
    int priceLockCount = 0;

    //Fast Clean and FastCook Conditions
    public boolean isFastCleanSkillFourClicked = false;
    public boolean isFastCookSkillFourClicked = false;

    /**
     * Loaded from a string resource in onCreateView and shown whenever the third skill button is
     * pressed.
     */
    public String FastFixBlockMessage = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.page_skill_2, container, false);

        // Must run before the rate labels below are built, because those labels read the four
        // static rates it loads.
        getGeneralPrice();

        FastFixBlockMessage = getResources().getString(R.string.fastfix_block_message);

        ib_skill1 = (ToggleButton) rootView.findViewById(R.id.ib_skill1);
        ib_skill2 = (ToggleButton) rootView.findViewById(R.id.ib_skill2);
        ib_skill3 = (ToggleButton) rootView.findViewById(R.id.ib_skill3);
        ib_skill4 = (ToggleButton) rootView.findViewById(R.id.ib_skill4);
        ib_skill5 = (ToggleButton) rootView.findViewById(R.id.ib_skill5);
        ib_skill6 = (ToggleButton) rootView.findViewById(R.id.ib_skill6);

        ib_skill_group = new ToggleButton[]{ib_skill1, ib_skill2, ib_skill3, ib_skill4, ib_skill5, ib_skill6};

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        rb_low = (RadioButton) rootView.findViewById(R.id.low);
        rb_high = (RadioButton) rootView.findViewById(R.id.high);
        rb_low.setOnClickListener(this);
        rb_high.setOnClickListener(this);
        p_tv_salary = (TextView) rootView.findViewById(R.id.p_tv_salary);
        p_tv_extra = (TextView) rootView.findViewById(R.id.p_tv_extra);
        p_tv_salary.setOnClickListener(this);
        p_tv_extra.setOnClickListener(this);
        rootView.findViewById(R.id.lyt_salary).setOnClickListener(this);
        rootView.findViewById(R.id.lyt_extra).setOnClickListener(this);
        // Instant Checking
        if(((pageSkill) getActivity()).type.equals("instant")) {
            rb_low.setText(String.format("%s", "基本\n$" + instant_junior + "/小時"));
            rb_high.setText(String.format("%s", "資深\n$" + instant_senior + "/小時"));
        }else {
            rb_low.setText(String.format("%s", "基本\n$" + book_junior + "/小時"));
            rb_high.setText(String.format("%s", "資深\n$" + book_senior + "/小時"));
        }

        //click on item
        rootView.findViewById(R.id.btn_next).setOnClickListener(this);
        // btn_back and btn_next go to onClick, while the skill toggles below use sOnClickListener,
        // a field set when the object was built, so it is never null here.
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);

        //mainFunctions
        for (int i = 0; i < ib_skill_group.length; i++)
            ib_skill_group[i].setOnClickListener(sOnClickListener);

        // A new view shows no skill chosen, so what a page left by Back still holds is dropped, as
        // btn_back drops it.
        clearAllChoices();

        // Adding six null slots gives updateButtonStatus an index for every skill before any skill
        // page writes into the lists.
        skill_seleted.clear();
        for (int i = 0; i < 6; i++) {
            skill_seleted.add(null);
            SelectedSkill.add(null);
        }

        //service info
        Button btn_info = (Button) rootView.findViewById(R.id.btn_info);
        // Opens Service_Ref as a separate activity on top of the host.
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Service_Ref.class));
            }
        });

        return rootView;
    }

    ////////////////////////////////////////////////////////////
    ///// Main Functions for the skill buttons /////
    ///////////////////////////////////////////////////////////
    public View.OnClickListener sOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index passed to buttonControl is the button number minus one, matching
            // ib_skill_group.
            switch(v.getId())
            {
                case R.id.ib_skill1:
                    buttonControl(0);
                    break;
                case R.id.ib_skill2:
                    buttonControl(1);
                    break;
                case R.id.ib_skill3:
                    // this skill is blocked, only a message is shown
                    new F().simpleDialog(getActivity(), FastFixBlockMessage).show();
                    break;
                case R.id.ib_skill4:
                    buttonControl(3);
                    break;
                case R.id.ib_skill5:
                    buttonControl(4);
                    break;
                case R.id.ib_skill6:
                    buttonControl(5);
                    break;
            }
        }
    };

    ////////////////////////////////////////////////////////////
    ///// Private number for differentiate On & Off Button /////
    ///////////////////////////////////////////////////////////
    int[] skillToggleOff = {R.drawable.skill1_3, R.drawable.skill2_3,
            R.drawable.skill3_3, R.drawable.skill4_3,
            R.drawable.skill5_3, R.drawable.skill6_3};

    /**
     * skillToggleOff above and skillToggleOn are indexed like ib_skill_group; disableSkillToggle
     * draws the Off image for a locked skill and the On image for an available one.
     */
    int[] skillToggleOn = {R.drawable.skill_select1, R.drawable.skill_select2,
            R.drawable.skill_select3, R.drawable.skill_select4,
            R.drawable.skill_select5, R.drawable.skill_select6};


    //////////////////////////////////////////////////
    ///////////////MAIN FUNCTIONS//////////////////
    //////////////////////////////////////////////////
    public void buttonControl(int index)
    {
        ((pageSkill) getActivity()).replaceFragment(index);

        //check for skill conditions
        checkSkillBlock(index);

        for (int i = 0; i < skillToggle.length; i++) {
        }


    }


    /**
     * off false marks the skill chosen and off true drops it. The counter only moves from 0 to 1
     * or from 1 to 0, so it always stays 0 or 1; two calls in a row with off false still leave 1.
     * It needs ib_skill_group and six list slots already in place, and it does not call
     * checkSkillBlock, so locks change only through buttonControl.
     */
    public static void updateButtonStatus(int index, boolean off)
    {
        Log.i("CheckBox",String.valueOf(skillToggle[index]));
        if(off == false) {
            Log.i("Here", "F1");
            if (skillToggle[index] == 0)
                skillToggle[index]++;

            ib_skill_group[index].setChecked(true);
            skill_seleted.set(index, skillName[index]);
            SelectedSkill.set(index, skillName[index]);
        }else{
            Log.i("Here", "F2");
            if (skillToggle[index] == 1)
                skillToggle[index]--;

            ib_skill_group[index].setChecked(false);
            skill_seleted.set(index, null);
            SelectedSkill.set(index, null);
        }
    }

//////////////////////////////////////////////////
////////// CHECK FOR SKILL BLOCK /////////////
//////////////////////////////////////////////////
    public void checkSkillBlock(int index)
    {
        // Skills at indexes 0, 1 and 4 may be combined with one another, while each of 2, 3 and 5
        // excludes every other skill. The result depends on skillToggle at the moment
        // buttonControl calls this, after the page swap; for example, with only index 1 chosen,
        // case 1 locks 2, 3 and 5.
        switch(index)
        {
            case 0: case 1: case 4:
                // All three combinable toggles are tested, not just the clicked one. For example,
                // with 0 and 4 chosen and then 0 dropped, skillToggle[4] is still 1, so 2, 3 and 5
                // stay locked.
                if(skillToggle[0] == 1 || skillToggle[1] == 1 || skillToggle[4] == 1) {
                    disableSkillToggle(3, "off");
                    disableSkillToggle(2, "off");
                    disableSkillToggle(5, "off");
                }else{
                    disableSkillToggle(3, "on");
                    disableSkillToggle(2, "on");
                    disableSkillToggle(5, "on");
                }
                
                break;
            case 2:
                // A solitary skill locks all five others and switches the rate row to quote mode;
                // clearing it unlocks them all and restores the hourly labels.
                if(skillToggle[2] == 1) {
                    disableSkillToggle(0, "off");
                    disableSkillToggle(1, "off");
                    disableSkillToggle(4, "off");
                    disableSkillToggle(3, "off");
                    disableSkillToggle(5, "off");

                    //show quota

                    quotaItem("on");

                }
                else
                {
                    disableSkillToggle(0, "on");
                    disableSkillToggle(1, "on");
                    disableSkillToggle(4, "on");
                    disableSkillToggle(3, "on");
                    disableSkillToggle(5, "on");

                    //hide quota
                    quotaItem("off");

                }

                break;
            case 3:
                if(skillToggle[3] == 1) {
                    disableSkillToggle(0, "off");
                    disableSkillToggle(1, "off");
                    disableSkillToggle(2, "off");
                    disableSkillToggle(4, "off");
                    disableSkillToggle(5, "off");

                    //show quota

                    quotaItem("on");
                }
                else
                {
                    disableSkillToggle(0, "on");
                    disableSkillToggle(1, "on");
                    disableSkillToggle(2, "on");
                    disableSkillToggle(4, "on");
                    disableSkillToggle(5, "on");

                    //hide quota

                    quotaItem("off");
                }
                break;
            case 5:
                if(skillToggle[5] == 1) {
                    disableSkillToggle(0, "off");
                    disableSkillToggle(1, "off");
                    disableSkillToggle(2, "off");
                    disableSkillToggle(3, "off");
                    disableSkillToggle(4, "off");

                    //show quota

                    quotaItem("on");
                }
                else
                {
                    disableSkillToggle(0, "on");
                    disableSkillToggle(1, "on");
                    disableSkillToggle(2, "on");
                    disableSkillToggle(3, "on");
                    disableSkillToggle(4, "on");

                    //hide quota

                    quotaItem("off");

                }
                break;
        }
    }

    /**
     * Only "off" locks a skill, showing its Off image and ignoring clicks; any other value shows
     * the On image and makes it clickable again.
     */
    private void disableSkillToggle(int index, String clicked)
    {
        if(clicked.equals("off")) {
            ib_skill_group[index].setBackgroundResource(skillToggleOff[index]);
            ib_skill_group[index].setClickable(false);
        }
        else
        {
            ib_skill_group[index].setBackgroundResource(skillToggleOn[index]);
            ib_skill_group[index].setClickable(true);
        }

    }

    //Disable each other price button
    public void disablePriceToggle(boolean lock)
    {
        // priceLockCount counts active locks: each true forces senior, disables both buttons and
        // adds one, while each false subtracts one and restores basic only when the count reaches
        // zero. For example, two locks and then one unlock leave the count at 1 and senior still
        // forced; a second unlock returns to basic. Calls must therefore be paired.
        Log.w(TAG, "disable Price Toggle :" + Boolean.toString(lock));
        if(lock)
        {
            rb_high.setBackgroundResource(R.drawable.grey_round_box2);
            rb_low.setBackgroundColor(Color.parseColor("#ffffff"));
            price = 1;
            priceflag = price;
            rb_high.setChecked(true);
            rb_low.setChecked(false);
            rb_high.setEnabled(false);
            rb_low.setEnabled(false);
            priceLockCount++;

        }
        else{
            // The decrement comes before the test, so only the unlock that releases the last lock
            // resets the buttons.
            priceLockCount--;
            if(priceLockCount == 0)
            {
                rb_low.setBackgroundResource(R.drawable.grey_round_box2);
                rb_high.setBackgroundColor(Color.parseColor("#ffffff"));
                price = 0;
                priceflag = price;
                rb_low.setChecked(true);
                rb_high.setChecked(false);
                rb_high.setEnabled(true);
                rb_low.setEnabled(true);
                radioGroup.setOnClickListener(null);
            }
        }
    }

    //Force the senior price while a senior-only service is selected
    public void changePriceStatus()
    {

        // Forces senior while FragSkill1.tb4 or FragSkill2.tb5 is non-zero. Unlike
        // disablePriceToggle, it does not disable the buttons. Otherwise a level lowered to basic
        // when those were dropped is shown on the buttons.
        if (FragSkill1.tb4 != 0 || FragSkill2.tb5 != 0) {
            //disable Low interaction
            rb_high.setBackgroundResource(R.drawable.grey_round_box2);
            rb_low.setBackgroundColor(Color.parseColor("#ffffff"));
            price = 1;
            priceflag = price;
            rb_high.setChecked(true);
            rb_low.setChecked(false);

        }
        else{
            rb_high.setEnabled(true);
            rb_low.setEnabled(true);
            // A senior priceflag leaves senior as it is; only a basic priceflag re-checks the
            // basic button and its highlight.
            if (priceflag == 0) {
                rb_low.setBackgroundResource(R.drawable.grey_round_box2);
                rb_high.setBackgroundColor(Color.parseColor("#ffffff"));
                rb_low.setChecked(true);
            }
        }

    }

    //quotation item instead of hourly prices
    private void quotaItem(String select)
    {
        // "on" hides the basic button and relabels senior as a quote item; any other value shows
        // basic again and rebuilds only the senior label, since the basic label is never changed
        // here.
        if(select.equals("on"))
        {
            rb_low.setVisibility(View.GONE);
            rb_high.setText("報價項目");
        }else{
            rb_low.setVisibility(View.VISIBLE);
            if(((pageSkill) getActivity()).type.equals("instant")) {
                rb_high.setText("資深\n$" + instant_senior + "/小時");
            }else{
                rb_high.setText("資深\n$" + book_senior + "/小時");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Senior may always be picked, and the click only moves the highlight and the price
            // fields.
            case R.id.high:
                rb_high.setBackgroundResource(R.drawable.grey_round_box2);
                rb_low.setBackgroundColor(Color.parseColor("#ffffff"));
                price = 1;
                priceflag = price;
                break;
            case R.id.low:
                rb_low.setBackgroundResource(R.drawable.grey_round_box2);
                rb_high.setBackgroundColor(Color.parseColor("#ffffff"));
                price = 0;
                priceflag = price;

                /////////////////
                ////senior-only services keep the senior price
                /////////////////
                if (FragSkill1.tb4 == 1 || FragSkill2.tb5 == 1) {
                    // Choosing basic is undone while FragSkill1.tb4 or FragSkill2.tb5 is 1: price
                    // returns to 1 and senior is re-checked and highlighted.
                    price = 1;
                    priceflag = price;
                    rb_high.setChecked(true);
                    rb_low.setChecked(false);
                    rb_high.setBackgroundResource(R.drawable.grey_round_box2);
                    rb_low.setBackgroundColor(Color.parseColor("#ffffff"));
                    // The message names both services when both flags are set, otherwise the one
                    // that is set.
                    if(FragSkill1.tb4 == 1 && FragSkill2.tb5 == 1)
                    {
                        new F().simpleDialog(getActivity(), "已選服務需要由資深服務員提供\n\n大掃除\n上門教煮").show();
                    }
                    else if(FragSkill1.tb4 == 1)
                    {
                        new F().simpleDialog(getActivity(), "已選服務需要由資深服務員提供\n\n大掃除").show();
                    }
                    else if(FragSkill2.tb5 == 1)
                    {
                        new F().simpleDialog(getActivity(), "已選服務需要由資深服務員提供\n\n上門教煮").show();
                    }
                }
                break;
            // The text and its layout open the same dialog, and each click builds a new dialog
            // instance.
            case R.id.p_tv_salary:
                diaSalary().show();
                break;
            case R.id.p_tv_extra:
                diaExtra().show();
                break;
            case R.id.lyt_salary:
                diaSalary().show();
                break;
            case R.id.lyt_extra:
                diaExtra().show();
                break;
            // Clears the page flags and this picker's toggles and price, then the sub-skill texts,
            // bonus and remarks, and PageBook2's day mode and insurance flag, before leaving.
            case R.id.btn_back:
                //clear all skills
                clearAllChoices();

                // This leaves SelectedSkill empty; onCreateView adds the six slots back before
                // updateButtonStatus can use it again.
                SelectedSkill.clear();
                SelectedSubSkill_1_Str = "";
                SelectedSubSkill_1_Remark = "";
                SelectedSubSkill_2_Str = "";
                SelectedSubSkill_2_Remark = "";
                SelectedSubSkill_3_Str = "";
                SelectedSubSkill_3_Remark = "";
                SelectedSubSkill_4_Str = "";
                SelectedSubSkill_4_Remark = "";
                SelectedSubSkill_5_Str = "";
                SelectedSubSkill_5_Remark = "";
                SelectedSubSkill_6_Str = "";
                SelectedSubSkill_6_Remark = "";

                extra_bouns = 0;
                ser_remarks = "";
                PageBook2.DayMode = "(不固定)";
                PageBook2.insur_pressed = 0;

                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing PageHome in
                // the task, so the user returns to it rather than stacking a new one.
                Intent i = new Intent(getActivity(), PageHome.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case R.id.btn_next:
                // Becomes true at the first nonzero toggle, so at least one main skill is
                // required.
                boolean skill_ok = false;
                for (int k : skillToggle) {
                    if (k > 0) {
                        skill_ok = true;
                        break;
                    } else
                        Log.w(TAG, "loop");
                }

                // Clearing first means a sub-skill dropped since the last Next does not stay in
                // its map.
                if (!MainSkillOne.isEmpty()) {
                    MainSkillOne.clear();
                }

                if (!MainSkillTwo.isEmpty()) {
                    MainSkillTwo.clear();
                }

                if (!MainSkillThree.isEmpty()) {
                    MainSkillThree.clear();
                }

                if (!MainSkillFour.isEmpty()) {
                    MainSkillFour.clear();
                }

                if (!MainSkillFive.isEmpty()) {
                    MainSkillFive.clear();
                }

                if (!MainSkillSix.isEmpty()) {
                    MainSkillSix.clear();
                }

                // The level comes from the checked button, not from price. The level word is
                // swapped only in texts one, two and five, the pages whose map values below use
                // experience.
                if (rb_low.isChecked()) {
                    experience = "1";

                    if(!SelectedSubSkill_1_Str.isEmpty())
                        SelectedSubSkill_1_Str = SelectedSubSkill_1_Str.replace("資深", "基本");

                    if(!SelectedSubSkill_2_Str.isEmpty())
                        SelectedSubSkill_2_Str = SelectedSubSkill_2_Str.replace("資深", "基本");

                    if(!SelectedSubSkill_5_Str.isEmpty())
                        SelectedSubSkill_5_Str = SelectedSubSkill_5_Str.replace("資深", "基本");

                }

                else if (rb_high.isChecked()) {
                    experience = "2";

                    if(!SelectedSubSkill_1_Str.isEmpty())
                        SelectedSubSkill_1_Str = SelectedSubSkill_1_Str.replace("基本", "資深");

                    if(!SelectedSubSkill_2_Str.isEmpty())
                        SelectedSubSkill_2_Str = SelectedSubSkill_2_Str.replace("基本", "資深");

                    if(!SelectedSubSkill_5_Str.isEmpty())
                        SelectedSubSkill_5_Str = SelectedSubSkill_5_Str.replace("基本", "資深");

                }


                // For example, FragSkill1.tb1 and tb4 at 1 with senior checked give 101 and 104,
                // each with value "2".
                if(FragSkill1.tb1 == 1)
                    MainSkillOne.put("101", experience);
                if(FragSkill1.tb2 == 1)
                    MainSkillOne.put("102", experience);
                if(FragSkill1.tb3 == 1)
                    MainSkillOne.put("103", experience);
                if(FragSkill1.tb4 == 1)
                    MainSkillOne.put("104", experience);

                // tb4 is stored under 203 and tb5 under 204, and tb3 is not read.
                if(FragSkill2.tb1 == 1)
                    MainSkillTwo.put("201", experience);
                if(FragSkill2.tb2 == 1)
                    MainSkillTwo.put("202", experience);
                if(FragSkill2.tb4 == 1)
                    MainSkillTwo.put("203", experience);
                if(FragSkill2.tb5 == 1)
                    MainSkillTwo.put("204", experience);

                // Page three's entries always carry "1", whatever rate is checked.
                if(FragSkill3.tb1 == 1)
                    MainSkillThree.put("301", "1");
                if(FragSkill3.tb2 == 1)
                    MainSkillThree.put("302", "1");
                if(FragSkill3.tb3 == 1)
                    MainSkillThree.put("303", "1");
                if(FragSkill3.tb4 == 1)
                    MainSkillThree.put("304", "1");
                if(FragSkill3.tb5 == 1)
                    MainSkillThree.put("305", "1");
                if(FragSkill3.tb6 == 1)
                    MainSkillThree.put("306", "1");
                if(FragSkill3.tb7 == 1)
                    MainSkillThree.put("307", "1");

                // One else-if chain, so at most one 40x entry is stored: the first flag found in
                // the order 1b, 1e, 2b through 6e. A "b" flag stores "1" and an "e" flag "2"; for
                // example, rb2e and rb3b both at 1 give only 402 with "2".
                if(FragSkill4.rb1b == 1)
                    MainSkillFour.put("401", "1");
                else if(FragSkill4.rb1e == 1)
                    MainSkillFour.put("401", "2");

                else if(FragSkill4.rb2b == 1)
                    MainSkillFour.put("402", "1");
                else if(FragSkill4.rb2e == 1)
                    MainSkillFour.put("402", "2");

                else if(FragSkill4.rb3b == 1)
                    MainSkillFour.put("403", "1");
                else if(FragSkill4.rb3e == 1)
                    MainSkillFour.put("403", "2");

                else if(FragSkill4.rb4b == 1)
                    MainSkillFour.put("404", "1");
                else if(FragSkill4.rb4e == 1)
                    MainSkillFour.put("404", "2");

                else if(FragSkill4.rb5b == 1)
                    MainSkillFour.put("405", "1");
                else if(FragSkill4.rb5e == 1)
                    MainSkillFour.put("405", "2");

                else if(FragSkill4.rb6b == 1)
                    MainSkillFour.put("406", "1");
                else if(FragSkill4.rb6e == 1)
                    MainSkillFour.put("406", "2");

                if(FragSkill5.tb1 == 1)
                    MainSkillFive.put("501", experience);
                if(FragSkill5.tb2 == 1)
                    MainSkillFive.put("502", experience);
                if(FragSkill5.tb3 == 1)
                    MainSkillFive.put("503", experience);

                // Each of the six pairs is independent: the odd flag stores "1", otherwise the
                // even flag stores "2", and if neither is set the code is left out.
                if(FragSkill6.rb1 == 1)
                    MainSkillSix.put("601", "1");
                else if(FragSkill6.rb2 == 1)
                    MainSkillSix.put("601", "2");

                if(FragSkill6.rb3 == 1)
                    MainSkillSix.put("602", "1");
                else if(FragSkill6.rb4 == 1)
                    MainSkillSix.put("602", "2");

                if(FragSkill6.rb5 == 1)
                    MainSkillSix.put("603", "1");
                else if(FragSkill6.rb6 == 1)
                    MainSkillSix.put("603", "2");

                if(FragSkill6.rb7 == 1)
                    MainSkillSix.put("604", "1");
                else if(FragSkill6.rb8 == 1)
                    MainSkillSix.put("604", "2");

                if(FragSkill6.rb9 == 1)
                    MainSkillSix.put("605", "1");
                else if(FragSkill6.rb10 == 1)
                    MainSkillSix.put("605", "2");

                if(FragSkill6.rb11 == 1)
                    MainSkillSix.put("606", "1");
                else if(FragSkill6.rb12 == 1)
                    MainSkillSix.put("606", "2");

                // The maps are built before this test, so they are filled even when the user is
                // sent to PageLogin. Login is checked before the skill count, so a logged-out user
                // gets the login message even with no skill chosen.
                if (checkLogin()) {
                    if (skill_ok) {
                        Intent intent = new Intent(getActivity(), PageBook2.class);
                        intent.putExtra("type", ((pageSkill) getActivity()).type);

                        //3 service condition
                        if(skillToggle[0] + skillToggle[1] + skillToggle[4] == 3) {
                            intent.putExtra("special_1", "3service");
                        }

                        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing PageBook2 in the task
                        // forward instead of creating another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // The requiredskill extra has to be added before startActivity sends the
                        // intent.
                        selectedSkillsToJson(intent);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "請選擇最少一項服務", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "請先登入", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), PageLogin.class));
                }
                break;
        }
    }

    /**
     * The user counts as logged in when F.sys_getac returns a non-null value for the host
     * activity.
     */
    private boolean checkLogin() {
        if (new F().sys_getac(getActivity()) != null)
            return true;
        else
            return false;
    }

    /**
     * Builds one object per non-null slot, in index order; for example, slots 0 and 4 give
     * [{"skill":"0001"},{"skill":"0005"}] under requiredskill.
     */
    public void selectedSkillsToJson_Org(Intent intent) {
        JSONArray ary = new JSONArray();
        for (int i = 0; i < skill_seleted.size(); i++) {
            if (skill_seleted.get(i) != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("skill", skill_seleted.get(i));
                    ary.put(jsonObject);
                } catch (Exception e) {
                    Log.w("JSON ERROR", e.toString());
                }
            }

        }
        intent.putExtra("requiredskill", ary.toString());
    }

    /**
     * Reduces the chosen skills to a single code and stores it under requiredskill as a
     * one-element JSON array.
     */
    public void selectedSkillsToJson(Intent intent) {

        JSONArray ary = new JSONArray();
        int skill1 = 0, skill2 = 0, skill3 = 0, skill4 = 0, skill5 = 0, skill6 = 0;

        // Flags are set by matching the code literal, not by slot position, so the order of the
        // list does not matter.
        for (int i = 0; i < skill_seleted.size(); i++) {
            if (skill_seleted.get(i) != null) {
                if (skill_seleted.get(i).equals("0001")) {
                    skill1 = 1;
                }
                if (skill_seleted.get(i).equals("0002")) {
                    skill2 = 1;
                }
                if (skill_seleted.get(i).equals("0003")) {
                    skill3 = 1;
                }
                if (skill_seleted.get(i).equals("0004")) {
                    skill4 = 1;
                }
                if (skill_seleted.get(i).equals("0005")) {
                    skill5 = 1;
                }
                if (skill_seleted.get(i).equals("0006")) {
                    skill6 = 1;
                }
            }

        }

        String webformat = "";

        // combinations of skills 1, 2 and 5 get their own codes
        if (skill1 != 0 && skill2 != 0 && skill5 != 0) {
            // The triple is tested before the pairs so that a pair test cannot catch it; for
            // example, skills 1, 2 and 5 give 0007, not 0008.
            webformat = "0007";
        } else if (skill1 != 0 && skill2 != 0) {
            webformat = "0008";
        } else if (skill1 != 0 && skill5 != 0) {
            webformat = "0009";
        } else if (skill2 != 0 && skill5 != 0) {
            webformat = "0010";
        } else {
            //otherwise
            if (skill1 != 0)
                webformat = "0001";
            // Every if here runs, so the highest-numbered chosen skill wins; for example, skills 1
            // and 4 together, which checkSkillBlock normally keeps apart, give 0004.
            if (skill2 != 0)
                webformat = "0002";
            if (skill3 != 0)
                webformat = "0003";
            if (skill4 != 0)
                webformat = "0004";
            if (skill5 != 0)
                webformat = "0005";
            if (skill6 != 0)
                webformat = "0006";
        }

        // Exactly one object is put, so the array always holds one entry.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("skill", webformat);
            ary.put(jsonObject);
        } catch (Exception e) {
            Log.w("JSON ERROR", e.toString());
        }

        intent.putExtra("requiredskill", ary.toString());

    }

    /**
     * Returns the dialog without showing it, and callers call show(). The input starts with the
     * current remarks; confirm copies the text to p_tv_extra and ser_remarks, while cancel leaves
     * both unchanged.
     */
    public Dialog diaExtra() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(5, 0, 5, 0);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setLayoutParams(lp);
        input.setText(p_tv_extra.getText());
        alert.setTitle("額外要求").setMessage("請輸額外要求內容").setView(input)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        p_tv_extra.setText(input.getText().toString());
                        ser_remarks = input.getText().toString();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = alert.create();
        return dialog;
    }

    /**
     * Returns the dialog unshown, with an empty numeric input. Confirm with no text shows the
     * "none" label and sets 0. Otherwise the label shows the digits, and a failed parse also sets
     * 0: for example, "9999999999" exceeds the int range, so the label shows it while extra_bouns
     * is 0.
     */
    public Dialog diaSalary() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(5, 0, 5, 0);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setLayoutParams(lp);
        alert.setTitle("額外賞金/船車津貼").setMessage("請輸入金額").setView(input)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (input.getText().toString().length() == 0) {
                            p_tv_salary.setText("沒有  ");
                            extra_bouns = 0;
                        } else {
                            p_tv_salary.setText("港幣 $" + input.getText().toString());
                            try {
                                extra_bouns = Integer.parseInt(input.getText().toString());
                            } catch (Exception e) {
                                extra_bouns = 0;
                            }
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = alert.create();
        return dialog;
    }

    /** Resets the toggles of every skill page, and this picker's toggles and price level. */
    public static void clearAllChoices() {
        // Clears every skill page's flags first, then this picker's own counters.
        FragSkill1.clearAllValues();
        FragSkill2.clearAllValues();
        FragSkill3.clearAllValues();
        FragSkill4.clearAllValues();
        FragSkill5.clearAllValues();
        FragSkill6.clearAllValues();
        clearAllValues();
    }

    /**
     * Resets only the static data; button checks, images and the selection lists are left as they
     * are.
     */
    public static void clearAllValues()
    {
        for (int i = 0; i < skillToggle.length; i++)
        {
            skillToggle[i] = 0;
        }
        price = 0;
        priceflag = 0;
    }

    /**
     * For each of the four rate keys it reads column 2 of the first returned row as an int; when
     * no row is found, the current value, 1 by default, is kept. The database is opened and closed
     * within this call.
     */
    public void getGeneralPrice() {
        LocalDatabase localDatabase = new LocalDatabase(getActivity());
        localDatabase.open();
        Cursor cursor = localDatabase.getSpecificItem("price", "skill", "instant_junior");
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            instant_junior = cursor.getInt(2);
        }

        cursor = localDatabase.getSpecificItem("price", "skill", "instant_senior");
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            instant_senior = cursor.getInt(2);
        }

        cursor = localDatabase.getSpecificItem("price", "skill", "book_junior");
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            book_junior = cursor.getInt(2);
        }

        cursor = localDatabase.getSpecificItem("price", "skill", "book_senior");
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            book_senior = cursor.getInt(2);
        }
        localDatabase.close();
    }

    /**
     * Only logs the first four columns of each returned row, one log line per row; no field is
     * changed.
     */
    public void getAllPrice() {
        LocalDatabase localDatabase = new LocalDatabase(getActivity());
        localDatabase.open();
        Cursor cursor = localDatabase.getSpecificItem("price", "skill", "");
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            for(int i=0; i<cursor.getCount(); i++) {
                Log.w("PriceList", "row: " + i + ", id: " + cursor.getString(0) + ", skill: " + cursor.getString(1) + ", value: " + cursor.getString(2) + ", description: " + cursor.getString(3));
                cursor.moveToNext();
            }
        }
        localDatabase.close();
    }
}
