// Plain stand-in for Firebase Instance ID (firebase-iid): FirebaseInstanceIdService, a plain Service.
// Nothing calls onTokenRefresh by itself here; a host or test calls it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
