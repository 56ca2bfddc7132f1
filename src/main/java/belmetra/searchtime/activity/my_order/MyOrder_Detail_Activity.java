/*
 * Shows the details of one order and lets the user call the shop, write a review or cancel the
 * order. onCreate binds the views, reads the order summary from the intent, hides the coin and fee
 * sections for non-adult users and starts OrderDetailInfoAsyncTask. That task turns the response
 * into the shared orders list of main and optional sub rows, which OrderDetailAdapter draws with
 * striping and separators, and it also fills the header fields. Cancelling asks for confirmation,
 * then runs OrderCancelAsyncTask, which on success returns RESULT_OK to the caller and closes the
 * screen.
 */
package belmetra.searchtime.activity.my_order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.shop.detail.Shop_Review_Register_Activity;
import belmetra.searchtime.data.etc.OrderInfoDetailData;
import belmetra.searchtime.data.shop.OrderCancelData;
import belmetra.searchtime.data.shop.OrderInfoData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.StaticData;

public class MyOrder_Detail_Activity extends BaseActivity {

	/**
	 * Caches the child views of one list row; getView stores it as the row's tag so a recycled row
	 * skips the findViewById lookups.
	 */
	class ViewHolderPerson {
		public LinearLayout content_layout = null;

		public LinearLayout sub_layout = null;

		public TextView name_tv = null;

		public TextView number_tv = null;

		public TextView price_tv = null;

		public TextView sub_name_tv = null;

		public TextView sub_price_tv = null;

		public View line_view = null;
	}

	/**
	 * One list row: main rows use name, number and price, and sub rows (mainFlag false) use
	 * subName and subPrice. The "0" defaults matter because getView parses price and subPrice for
	 * every row, including the field that kind of row never sets.
	 */
	class Order {

		/**
		 * A main row and its sub row share the same mainCount, which is the zero-based index of
		 * the menu item they belong to.
		 */
		public boolean mainFlag = true;

		public int mainCount = 0;

		public String name = "";

		public String number = "0";

		public String price = "0";

		public String subName = "";

		public String subPrice = "0";
	}

	private TextView textView0;
	private TextView textView1;
	private TextView code_text;
	private TextView date_text;
	private TextView shop_text;
	private TextView textView9;
	private TextView tv_use_fee;
	private TextView tv_coin_type;
	private TextView tv_use_coin;
	private TextView tv_use_point;
	private ImageView imageView1;
	private FrameLayout bottom_frame;
	private Bundle cancel_data;

	private LinearLayout total_coin_layout;
	private LinearLayout coin_layout;
	private LinearLayout fee_layout;
	private TextView my_order_detail_tv;

	private CDialog cDialog = new CDialog();
	private TextView title_tv;
	private ListView listview = null;

	private OrderDetailAdapter m_adapter = null;

