package hk.com.pelrivio.fastcare_user;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment that lists orders and their helpers as groups in an ExpandableListView. Each row has
 * cancel, complete, extra bonus and detail actions.
 */
public class FragTabRec1_live extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {
	View v;

	ExpandableListView lv_today, lv_confirm;
	RelativeLayout rr_sum;
	private SimpleExpandableListAdapter adapter;
	/**
	 * Group rows for the adapter, one map per order.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Child rows for the adapter, one list for each group in list.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> elist = new ArrayList<ArrayList<HashMap<String, String>>>();
	TextView tv_header_no;
	Button btn_back;
	F f = new F();
	// every maid info ArrayList
	ArrayList<String> s_address = new ArrayList<String>();
	ArrayList<String> s_address2 = new ArrayList<String>();
	ArrayList<String> s_time = new ArrayList<String>();
	ArrayList<String> s_wages = new ArrayList<String>();
	ArrayList<String> s_bonus = new ArrayList<String>();
	ArrayList<String> s_orderuser = new ArrayList<String>();
	ArrayList<String> s_serviceid = new ArrayList<String>();
	ArrayList<String> s_status = new ArrayList<String>();
	ArrayList<String> s_skillcode = new ArrayList<String>();
	ArrayList<String> s_score = new ArrayList<String>();
	ArrayList<Bitmap> s_maidicon = new ArrayList<Bitmap>();
	ArrayList<String> s_skillcode1 = new ArrayList<String>();
	ArrayList<String> s_skillcode2 = new ArrayList<String>();
	ArrayList<String> s_skillcode3 = new ArrayList<String>();
	ArrayList<String> s_skillcode4 = new ArrayList<String>();
	ArrayList<String> s_skillcode5 = new ArrayList<String>();
	ArrayList<String> s_skillcode6 = new ArrayList<String>();
	ArrayList<String> s_sid = new ArrayList<String>();
	ArrayList<String> s_matching_points = new ArrayList<String>();
	ArrayList<String> s_address_display = new ArrayList<String>();
	ArrayList<String> s_serv_type = new ArrayList<String>();

	TextView confirm;
	ScrollView sv_order;
	LinearLayout no_order;
	/**
	 * Number of orders, taken from s_address each time the list is rebuilt.
	 */
	int order_n;

	/**
	 * Rebuilds the order list from the s_ lists. It shows time in the header and uses skill_set to
	 * pick which header skill panels are visible. timeDisplay is passed on to the cancel and
	 * complete actions of each row. The fragment view v, tv_header_no and btn_back must already be
	 * set before this is called.
	 */
	public void listview_function(String time, String skill_set, String extra, final String timeDisplay) {

		rr_sum = (RelativeLayout) v.findViewById(R.id.rr_sum);
		rr_sum.setVisibility(View.VISIBLE);

		tv_header_no.setText(time);
		tv_header_no.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);

		lv_confirm = (ExpandableListView) v.findViewById(R.id.lv_confirm);
		lv_today = (ExpandableListView) v.findViewById(R.id.lv_today);

		order_n = s_address.size();

		sv_order = (ScrollView) v.findViewById(R.id.Scroll);

		LinearLayout ll_skillset1 = (LinearLayout) v
				.findViewById(R.id.ll_skillset1);
		LinearLayout ll_skillset2 = (LinearLayout) v
				.findViewById(R.id.ll_skillset2);
		LinearLayout ll_skillset3 = (LinearLayout) v
				.findViewById(R.id.ll_skillset3);
		LinearLayout ll_skillset4 = (LinearLayout) v
				.findViewById(R.id.ll_skillset4);
		LinearLayout ll_skillset5 = (LinearLayout) v
				.findViewById(R.id.ll_skillset5);
		LinearLayout ll_skillset6 = (LinearLayout) v
				.findViewById(R.id.ll_skillset6);

