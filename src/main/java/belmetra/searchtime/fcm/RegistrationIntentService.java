/*
 * Publishes the device's current push token inside the app. Each handled intent sends a local
 * REGISTRATION_GENERATING broadcast, then a REGISTRATION_COMPLETE broadcast that carries the token
 * under the "token" extra. FirebaseInstanceIDService starts it on every token refresh.
 */
package belmetra.searchtime.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationIntentService extends IntentService {
    /**
     * device의 토큰을 받아와 broadcast로 전달한다.
     * onTokenRefresh가 호출될 때마다 실행된다.
     */
    private static final String TAG = "RegistrationIntentService";


    public RegistrationIntentService() {
        // The name is given to the IntentService worker thread on which onHandleIntent runs.
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_GENERATING));
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", FirebaseInstanceId.getInstance().getToken());

        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
