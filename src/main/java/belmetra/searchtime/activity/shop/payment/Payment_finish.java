/*
 * Shows the order-complete screen. It swaps in a different receipt image when
 * ApplicationBase.isAdult is false, clears the saved basket and slides the list in. Every exit,
 * whether the confirm button, back or onBackEvent, goes through finishEvent to NewMainActivity
 * with "ismain" set to "1". The confirm button first sets ApplicationBase.intent to
 * "MyOrder_Activity".
 */
package belmetra.searchtime.activity.shop.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.main.new_main.NewMainActivity;
import belmetra.searchtime.util.RbPreference;

public class Payment_finish extends BaseActivity {
	private RbPreference pre = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_finish);
		
		if(!ApplicationBase.isAdult) {
			ImageView payment_image = (ImageView)findViewById(R.id.payment_image);
			payment_image.setBackgroundResource(R.drawable.ending_receipt_typo_young_ver);
		}
		
		RelativeLayout finish_list = (RelativeLayout) findViewById(R.id.finish_list);
		RelativeLayout finish_yesbt = (RelativeLayout) findViewById(R.id.finish_yesbt);

		pre = new RbPreference(getApplicationContext());
		// Reaching this screen resets the stored basket: ISBASKET becomes "0" and BASKET_ORDER
		// empty.
		pre.put("ISBASKET", "0");
		pre.put("BASKET_ORDER", "");

		Animation anim_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down);
		finish_list.startAnimation(anim_down);
		

		finish_yesbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//예약내역화면으로 이동
				ApplicationBase.intent = "MyOrder_Activity";
				finishEvent();
			}
		});
		
	}

	@Override
	public void onBackPressed() {
		finishEvent();
	}

	/**
	 * 페이지 빠져 나갈 때 이벤트
	 */
	public void onBackEvent(View v) {
		finishEvent();
    }
	
	private void finishEvent() {
		Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
    	intent.putExtra("ismain", "1");
    	// With both flags, an existing NewMainActivity in the task has the activities above it
    	// cleared and receives this intent through onNewIntent instead of being recreated.
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
	}	
}
