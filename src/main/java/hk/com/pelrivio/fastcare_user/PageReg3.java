/*
 * Third registration page with navigation only: Back opens PageReg2 again with the same data
 * extra, and a long press on Next jumps to PageHome.
 */
package hk.com.pelrivio.fastcare_user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class PageReg3 extends AppCompatActivity {

    Button back;
    Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_reg3);

        //Back Button
        back = (Button) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This leaves this page on the back stack.
                Intent intent = new Intent(PageReg3.this,PageReg2.class);
                // The data map is passed on because PageReg2 reads "data" and needs its id.
                intent.putExtra("data", getIntent().getSerializableExtra("data"));
                startActivity(intent);
            }
        });



        //Next Button
        next = (Button) findViewById(R.id.btn_next);
        //Skip Page
        next.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(PageReg3.this,"skip reg3",Toast.LENGTH_SHORT).show();
                // Opens PageHome without the data map and without finishing this page.
                Intent intent = new Intent(PageReg3.this, PageHome.class);
                startActivity(intent);
                return false;
            }
        });
    }
}
