/*
 * Welcome screen: greets the user with the first value returned by sys_getac, shows the user
 * number passed in the "sid" extra, and its button opens PageMain.
 */
package hk.com.pelrivio.fastcare_user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PageWelcome extends AppCompatActivity {


    TextView tv_name;
    String TAG = "PageWelcome";
    TextView tv_mid;
    F helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_welcome);
        helper = new F();
        // Index 0 of the stored account array is the text shown in the greeting.
        String qq = helper.sys_getac(this)[0];
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(qq + " , 歡迎您的加入！");

        tv_mid = (TextView) findViewById(R.id.tv_mid);
        // A missing sid extra is null and is shown as "null".
        String mid = getIntent().getStringExtra("sid");
        tv_mid.setText("你的用戶編號是︰" + mid);

        Button next_page =(Button) findViewById(R.id.next_page);
        next_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toPageHome();
            }
        });
    }

    public void toPageHome(){

        Intent intent = new Intent(this, PageMain.class);
        startActivity(intent);
        // finish drops this page from the back stack, so Back from PageMain does not return here.
        finish();
    }
}