	/**
	 * Order summary passed in the intent under "data"; the caller must supply it, because its
	 * o_code keys both requests and its shop_phone and s_id are used by the call and review
	 * buttons.
	 */
	private OrderInfoData.Data data;
	public String title;
	/**
	 * Filled by OrderDetailInfoAsyncTask and read by position in OrderDetailAdapter.getView.
	 */
	private ArrayList<Order> orders = new ArrayList<>();
	/**
	 * Running menu-item index, reset at the start of each successful fetch and copied into each
	 * row's mainCount.
	 */
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.myorder_detail_activity);

		textView0 = (TextView) findViewById(R.id.textView0);
		textView1 = (TextView) findViewById(R.id.textView1);
		code_text = (TextView) findViewById(R.id.code_text);
		date_text = (TextView) findViewById(R.id.date_text);
		shop_text = (TextView) findViewById(R.id.shop_text);
		textView9 = (TextView) findViewById(R.id.textView9);
		tv_use_fee = (TextView) findViewById(R.id.tv_use_fee);
		tv_coin_type = (TextView) findViewById(R.id.tv_coin_type);
		tv_use_coin = (TextView) findViewById(R.id.tv_use_coin);
		tv_use_point = (TextView) findViewById(R.id.tv_use_point);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		bottom_frame = (FrameLayout) findViewById(R.id.bottom_frame);

		data = (OrderInfoData.Data) getIntent().getSerializableExtra("data");
		title = getIntent().getStringExtra("title");
		cancel_data = new Bundle();

		title_tv = (TextView)findViewById(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.my_order_detail_title));

		textView0.setText(title);

		// Data 처리************************
		listview = (ListView)findViewById(R.id.listview);
		// The adapter is first bound to the still empty list so the ListView has an adapter before
		// the fetch finishes.
		m_adapter = new OrderDetailAdapter(this, R.layout.order_detail_listview_row, orders);
		listview.setAdapter(m_adapter);

		total_coin_layout = (LinearLayout)findViewById(R.id.total_coin_layout);
		coin_layout = (LinearLayout)findViewById(R.id.coin_layout);
		fee_layout = (LinearLayout)findViewById(R.id.fee_layout);
		my_order_detail_tv = (TextView)findViewById(R.id.my_order_detail_tv);

		// For non-adult users, the total coin, coin and fee sections and the detail text are
		// removed from the layout entirely.
		if( ApplicationBase.isAdult == false ){
			total_coin_layout.setVisibility(View.GONE);
			coin_layout.setVisibility(View.GONE);
			fee_layout.setVisibility(View.GONE);
			my_order_detail_tv.setVisibility(View.GONE);
		}

		// Started last because onPostExecute writes to the views bound above.
		new OrderDetailInfoAsyncTask().execute();
	}

	/**
	 * 주문정보 수신
	 */
	private class OrderDetailInfoAsyncTask extends AsyncTask<Void, Void, Void> {
		private OrderInfoDetailData orderInfoDetailData = null;

		@Override
		protected void onPreExecute() {
			cDialog.showLoading(MyOrder_Detail_Activity.this);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The response object is built off the UI thread and only read in onPostExecute; the
			// session key is sent with a "searchtime " prefix.
			orderInfoDetailData = new OrderInfoDetailData("searchtime " + ApplicationBase.sessionkey , data.o_code);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Only meta code "200" counts as success. Other codes show the code and message,
				// and any exception, such as an unparsable number, goes to the catch and shows its
				// message.
				if (orderInfoDetailData.meta.code.equals("200")) {
					count = 0;
					// Example: menu A with empty od_extra, then menu B with od_extra "Cheese=500",
					// gives rows A main (mainCount 0), B main (mainCount 1) and B sub (mainCount
					// 1, "Cheese", "500").
					for (int i = 0; i < orderInfoDetailData.result.menu.size(); i++) {
						// Data 추가
						// Main
						Order mainOrder = new Order();
						mainOrder.mainFlag = true;
						mainOrder.mainCount = count;

						mainOrder.name = orderInfoDetailData.result.menu.get(i).od_name;
						mainOrder.number = "" + orderInfoDetailData.result.menu.get(i).od_count;
						mainOrder.price = "" + orderInfoDetailData.result.menu.get(i).od_price;
						orders.add(mainOrder);

						// Sub
						if (!orderInfoDetailData.result.menu.get(i).od_extra.equals("")) {
							Order subOrder = new Order();
							subOrder.mainFlag = false;
							subOrder.mainCount = count;

							// od_extra is "name=price"; with no "=" the whole text is the name and
							// the price stays "0".
							String[] sub = orderInfoDetailData.result.menu.get(i).od_extra.split("=");

							subOrder.subName = sub[0];
							subOrder.subPrice = sub.length > 1 ? sub[1] : "0";
							orders.add(subOrder);
						}
						count++;
					}

					// The adapter is rebuilt over the filled list. The layout id passed here does
					// not matter, because getView inflates its own row layout.
					listview = (ListView)findViewById(R.id.listview);
					m_adapter = new OrderDetailAdapter(MyOrder_Detail_Activity.this, R.layout.order_listview_row, orders);
					listview.setAdapter(m_adapter);
					m_adapter.notifyDataSetChanged();

					// Each code field is wrapped separately, so a failure leaves that view
					// unchanged and the rest of the screen still fills.
					try {
						textView1.setText(orderInfoDetailData.result.order.o_code_view);
					} catch(Exception e) {}
					try {
						code_text.setText(orderInfoDetailData.result.order.o_code);
					} catch(Exception e) {}
					tv_use_fee.setText(orderInfoDetailData.result.order.fee);

					// Only the text before the first space of o_date is shown. If o_date has no
					// space, the whole string is shown.
					String[] tmp = orderInfoDetailData.result.order.o_date.split(" ");
					date_text.setText(tmp[0]);
					shop_text.setText(String.valueOf(orderInfoDetailData.result.order.o_shop_id));

					Float.parseFloat(String.valueOf(orderInfoDetailData.result.order.o_order_money));
					// The amount shown is the order money minus the discount, comma formatted with
					// the currency suffix. For example, 12000 minus 2000 is formatted from 10000.
					// Either value not parsing as an int throws and goes to the catch.
					textView9.setText(StaticData.getCommaPrice(Integer.parseInt(orderInfoDetailData.result.order.o_order_money) - Integer.parseInt(orderInfoDetailData.result.order.o_discount_money)) + getResources().getString(R.string.custom_payment_won));
					bottom_frame.setVisibility(View.GONE);
					imageView1.setImageResource(R.drawable.ico_order_com);

					String str_type = orderInfoDetailData.result.order.type;
					// An empty payment type is shown as "Point".
					if( str_type.equals("") ){
						str_type = "Point";
					}
					tv_coin_type.setText(str_type);
					tv_use_coin.setText(orderInfoDetailData.result.order.coin);
					tv_use_point.setText(orderInfoDetailData.result.order.point);

					cDialog.hideLoading();
				} else {
					cDialog.hideLoading();
					CommonUtil.showErrorPopup(MyOrder_Detail_Activity.this, orderInfoDetailData.meta.code + " : " + orderInfoDetailData.meta.msg);
				}
			} catch (Exception e) {
				cDialog.hideLoading();
				CommonUtil.showErrorPopup(MyOrder_Detail_Activity.this, e.getMessage());
			}
		}
	}

	/**
	 * Event
	 */
	public void onCallEvent(View view) {
		// ACTION_DIAL opens the dialer with the shop number filled in and does not place the call
		// itself.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.shop_phone)));
	}

	public void onCancelEvent(View view) {
		DialogCancel();
	}

	public void onReviewEvent(View view) {
		/**
		 * 주문상세화면에서 리뷰
		 */
		Intent intent = new Intent(this, Shop_Review_Register_Activity.class);
		intent.putExtra("s_id", data.s_id);
		startActivity(intent);
	}

	/**
	 * Neither the builder nor the dialog can be cancelled, so only Yes or No closes the
	 * confirmation; Yes starts OrderCancelAsyncTask.
	 */
	private void DialogCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(CommonUtil.typeface(getResources().getString(R.string.my_order_detail_cancel_text)))
		.setCancelable(false)
		.setPositiveButton(CommonUtil.typeface(getResources().getString(R.string.yes)), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new OrderCancelAsyncTask().execute();
			}
		})
		.setNegativeButton(CommonUtil.typeface(getResources().getString(R.string.no)), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();										
		alert.setTitle(CommonUtil.typeface(getResources().getString(R.string.my_order_detail_order_cancel)));
		alert.setIcon(R.mipmap.ic_launcher);
		alert.setCancelable(false);
		alert.show();
	}

	/**
	 * Order Cancel
	 */
	private class OrderCancelAsyncTask extends AsyncTask<Void, Void, Void> {
		private OrderCancelData orderCancelData = null;

		@Override
		protected void onPreExecute() {
			cDialog.showLoading(MyOrder_Detail_Activity.this);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Uses the same session prefix and o_code as the detail request.
			orderCancelData = new OrderCancelData("searchtime " + ApplicationBase.sessionkey , data.o_code);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (orderCancelData.meta.code.equals("200")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.my_order_detail_order_cancel_complite), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// Returns "data" = 1 with RESULT_OK so the calling screen can tell that the
					// order was cancelled.
					cancel_data.putInt("data", 1);
					intent.putExtras(cancel_data);
					setResult(RESULT_OK, intent);
					finish();
					// finish() only schedules the close, so the loading dialog can still be hidden
					// after it.
					cDialog.hideLoading();
				} else {
					cDialog.hideLoading();
					CommonUtil.showErrorPopup(MyOrder_Detail_Activity.this, orderCancelData.meta.code + " : " + orderCancelData.meta.msg);
				}
			} catch (Exception e) {
				cDialog.hideLoading();
				CommonUtil.showErrorPopup(MyOrder_Detail_Activity.this, e.getMessage());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// NavigationBar

	/**
	 * back button
	 */
	public void onBackEvent(View view) {
		finish();
	}

	private class OrderDetailAdapter extends ArrayAdapter<Order> {
		/**
		 * Shared across getView calls but reassigned on every call before use, so it always
		 * belongs to the row being bound.
		 */
		ViewHolderPerson viewHolder;

		public OrderDetailAdapter(Context context, int textViewResourceId, ArrayList<Order> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View listRow = convertView;
			if (listRow == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Always inflates order_detail_listview_row, whatever resource id was given to the
				// constructor.
				listRow = layoutInflater.inflate(R.layout.order_detail_listview_row, null);

				viewHolder = new ViewHolderPerson();
				viewHolder.name_tv = (TextView) listRow.findViewById(R.id.name_tv);
				viewHolder.number_tv = (TextView) listRow.findViewById(R.id.number_tv);
				viewHolder.price_tv = (TextView) listRow.findViewById(R.id.price_tv);
				viewHolder.sub_name_tv = (TextView) listRow.findViewById(R.id.sub_name_tv);
				viewHolder.sub_price_tv = (TextView) listRow.findViewById(R.id.sub_price_tv);
				viewHolder.content_layout = (LinearLayout) listRow.findViewById(R.id.content_layout);
				viewHolder.sub_layout = (LinearLayout) listRow.findViewById(R.id.sub_layout);
				viewHolder.line_view = (View) listRow.findViewById(R.id.line_view);

				listRow.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderPerson) listRow.getTag();
			}

			// This local shadows the activity's data field and refers to the row's Order.
			Order data = orders.get(position);
			viewHolder.name_tv.setText(data.name);

			viewHolder.number_tv.setText(getResources().getString(R.string.my_order_detail_order_count, data.number));
			// Both price fields are parsed on every row. The "0" defaults make a main row's
			// subPrice and a sub row's price come out as 0.
			viewHolder.price_tv.setText(getResources().getString(R.string.won, StaticData.getCommaPrice(Integer.parseInt(data.price))));

			viewHolder.sub_name_tv.setText(data.subName);
			viewHolder.sub_price_tv.setText(getResources().getString(R.string.won, StaticData.getCommaPrice(Integer.parseInt(data.subPrice))));

			// Striping keys on mainCount, not position, so a main row and its sub row share a
			// background. Even items are grey (238) and odd items are white.
			if (data.mainCount % 2 == 0) {
				viewHolder.content_layout.setBackgroundColor(Color.rgb(238, 238, 238));
				viewHolder.sub_layout.setBackgroundColor(Color.rgb(238, 238, 238));
			} else {
				viewHolder.content_layout.setBackgroundColor(Color.rgb(255, 255, 255));
				viewHolder.sub_layout.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			// A main row shows only its content layout, and a sub row shows only its sub layout.
			if (data.mainFlag) {
				viewHolder.content_layout.setVisibility(View.VISIBLE);
				viewHolder.sub_layout.setVisibility(View.GONE);
				viewHolder.line_view.setVisibility(View.GONE);
			} else {
				viewHolder.content_layout.setVisibility(View.GONE);
				viewHolder.sub_layout.setVisibility(View.VISIBLE);
				viewHolder.line_view.setVisibility(View.VISIBLE);
			}

			// Draws the separator below the last row and below any row followed by a main row, and
			// hides it when the next row is a sub row. Each item group therefore ends with a line.
			// For rows [A main, B main, B sub], A shows a line, B main hides it and B sub shows it
			// because it is the last row.
			int nextIndex = position + 1;
			if (nextIndex == orders.size()) {
				viewHolder.line_view.setVisibility(View.VISIBLE);
			} else {
				Order nextData = orders.get(nextIndex);
				if (nextData.mainFlag) {
					viewHolder.line_view.setVisibility(View.VISIBLE);
				} else {
					viewHolder.line_view.setVisibility(View.GONE);
				}
			}

			return listRow;
		}
	}
}
