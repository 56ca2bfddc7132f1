/*
 * Shows a full-screen overlay with a countdown for one pending order. startLayout makes it visible
 * and schedules a Timer task that lowers the count each second and posts to timerHandler to show
 * it. When the count drops below zero, or on a call from outside, endLayout cancels the task,
 * resets the count to MAX_TIME, and through handler hides the view and clears ot_id.
 */
package belmetra.searchtime.activity.shop.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import belmetra.searchtime.R;

public class PaymentPopupLayout extends RelativeLayout {

    private int MAX_TIME = 60;
    public Context context;
    private TextView timer;
    private int time1seccond = MAX_TIME;
    private Timer timerSchedule = new Timer();
    private TimerTask tt;
    public int width,height;
    public String ot_id;

    public PaymentPopupLayout(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.payment_check_popup,this,true);
        timer = (TextView) findViewById(R.id.timer);
        setVisibility(GONE);
        DisplayMetrics size = getResources().getDisplayMetrics();
        width = size.widthPixels;
        height = size.heightPixels;
        this.ot_id = "";
    }
    public void startLayout(){
        setVisibility(VISIBLE);
        tt = new TimerTask() {
            @Override
            public void run() {
                time1seccond--;
                Message msg = timerHandler.obtainMessage();
                timerHandler.sendMessage(msg);
                if(time1seccond<0){
                    endLayout();
                }
            }
        };
        // Zero delay and a one-second period: the first tick shows 59 at once, and endLayout runs
        // on the tick that reaches -1.
        timerSchedule.schedule(tt, 0, 1000);
    }
    final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            timer.setText(""+time1seccond);
        }
    };
    /**
     * Must follow startLayout, since tt is set only there; the hide goes through handler so this
     * method can also be called from the timer thread.
     */
    public void endLayout(){
        tt.cancel();
        tt = null;
        time1seccond = MAX_TIME;
        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                handler.sendMessage(msg);
            }
        }.start();
    }
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setVisibility(GONE);
            ot_id = "";
        }
    };

    public void setOrderId(String ot_id){
        this.ot_id = ot_id;
    }

}
