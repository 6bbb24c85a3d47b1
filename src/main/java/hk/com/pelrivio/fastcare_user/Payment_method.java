/*
 * Shows a static payment-instructions screen. onCreate inflates the layout and sets a fixed
 * Chinese text describing how each service group is paid and by which methods. Both the exit icon
 * and the back button end the activity with finish(), so the screen keeps no state and returns
 * nothing.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Payment_method extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_method);
		ImageView iv_exit = (ImageView) findViewById(R.id.iv_exit);
		iv_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		// The text is built in code rather than read from a resource, so changing payment terms
		// means editing this literal; the doubled \n give blank lines between sections.
		tv_content.setText("快潔、快煮、健康關顧：\n\n所有以時薪計算的服務，請客戶直接將薪金以現金在每次完成服務後支付予服務員。\n" +
				"\n" +
				"所有以日薪及月薪計算的服務（例如陪月、家務助理），將按客戶及服務員雙方簽訂的合約條款支付服務費，而客戶給予安心服務的行政費，則於確定服務日或簽定合約日或之前支付。\n" +
				"\n" +
				"\n" +
				"快修妥：\n" +
				"\n" +
				"如需要收取上門檢查費的項目， " +
				"請於師傅上門前支付予安心服務。各項維修服務的費用請直接支付現金與維修/工程師傅。詳情參閱快修妥收費內容。\n" +
				"\n" +
				"\n" +
				"快婚：\n" +
				"\n" +
				"客戶須繳交相等於訂單總額50%之訂金予安心服務，預約配需在服務確實後起計三天內支付，即刻配則需於預約服務後即日繳交，否則視為取消訂單論。餘款50%請於服務日直接支付現金予化妝師，新娘化妝則須於婚期前ㄧ星期支付予安心服務。詳情參閱快婚收費內容。\n" +
				"\n" +
				"\n" +
				"\n" +
				"支付方法如下：\n" +
				"\n" +
				"- 銀行入數：\n" +
				"香港中國銀行\n" +
				"\n" +
				"- 戶口名稱：\n" +
				"安心服務有限公司\n" +
				"\n" +
				"- 户口號碼：\n" +
				"000-000-0-000000-0\n" +
				"（請將入數紙電郵至\n" +
				"payments@helpco.example 或\n" +
				"WhatsApp 至 50000000）\n" +
				"\n" +
				"- 劃線支票：\n" +
				"抬頭請寫\"安心服務有限公司\"，並郵寄至九龍示例街1號示例大廈1樓\n" +
				"\n" +
				"- 親臨公司：\n" +
				"九龍示例街1號示例大廈1樓");

	}
	@Override
	public void onBackPressed() {
		finish();
	}
}
