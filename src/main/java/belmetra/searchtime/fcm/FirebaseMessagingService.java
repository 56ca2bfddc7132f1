/*
 * Handles incoming push data messages by reading title and message from the data payload. A title
 * equal to the duplication_login string clears the stored session. The pair is then handed to an
 * open payment screen through its static ReceiveAct field, or it is shown as a system notification
 * that opens SplashActivity. The notification appears only when the PUSH preference is "1".
 */
package belmetra.searchtime.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.intro.SplashActivity;
import belmetra.searchtime.activity.shop.payment.Custompayment;
import belmetra.searchtime.activity.shop.payment.Custompayment_Youth;
import belmetra.searchtime.util.L;
import belmetra.searchtime.util.RbPreference;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * 설명 : FCM 서버로 부터 데이터가 수신 될 시 호출
     */

    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        L.e("fcm","test : fcm : 수신됨");

        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        L.e("fcm","test : fcm : title : " + title + " message : " + message);
        try
        {
            // A duplication_login title blanks SESSION and sets AUTO_LOGIN to "0". A null title
            // throws here and the exception is swallowed, so the notification step still runs.
            if(title.equals(getResources().getString(R.string.duplication_login)))
            {
                RbPreference preference = new RbPreference(this);

                preference.put("SESSION", "");
                preference.put("AUTO_LOGIN", "0");
            }
        }
        catch (Exception e)
        {

        }

        showNotification(this, title, message, new Intent(this, SplashActivity.class));


    }//onMessageReceived

    //Notification을 통해서 Push을 수신
    public void showNotification(Context context, String title, String message, Intent intent){

        NotificationManager notiManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // The resource string is compared first, so a null title cannot throw. A duplication_login
        // message never goes to a payment screen. Custompayment is checked before
        // Custompayment_Youth, so at most one screen gets the message.
        if(Custompayment.ReceiveAct != null && !getResources().getString(R.string.duplication_login).equals(title)) {
            Custompayment.ReceiveAct.setReceived(title, message);
        }
       else if(Custompayment_Youth.ReceiveAct != null && !getResources().getString(R.string.duplication_login).equals(title))
        {
            Custompayment_Youth.ReceiveAct.setReceived(title, message);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // On Android O and later a notification posted to "channel-01" is shown only once
                // this channel exists.
                NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
                notiManager.createNotificationChannel(notificationChannel);
            }
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builderNoti = new NotificationCompat.Builder(context, "channel-01").setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title).setDefaults(Notification.DEFAULT_SOUND).setContentText(message);
            RbPreference mPreference = new RbPreference(getApplicationContext());
            builderNoti.setSound(soundUri);
            // A pattern with a single zero delay has no on-periods, so the device does not
            // vibrate.
            long[] vibrate = {0}; //진동 off
            builderNoti.setVibrate(vibrate);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            builderNoti.setContentIntent(pendingIntent);

            //PUSH 설정 값이 1이면 알림을 띄운다.
            if (mPreference.getValue("PUSH", "1").equals("1")) {

                // The fixed id 1 makes each new notification replace the previous one.
                notiManager.notify(1, builderNoti.build());
            }
        }
    }
}
