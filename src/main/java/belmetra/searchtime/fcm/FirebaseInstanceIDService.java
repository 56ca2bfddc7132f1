package belmetra.searchtime.fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    /**
     * 설명 : 토큰 갱신을 하게 되었을 경우,
     * RegistrationIntentService를 시작시키는 것이 이 서비스의 목적이다.
     */

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * This runs whenever the FCM token changes. RegistrationIntentService reads the new token and
     * broadcasts it to local listeners.
     */
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this,RegistrationIntentService.class);
        startService(intent);
    }
}
