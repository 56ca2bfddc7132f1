/*
 * A popup view that shows an event image only while the current time lies inside a start and end
 * time, with a checkbox the user can tick to hide it. It starts hidden. showPopup decides whether
 * to make it visible and loads the image with Glide. Checking the box and pressing OK saves
 * event_check and an hour stamp from getToday. Later showPopup calls then hide the popup only
 * while the current hour stamp equals the saved one.
 */
package belmetra.searchtime.activity.main.new_main;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import belmetra.searchtime.R;
import belmetra.searchtime.util.RbPreference;
import belmetra.searchtime.util.NetworkUtil;

public class MainEventLayout extends LinearLayout {

    private Context context;
    private Button on_ok_btn;
    private CheckBox checkBox;
    public int width;
    public int height;
    private ImageView imageView;

    private RbPreference pre;

    public MainEventLayout(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.popup_main_event, this, true);
        imageView =  (ImageView) findViewById(R.id.iv_event);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        on_ok_btn = (Button) findViewById(R.id.on_ok_btn);

        pre = new RbPreference(context);

        on_ok_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a checked box saves anything; pressing OK with the box unchecked just hides
                // the popup, so it shows again next time.
                if (checkBox.isChecked()) {
                    pre.put("event_check", checkBox.isChecked());
                    pre.put("event_time", getToday());

                }
                closePopup();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size in pixels, captured once at construction.
        width = dm.widthPixels;
        height = dm.heightPixels;

        // 처음 설정
        closePopup();
    }

    public void closePopup() {
        setVisibility(View.GONE);
    }

    public void showPopup(String start_time,String end_time,String aImg) {
        long start=0;
        long end=0;
        long today=0;
        try {
            start = getDate(start_time);
            end = getDate(end_time);
            today = getLongToday();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Both bounds are exclusive: a current time equal to start or end shows nothing.
        if(today>start && today<end){

            // The default parses to 0, so with nothing saved the popup is shown.
            int preDate = Integer.valueOf(pre.getValue("event_time", "0000000000"));
            int todayint = Integer.valueOf(getToday());
            boolean eventCh =  pre.getValue("event_check", false);

            boolean cBox = true;
            // A stamp from an earlier hour clears the flag so the choice does not carry over. A
            // stamp later than now also leaves cBox true.
            if (preDate < todayint) {
                pre.put("event_check", false);
            } else if (preDate == todayint && eventCh) {
                cBox = false;
            }

            if(cBox) {
                setVisibility(View.VISIBLE);
                // The image address goes through NetworkUtil.rewriteUrl before Glide loads it into
                // the view.
                Glide.with(context)
                        .load(NetworkUtil.rewriteUrl(aImg))
                        .into(imageView);
            }
        }
    }


    public String getToday(){
        long now = System.currentTimeMillis();
        Date mReDate = new Date(now);
        // Year, month, day and hour (0-23). This is the same string saved as event_time and
        // compared in showPopup.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMddHH");
        String newCurrentTime_Str = mFormat.format(mReDate);

        return newCurrentTime_Str;
    }

    /**
     * Epoch milliseconds, compared directly with the values getDate parses for start and end.
     */
    public long getLongToday(){
        long now = System.currentTimeMillis();
        return now;
    }

    public long getDate(String date) throws ParseException{
        // start_time and end_time must follow this pattern, with a space before a two-digit hour
        // (0-23).
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH");
        return dataFormat.parse(date).getTime();
    }

}
