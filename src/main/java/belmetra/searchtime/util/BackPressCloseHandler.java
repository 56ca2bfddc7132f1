package belmetra.searchtime.util;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Back twice to leave: the first press shows a toast, a second press within 2 seconds finishes the
 * activity. The activities call this instead of super.onBackPressed().
 */
public class BackPressCloseHandler {
	private static final long INTERVAL = 2000;

	private final Activity activity;
	private boolean pressedOnce = false;
	private long backKeyPressedTime = 0;
	private Toast toast;

	public BackPressCloseHandler(Activity context) {
		this.activity = context;
	}

	public void onBackPressed() {
		long now = SystemClock.elapsedRealtime();
		if (pressedOnce && now - backKeyPressedTime < INTERVAL) {
			if (toast != null) {
				toast.cancel();
			}
			activity.finish();
			return;
		}
		pressedOnce = true;
		backKeyPressedTime = now;
		toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
		toast.show();
	}
}
