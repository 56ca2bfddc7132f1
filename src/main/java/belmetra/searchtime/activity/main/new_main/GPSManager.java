/*
 * Checks whether both the GPS and network location providers are enabled and, if so, reads the
 * current position into lat and lng and saves it to preferences; if not, it asks the user to open
 * the location settings. chkGpsService is the one entry point. A false result means a blocking
 * dialog is now showing and lat and lng keep their previous values, which start as the defaults
 * below. The settings screen is opened with startActivityForResult under GPS_CHECK, so its return
 * reaches the hosting activity's onActivityResult with that request code.
 */
package belmetra.searchtime.activity.main.new_main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.provider.Settings;

import belmetra.searchtime.R;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.GpsInfo;
import belmetra.searchtime.util.RbPreference;

public class GPSManager {

    /**
     * Request code for the location settings screen; the hosting activity sees it as requestCode
     * when that screen returns.
     */
    public static final int GPS_CHECK = 0;

    //GPS
    public String lat = "37.5665350";
    public String lng = "126.9779690";

    public GpsInfo gps;

    public Activity avt;


    public GPSManager(Activity avt) {
        this.avt = avt;
    }

    public boolean chkGpsService() {
        gps = new GpsInfo(avt);
        // A comma-separated list of the names of the enabled location providers.
        String providers = android.provider.Settings.Secure.getString(avt.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        // matches must match the whole string, so the .* on both sides turns each test into a
        // substring check: "gps,network" passes, while "network" alone fails and shows the dialog.
        if (!(providers.matches(".*gps.*") && providers.matches(".*network.*"))) {

            // GPS OFF 일때 Dialog 표시
            AlertDialog.Builder gsDialog = new AlertDialog.Builder(avt);
            gsDialog.setTitle(CommonUtil.typeface(avt.getResources().getString(R.string.main_location_setting)));
            // Not cancelable, so the settings button is the only way to close the dialog.
            gsDialog.setCancelable(false);
            gsDialog.setMessage(CommonUtil.typeface(avt.getResources().getString(R.string.main_location)));
            gsDialog.setPositiveButton(CommonUtil.typeface(avt.getResources().getString(R.string.main_setting)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    avt.startActivityForResult(intent, GPS_CHECK);
                }
            });

            AlertDialog gAlert = gsDialog.create();
            gAlert.setTitle(CommonUtil.typeface(avt.getResources().getString(R.string.main_location_setting)));
            gAlert.setIcon(R.mipmap.ic_launcher);
            gAlert.setCancelable(false);
            gAlert.show();
            return false;

        } else {
            gps = new GpsInfo(avt);


            // GPS 정보 가져오기
            lat = "" + gps.getLatitude();
            lng = "" + gps.getLongitude();
            // Kept for the screens that read the last location (Favorite_Shop_Activity).
            RbPreference pre = new RbPreference(avt.getApplicationContext());
            // Stored as float, so the saved values carry less precision than the doubles read
            // here.
            pre.put(RbPreference.LASTLATITUDE, (float) gps.getLatitude());
            pre.put(RbPreference.LASTLONGITUDE, (float) gps.getLongitude());

            new Geocoder(avt);

            return true;
        }
    }

}
