/*
 * A "more" menu screen. Each of the eight tappable views in frag_more reports to this fragment's
 * onClick, which opens a matching activity, shows the app version dialog, or starts logout. Logout
 * depends on whether the session field returns an account.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.pelrivio.fastcare_user.model.UserFunction;
import hk.com.pelrivio.fastcare_user.views.more.Tutor;

public class FragMore_MaidStyle extends Fragment implements View.OnClickListener{
	F session = new F();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.frag_more, container,
				false);

		// The fragment is the listener for all eight views, so onClick must tell them apart by
		// view id; a new view needs both a line here and a case below.
		rootView.findViewById(R.id.intro).setOnClickListener(this);
		rootView.findViewById(R.id.tutor).setOnClickListener(this);
		rootView.findViewById(R.id.terms).setOnClickListener(this);
		rootView.findViewById(R.id.logout).setOnClickListener(this);
		rootView.findViewById(R.id.service).setOnClickListener(this);
		rootView.findViewById(R.id.contactus).setOnClickListener(this);
		rootView.findViewById(R.id.appversion).setOnClickListener(this);
		rootView.findViewById(R.id.payment).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {

		// An id with no case does nothing.
		switch (v.getId()) {
			case R.id.logout:
				logout();
				break;
			case R.id.contactus: {
				Intent in = new Intent(getActivity(), contact_us.class);
				startActivity(in);

				break;
			}
			case R.id.intro: {
				Intent in = new Intent(getActivity(), Introduction.class);
				startActivity(in);
				break;
			}
			case R.id.payment: {
				Intent in = new Intent(getActivity(), Payment_method.class);
				startActivity(in);
				break;
			}
			case R.id.service: {
				Intent in = new Intent(getActivity(), Services.class);
				startActivity(in);
				break;
			}
			case R.id.terms: {
				Intent in = new Intent(getActivity(), Terms.class);
				startActivity(in);
				break;
			}
			case R.id.tutor: {
				Intent in = new Intent(getActivity(), Tutor.class);
				startActivity(in);
				break;
			}
			// The version string comes from the R.string.version resource. The dialog is built and
			// shown on each tap and closes only through its button or the usual cancel actions.
			case R.id.appversion: {

				String appversion = getResources().getString(R.string.version);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("程式版本")
						.setMessage("家務快 - "+appversion)
						.setPositiveButton("確認", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			}
		}
	}


	/**
	 * Builds the same kind of dialog with a different message but does not show it; the caller
	 * must call show() on the result.
	 */
	public Dialog AppVersion() {
		String appversion = getResources().getString(R.string.version);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("程式版本")
				.setMessage("家務快 服務員專用 - "+appversion)
				.setPositiveButton("確認", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder.create();

	}

	/**
	 * With a non-null sys_getac result, the dialog that UserFunction.logout builds is shown and
	 * the fragment does nothing more. Otherwise PageLogin starts and the host activity finishes,
	 * so back does not return here.
	 */
	private void logout(){
		if(session.sys_getac(getActivity())!=null){
			new UserFunction()
					.logout(
							getActivity())
					.show();
		}else{
			Intent in = new Intent(getActivity(),PageLogin.class);
			startActivity(in);
			getActivity().finish();
		}
	}

}
