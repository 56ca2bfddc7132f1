/*
 * A popup view that shows the notice held in ApplicationBase.NOTI_MESSAGE, rendered as HTML, with
 * a checkbox that hides it for the rest of the day. It starts hidden. showPopup does nothing while
 * the message is empty, and otherwise shows it unless the box was checked earlier on the same
 * calendar day. The day stamp comes from getDate and is saved as noti_time when OK is pressed with
 * the box checked.
 */
package belmetra.searchtime.activity.main.new_main;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.util.RbPreference;

public class NotificationLayout extends LinearLayout {

    private Button on_ok_btn;
    private CheckBox checkBox;
    public int width;
    public int height;

    private TextView message;

    private RbPreference pre;

    public NotificationLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.notification_popup, this, true);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        message = (TextView) findViewById(R.id.message);
        on_ok_btn = (Button) findViewById(R.id.on_ok_btn);


        pre = new RbPreference(context);

        on_ok_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the box unchecked, OK only hides the popup and saves nothing.
                if (checkBox.isChecked()) {
                    pre.put("noti_check", checkBox.isChecked());
                    pre.put("noti_time", getDate());

                }
                closePopup();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;


        // 처음 설정
        closePopup();

    }

    public void closePopup() {
        setVisibility(View.GONE);
    }

    public void showPopup() {
        if (ApplicationBase.NOTI_MESSAGE.equals("")) {
            return;
        }
        // The default parses to 0, so the notice shows until a choice has been saved; an
        // eight-digit yyyyMMdd value fits in an int.
        int preDate = Integer.valueOf(pre.getValue("noti_time", "00000000"));
        int today = Integer.valueOf(getDate());
        boolean eventCh =  pre.getValue("noti_check", false);

        boolean cBox = true;
        // A stamp from an earlier day resets the flag, so hiding lasts only until the date
        // changes.
        if (preDate < today) {
            pre.put("noti_check", false);
        } else if (preDate == today && eventCh) {
            cBox = false;
        }

        if(cBox) {
            setVisibility(View.VISIBLE);
            // Html.fromHtml turns the markup into styled text for the TextView.
            message.setText(Html.fromHtml(ApplicationBase.NOTI_MESSAGE));
        }
    }

    public String getDate(){
        long now = System.currentTimeMillis();
        Date mReDate = new Date(now);
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd");
        String newCurrentTime_Str = mFormat.format(mReDate);

        return newCurrentTime_Str;
    }

}
