/*
 * Shows a service-picking screen where three image buttons act as on/off toggles, each backed by
 * an int flag that is 0 or 1. Switching one on gives it its selected drawable and points the
 * shared preview image and caption at that service; switching it off only restores the button's
 * drawable. A spinner lists the entries of the time array resource. The extra button opens a text
 * dialog, and the confirmed text is written back as the button's label, so that label holds the
 * current extra request.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class PageInfo extends AppCompatActivity {
    ImageButton ib_skill1, ib_skill2, ib_skill3, ib_skill4, ib_skill5, ib_skill6;
    ImageView iv_skill;
    TextView tv_skill;
    Spinner sp_time;
    Button bt_extra;

    /**
     * Each flag is 0 when off and 1 when on; the listeners only add 1 from 0 or subtract 1 from 1,
     * so the value never leaves that range.
     */
    int skill1=0,skill2=0,skill3=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_skill1);

        iv_skill = (ImageView) findViewById(R.id.book_case1);
        tv_skill = (TextView) findViewById(R.id.textView8);

        ib_skill1 = (ImageButton) findViewById(R.id.ib_skill1);
        ib_skill1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only turning a service on updates iv_skill and tv_skill; the else branch leaves
                // them showing whichever service was last turned on, even if it is now off. For
                // example, turning skill1 on, then skill2 on, then skill2 off still shows skill2's
                // image and caption.
                if(skill1==0){
                    ib_skill1.setBackgroundResource(R.drawable.skill1_2);
                    iv_skill.setBackgroundResource(R.drawable.skill1);
                    tv_skill.setText("基本清潔");
                    skill1++;
                }else{
                    ib_skill1.setBackgroundResource(R.drawable.skill_select1);
                    skill1--;
                }

            }
        });
        ib_skill2 = (ImageButton) findViewById(R.id.ib_skill2);
        ib_skill2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as skill1, using the skill2 drawables and caption; skill3 below
                // follows the same pattern.
                if(skill2==0){
                    ib_skill2.setBackgroundResource(R.drawable.skill2_2);
                    iv_skill.setBackgroundResource(R.drawable.skill2);
                    tv_skill.setText("深層清潔");
                    skill2++;
                }else{
                    ib_skill2.setBackgroundResource(R.drawable.skill_select2);
                    skill2--;
                }
            }
        });
        ib_skill3 = (ImageButton) findViewById(R.id.ib_skill3);
        ib_skill3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(skill3==0) {
                    ib_skill3.setBackgroundResource(R.drawable.skill3_2);
                    iv_skill.setBackgroundResource(R.drawable.skill3);
                    tv_skill.setText("冷氣清潔");
                    skill3++;
                }else{
                    ib_skill3.setBackgroundResource(R.drawable.skill_select3);
                    skill3--;
                }
            }
        });
        ib_skill4 = (ImageButton) findViewById(R.id.ib_skill4);
        ib_skill5 = (ImageButton) findViewById(R.id.ib_skill5);
        sp_time = (Spinner) findViewById(R.id.sp_time);
        bt_extra = (Button) findViewById(R.id.bt_extra);

        // Each entry of R.array.time shows as plain text, both in the closed spinner and in its
        // drop-down list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.time, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        sp_time.setAdapter(adapter);

        bt_extra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label is passed in, so the dialog opens on the last
                // confirmed extra request and the user edits that text rather than starting blank.
                dia_extra(bt_extra.getText().toString()).show();
            }
        });
    }
    /**
     * Builds the dialog but does not show it, so the caller must call show(). Each call makes a
     * fresh EditText prefilled with teks, so cancelling drops whatever was typed and the button
     * label stays unchanged.
     */
    public Dialog dia_extra(String teks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        // LayoutParams margins take raw pixels, not density-independent units.
        lp.setMargins(5, 0, 5, 0);
        input.setLayoutParams(lp);
        input.setText(teks);

        builder.setTitle("額外要求")
                .setMessage("請輸額外要求內容")
                .setView(input)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmed text replaces the button label, which is the only place in
                        // this class where the extra request is kept.
                        bt_extra.setText(input.getText().toString());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
}