		// A skill_set that is not a whole number throws NumberFormatException here, before any
		// list is built. Codes 1 to 6 show only the matching header panel, 7 to 10 show fixed
		// pairs or triples, and any other number shows panels 1, 2 and 5, the same as 7.
		int skill_int = Integer.parseInt(skill_set);
		if (skill_int == 1) {
			ll_skillset1.setVisibility(View.VISIBLE);
			ll_skillset2.setVisibility(View.GONE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.GONE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 2) {
			ll_skillset1.setVisibility(View.GONE);
			ll_skillset2.setVisibility(View.VISIBLE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.GONE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 3) {
			ll_skillset1.setVisibility(View.GONE);
			ll_skillset2.setVisibility(View.GONE);
			ll_skillset3.setVisibility(View.VISIBLE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.GONE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 4) {
			ll_skillset1.setVisibility(View.GONE);
			ll_skillset2.setVisibility(View.GONE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.VISIBLE);
			ll_skillset5.setVisibility(View.GONE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 5) {
			ll_skillset1.setVisibility(View.GONE);
			ll_skillset2.setVisibility(View.GONE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.VISIBLE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 6) {
			ll_skillset1.setVisibility(View.GONE);
			ll_skillset2.setVisibility(View.GONE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.GONE);
			ll_skillset6.setVisibility(View.VISIBLE);
		} else if (skill_int == 7) {
			ll_skillset1.setVisibility(View.VISIBLE);
			ll_skillset2.setVisibility(View.VISIBLE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.VISIBLE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 8) {
			ll_skillset1.setVisibility(View.VISIBLE);
			ll_skillset2.setVisibility(View.VISIBLE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.GONE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 9) {
			ll_skillset1.setVisibility(View.VISIBLE);
			ll_skillset2.setVisibility(View.GONE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.VISIBLE);
			ll_skillset6.setVisibility(View.GONE);
		} else if (skill_int == 10) {
			ll_skillset1.setVisibility(View.GONE);
			ll_skillset2.setVisibility(View.VISIBLE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.VISIBLE);
			ll_skillset6.setVisibility(View.GONE);
		} else {
			ll_skillset1.setVisibility(View.VISIBLE);
			ll_skillset2.setVisibility(View.VISIBLE);
			ll_skillset3.setVisibility(View.GONE);
			ll_skillset4.setVisibility(View.GONE);
			ll_skillset5.setVisibility(View.VISIBLE);
			ll_skillset6.setVisibility(View.GONE);
		}

		if (!list.isEmpty()) {
			list.clear();
		}
		// The s_ lists are parallel: index i in every list describes the same order. Each list
		// must hold at least s_address.size() entries, or get(i) throws IndexOutOfBoundsException.
		for (int i = 0; i < s_address.size(); i++) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("address", s_address.get(i));
			m.put("address2", s_address2.get(i));
			m.put("address_display", s_address_display.get(i));
			m.put("time", s_time.get(i));
			m.put("wages", s_wages.get(i));
			m.put("bonus", s_bonus.get(i));
			m.put("orderuser", s_orderuser.get(i));
			m.put("serviceid", s_serviceid.get(i));
			m.put("status", s_status.get(i));
			// "no_order" and "Order_Skill" both come from s_skillcode. Cancel and complete parse
			// "no_order" with Integer.parseInt, so a skill code that is not numeric makes those
			// buttons throw. For example, "0004" parses to 4.
			m.put("no_order", s_skillcode.get(i));
			m.put("score", s_score.get(i));
			m.put("skill1", s_skillcode1.get(i));
			m.put("skill2", s_skillcode2.get(i));
			m.put("skill3", s_skillcode3.get(i));
			m.put("skill4", s_skillcode4.get(i));
			m.put("skill5", s_skillcode5.get(i));
			m.put("skill6", s_skillcode6.get(i));
			m.put("matching_points", s_matching_points.get(i));
			m.put("Serv_Type", s_serv_type.get(i));
			m.put("Order_Skill", s_skillcode.get(i));
			list.add(m);

			ArrayList<HashMap<String, String>> plist = new ArrayList<HashMap<String, String>>();
			// Every order has exactly one child row, the "確認" entry bound to tv_confirm.
			for (int j = 0; j < 1; j++) {
				HashMap<String, String> m2 = new HashMap<String, String>();
				m2.put("order", "確認");
				plist.add(m2);
			}
			elist.add(plist);
		}

		final TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
		TextView tv_order = (TextView) v.findViewById(R.id.tv_order);

		// With no orders, both lists are hidden.
		if (order_n > 0) {
			lv_confirm.setVisibility(View.VISIBLE);
			lv_today.setVisibility(View.VISIBLE);
		} else {
			lv_confirm.setVisibility(View.GONE);
			lv_today.setVisibility(View.GONE);
		}

		// "timestamp" is never put into the row maps. Its view is hidden in getGroupView in any
		// case.
		adapter = new SimpleExpandableListAdapter(getActivity(), list,
				R.layout.list_order_pending_extra, new String[] { "address",
						"address2", "time", "wages", "bonus", "timestamp",
						"orderuser", "serviceid", "status" }, new int[] {
						R.id.tv_address, R.id.tv_address2, R.id.tv_time,
						R.id.btn_price, R.id.btn_bonus, R.id.tv_timestamp,
						R.id.tv_orderuser, R.id.tv_serviceid, R.id.tv_status },
				elist, R.layout.list_expand, new String[] { "order" },
				new int[] { R.id.tv_confirm }) {

			public View getChildView(final int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				View v = super.getChildView(groupPosition, childPosition,
						isLastChild, convertView, parent);

				TextView tv_order = (TextView) v.findViewById(R.id.tv_confirm);
				tv_order.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				return v;
			}

			public View getGroupView(final int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				final View v = super.getGroupView(groupPosition, isExpanded,
						convertView, parent);

				TextView timestamp = (TextView) v
						.findViewById(R.id.tv_timestamp);
				TextView bonus = (TextView) v.findViewById(R.id.btn_bonus);

				LinearLayout iv_skill1 = (LinearLayout) v
						.findViewById(R.id.ll_skillset1);
				LinearLayout iv_skill2 = (LinearLayout) v
						.findViewById(R.id.ll_skillset2);
				LinearLayout iv_skill3 = (LinearLayout) v
						.findViewById(R.id.ll_skillset3);
				LinearLayout iv_skill4 = (LinearLayout) v
						.findViewById(R.id.ll_skillset4);
				LinearLayout iv_skill5 = (LinearLayout) v
						.findViewById(R.id.ll_skillset5);
				LinearLayout iv_skill6 = (LinearLayout) v
						.findViewById(R.id.ll_skillset6);

				// Rows are recycled through convertView. For that reason the timestamp and every
				// skill icon are reset here before this group's own flags are applied, so no icon
				// carries over from another order.
				timestamp.setVisibility(View.GONE);

				iv_skill1.setVisibility(View.GONE);
				iv_skill2.setVisibility(View.GONE);
				iv_skill3.setVisibility(View.GONE);
				iv_skill4.setVisibility(View.GONE);
				iv_skill5.setVisibility(View.GONE);
				iv_skill6.setVisibility(View.GONE);

				if (list.get(groupPosition).get("skill1") == "1") {
					iv_skill1.setVisibility(View.VISIBLE);
				}

				if (list.get(groupPosition).get("skill2") == "1") {
					iv_skill2.setVisibility(View.VISIBLE);
				}

				if (list.get(groupPosition).get("skill3") == "1") {
					iv_skill3.setVisibility(View.VISIBLE);
				}

				if (list.get(groupPosition).get("skill4") == "1") {
					iv_skill4.setVisibility(View.VISIBLE);
				}

				if (list.get(groupPosition).get("skill5") == "1") {
					iv_skill5.setVisibility(View.VISIBLE);
				}

				if (list.get(groupPosition).get("skill6") == "1") {
					iv_skill6.setVisibility(View.VISIBLE);
				}

				ImageView iv_fav = (ImageView) v.findViewById(R.id.iv_fav);
				try {
					Log.w("point", list.get(groupPosition).get("matching_points"));
					int point = Integer.parseInt(list.get(groupPosition).get(
							"matching_points"));
					// Only points above 10000 show iv_fav. Missing or non-numeric points are
					// caught and hide it. INVISIBLE is used so the icon keeps its space in the
					// row.
					if (point > 10000) {
						Log.w("point", "Vis");
						iv_fav.setVisibility(View.VISIBLE);
					} else {
						Log.w("point", "InVis");
						iv_fav.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					Log.w("pointErr", e.toString());
					Log.w("point", "InVis_Err");
					iv_fav.setVisibility(View.INVISIBLE);
				}
				ImageView maid_img = (ImageView) v
						.findViewById(R.id.iv_maid_icon);

				// s_maidicon can be shorter than list. A missing icon is ignored, and the image
				// view keeps whatever bitmap it already held.
				try {
					maid_img.setImageBitmap(s_maidicon.get(groupPosition));
				} catch (Exception e) {
				}

				LinearLayout ll_rating = (LinearLayout) v
						.findViewById(R.id.ll_rating);
				ImageButton ib1 = (ImageButton) v.findViewById(R.id.ib1);
				ImageButton ib2 = (ImageButton) v.findViewById(R.id.ib2);
				ImageButton ib3 = (ImageButton) v.findViewById(R.id.ib3);
				ImageButton ib4 = (ImageButton) v.findViewById(R.id.ib4);
				ImageButton ib5 = (ImageButton) v.findViewById(R.id.ib5);

				TextView tv_score_text = (TextView) v
						.findViewById(R.id.tv_score_text);
				// The raw score is shown first. The checks below may replace it with the default
				// of 3.
				tv_score_text.setText(list.get(groupPosition).get("score")
						+ "分");
				String Score_temp = list.get(groupPosition).get("score");

				try {
					// A score of "0", or any exception while checking it, is shown as "3分" and
					// rated as 3. An unparsable score also becomes 3 when parsed below.
					if (Score_temp.equals("0") || Score_temp == null) {
						Score_temp = "3";
						tv_score_text.setText("3分");
					}
				} catch (Exception e) {
					Score_temp = "3";
					tv_score_text.setText("3分");
				}

				double Score;
				try {
					Score = Double.parseDouble(Score_temp);
				} catch (Exception e) {
					Score = 3;
				}

				// Stars are filled in half-point steps from Score. For example, 3.7 gives three
				// full stars, one half star and one grey star. Exactly 5 fills all five. Negative
				// values, values above 5 and NaN all reach the final else and show five grey
				// stars.
				if (Score >= 0 && Score < 0.5) {
					ib1.setBackgroundResource(R.drawable.icon_star_g);
					ib2.setBackgroundResource(R.drawable.icon_star_g);
					ib3.setBackgroundResource(R.drawable.icon_star_g);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 0.5 && Score < 1) {
					ib1.setBackgroundResource(R.drawable.icon_star_h);
					ib2.setBackgroundResource(R.drawable.icon_star_g);
					ib3.setBackgroundResource(R.drawable.icon_star_g);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 1 && Score < 1.5) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star_g);
					ib3.setBackgroundResource(R.drawable.icon_star_g);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 1.5 && Score < 2) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star_h);
					ib3.setBackgroundResource(R.drawable.icon_star_g);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 2 && Score < 2.5) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star);
					ib3.setBackgroundResource(R.drawable.icon_star_g);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 2.5 && Score < 3) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star);
					ib3.setBackgroundResource(R.drawable.icon_star_h);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 3 && Score < 3.5) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star);
					ib3.setBackgroundResource(R.drawable.icon_star);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 3.5 && Score < 4) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star);
					ib3.setBackgroundResource(R.drawable.icon_star);
					ib4.setBackgroundResource(R.drawable.icon_star_h);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 4 && Score < 4.5) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star);
					ib3.setBackgroundResource(R.drawable.icon_star);
					ib4.setBackgroundResource(R.drawable.icon_star);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				else if (Score >= 4.5 && Score < 5) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star);
					ib3.setBackgroundResource(R.drawable.icon_star);
					ib4.setBackgroundResource(R.drawable.icon_star);
					ib5.setBackgroundResource(R.drawable.icon_star_h);
				}
				else if (Score== 5) {
					ib1.setBackgroundResource(R.drawable.icon_star);
					ib2.setBackgroundResource(R.drawable.icon_star);
					ib3.setBackgroundResource(R.drawable.icon_star);
					ib4.setBackgroundResource(R.drawable.icon_star);
					ib5.setBackgroundResource(R.drawable.icon_star);
				} else {
					ib1.setBackgroundResource(R.drawable.icon_star_g);
					ib2.setBackgroundResource(R.drawable.icon_star_g);
					ib3.setBackgroundResource(R.drawable.icon_star_g);
					ib4.setBackgroundResource(R.drawable.icon_star_g);
					ib5.setBackgroundResource(R.drawable.icon_star_g);
				}

				TextView confirm = (TextView) v.findViewById(R.id.tv_pending);
				confirm.setVisibility(View.GONE);

				ImageView green_dot = (ImageView) v
						.findViewById(R.id.img_shadow);
				ImageView blue = (ImageView) v.findViewById(R.id.img_shadow2);

				// The two indicator images are visible only while the group is expanded.
				if (isExpanded) {
					green_dot.setVisibility(View.VISIBLE);
					blue.setVisibility(View.VISIBLE);
				} else {
					green_dot.setVisibility(View.GONE);
					blue.setVisibility(View.GONE);
				}

				RelativeLayout rl_container = (RelativeLayout) v
						.findViewById(R.id.rl_container);
				rl_container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap anywhere on the row container opens details for that order's
						// address2.
						get_skill_n_cert_to_dia(list.get(groupPosition).get(
								"address2"));
					}
				});

				ImageView btn_cancel = (ImageView) v
						.findViewById(R.id.btn_cancel);
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage("要取消服務？")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

												// Cancelling needs "no_order" to parse as an int. It
												// also passes the group position and serviceid of
												// the row tapped.
												dia_cancel(
														list.get(groupPosition)
																.get("address2"),
														timeDisplay,
														Integer.parseInt(list
																.get(groupPosition)
																.get("no_order")),
														groupPosition,
														list.get(groupPosition)
																.get("serviceid"))
														.show();
												dialog.dismiss();
											}
										})
								.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
						builder.create().show();
					}

				});

				TextView btn_complete = (TextView) v
						.findViewById(R.id.tv_complete);
				btn_complete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.w("clicked ", groupPosition + " "
								+ list.get(groupPosition).get("no_order"));
						String Serv_Type_n_code = "";
						try {
							Log.w("Serv_Type_n_code", list.get(groupPosition)
									.get("Order_Skill"));
							String temp = list.get(groupPosition).get(
									"Order_Skill");
							// Only the skill code "0004" becomes "4". Every other code, and a null
							// code, which is caught as an exception, becomes an empty string.
							if (temp.equals("0004")) {
								Serv_Type_n_code = "4";
							} else {
								Serv_Type_n_code = "";
							}
						} catch (Exception e) {
							Log.w("Serv_Type_n_code", "error: " + e.toString());
							Serv_Type_n_code = "";
						}
						int order_id = Integer.parseInt(list.get(groupPosition)
								.get("no_order"));
						// Completing passes the row's address2, serviceid, orderuser,
						// address_display and Serv_Type, together with the code derived above.
						get_Helper_Status(list.get(groupPosition).get(
								"address2"), timeDisplay, order_id,
								groupPosition, list.get(groupPosition).get(
										"serviceid"), list.get(groupPosition)
										.get("orderuser"), list.get(
										groupPosition).get("address_display"),
								list.get(groupPosition).get("Serv_Type"),
								Serv_Type_n_code);

					}
				});

				ImageView btn_extra = (ImageView) v
						.findViewById(R.id.btn_extra);
				btn_extra.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clicked) {

						AlertDialog.Builder alert = new AlertDialog.Builder(
								getActivity());
						final EditText edittext = new EditText(getActivity());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						params.setMargins(5, 0, 5, 0);
						// TYPE_CLASS_PHONE brings up the phone keypad, which also allows
						// characters such as +, * and #. The amount is passed on as typed.
						edittext.setInputType(InputType.TYPE_CLASS_PHONE);
						edittext.setLayoutParams(params);

						alert.setTitle("增加額外賞金/舟車津貼");
						alert.setMessage("請輸入金額");
						alert.setView(edittext);
						alert.setPositiveButton("確認",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// An empty amount closes the dialog without changing the
										// row or calling Submit_Extra.
										if (edittext.getText().toString().length() != 0) {

											// This v is the group row from getGroupView, not the
											// clicked button. The outer onClick names its
											// parameter clicked so that v still points at the row
											// whose bonus text is changed.
											TextView tv_btn_bonus = (TextView) v
													.findViewById(R.id.btn_bonus);
											tv_btn_bonus.setText("$"
													+ edittext.getText()
															.toString()
													+ " 賞金/津貼");

											// The bonus text on the row is updated before
											// Submit_Extra is called. The row shows the new amount
											// whatever Submit_Extra does afterwards.
											Submit_Extra(
													getActivity(),
													(String) list
															.get(groupPosition)
															.get("serviceid"),
													edittext.getText()
															.toString());
											f.sb(
													getActivity(), "已增加額外賞金/舟車津貼",
													2);
										}

										dialog.dismiss();
									}
								});

						alert.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Canceled.
										dialog.dismiss();
									}
								});

						alert.create().show();

					}

				});

				// s_sid may not yet have an entry for this group. In that case the failure is only
				// logged and tv_sid keeps its old text.
				try {
					TextView tv_sid = (TextView) v.findViewById(R.id.tv_sid);
					tv_sid.setText(s_sid.get(groupPosition));
				} catch (Exception e) {
					Log.w("SIDErr", e.toString());
				}

				return v;
			}
		};
		adapter.notifyDataSetChanged();

		lv_today.setAdapter(adapter);
		// Returning true consumes the group click, so the list never expands or collapses on its
		// own. The only handling is the setListViewHeight call.
		lv_today.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				setListViewHeight(parent, groupPosition,0);
				Log.w("tv_today_clicked",
						String.valueOf(groupPosition) + String.valueOf(id));
				return true;
			}
		});
		confirm = (TextView) v.findViewById(R.id.tv_confirm);
		confirm.setVisibility(View.GONE);
		no_order = (LinearLayout) v.findViewById(R.id.tv_no_order);
		no_order.setVisibility(View.GONE);
		// This runs after setAdapter, so the height is measured against the rows just built.
		setListViewHeight(lv_today, -1,0);

		// Score, skill and SID lookups are started once for each address2, and only after the
		// adapter is attached.
		for (int i = 0; i < s_address2.size(); i++) {
			get_score(s_address2.get(i));
		}

		for (int i = 0; i < s_address2.size(); i++) {
			get_skill(s_address2.get(i));
		}

		for (int i = 0; i < s_address2.size(); i++) {
			get_helper_SID(s_address2.get(i));
		}

		update_helper_list();

	}


}
