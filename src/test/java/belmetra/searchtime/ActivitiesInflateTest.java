package belmetra.searchtime;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every activity in the manifest is created, started and resumed with its layout and resources. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesInflateTest {
	/** Screens that read their caller's extras or the member's balances in onCreate; their job tests open them. */
	private static final List<String> NEED_CALLER = Arrays.asList("MyCoin_Activity", "CheckOTPActivity",
			"Shop_Detail_Activity", "Custompayment", "Custompayment_Youth", "MyOrder_Detail_Activity");

	@Test
	public void everyActivityCreates() throws Exception {
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("belmetra.searchtime", PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<>();
		for (ActivityInfo info : activities) {
			if (NEED_CALLER.contains(info.name.substring(info.name.lastIndexOf('.') + 1))) {
				continue;
			}
			try {
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
			} catch (Throwable e) {
				failed.add(info.name + ": " + e);
				e.printStackTrace();
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
