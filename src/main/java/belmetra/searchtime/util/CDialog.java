package belmetra.searchtime.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Modal loading indicator: a Dialog holding a spinning ProgressBar, built in code. One instance
 * keeps at most one dialog: repeated showLoading calls reuse the one already showing, and a single
 * hideLoading closes it. Made without a Context (it is usually a field initializer); the Context
 * comes with showLoading.
 */
public class CDialog {
	private Dialog mDialog;
	private Context mOwner;

	public CDialog() {
	}

	/**
	 * Shows the loading dialog over ctx, an Activity. Does nothing for a null ctx or a finishing or
	 * destroyed Activity. Never throws.
	 */
	public void showLoading(Context ctx) {
		if (ctx == null) {
			return;
		}
		try {
			Activity activity = findActivity(ctx);
			if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
				return;
			}
			if (mDialog != null) {
				if (mOwner == ctx && mDialog.isShowing()) {
					return;
				}
				hideLoading();
			}

			Dialog dialog = new Dialog(ctx);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(new ProgressBar(ctx));
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			mDialog = dialog;
			mOwner = ctx;
			dialog.show();
		} catch (Exception e) {
			mDialog = null;
			mOwner = null;
		}
	}

	/**
	 * Closes the dialog if one is showing. A no-op otherwise; never throws, also when the Activity
	 * is finishing or already gone.
	 */
	public void hideLoading() {
		Dialog dialog = mDialog;
		mDialog = null;
		mOwner = null;
		if (dialog == null) {
			return;
		}
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	private static Activity findActivity(Context ctx) {
		while (ctx instanceof ContextWrapper) {
			if (ctx instanceof Activity) {
				return (Activity) ctx;
			}
			ctx = ((ContextWrapper) ctx).getBaseContext();
		}
		return null;
	}
}
