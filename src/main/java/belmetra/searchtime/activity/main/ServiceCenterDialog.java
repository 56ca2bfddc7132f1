/*
 * Untitled dialog with four choices: online, email, call and ok. Each click records a tag in text,
 * calls the stored listener directly and then dismisses. Because setOnDismissListener only stores
 * the listener, the callback fires through these explicit calls, and the caller reads the chosen
 * tag with getText inside it.
 */
package belmetra.searchtime.activity.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import belmetra.searchtime.R;

public final class ServiceCenterDialog extends Dialog {
    private Context mContext = null;

    private String text = "";

    private DialogInterface.OnDismissListener _listener;

    private TextView online_tv = null;
    private TextView email_tv = null;
    private TextView call_tv = null;
    private TextView ok_tv = null;

    public ServiceCenterDialog(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // 대화상자의 제목을 설정하지않음

        setContentView(R.layout.service_center_dialog);

        online_tv= (TextView)findViewById(R.id.online_tv);
        email_tv= (TextView)findViewById(R.id.email_tv);
        call_tv= (TextView)findViewById(R.id.call_tv);
        ok_tv= (TextView)findViewById(R.id.ok_tv);

        online_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set before the listener runs, so getText inside the callback returns
                // "online".
                text = "online";
                if(_listener != null)
                    _listener.onDismiss(ServiceCenterDialog.this);
                dismiss();
            }
        });
        email_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text = "email";
                if(_listener != null)
                    _listener.onDismiss(ServiceCenterDialog.this);
                dismiss();
            }
        });
        call_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text = "call";
                if(_listener != null)
                    _listener.onDismiss(ServiceCenterDialog.this);
                dismiss();
            }
        });
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text = "ok";
                if(_listener != null)
                    _listener.onDismiss(ServiceCenterDialog.this);
                dismiss();
            }
        });


        // If a listener was stored before the dialog was first shown, it is called once here while
        // text is still "" or holds the last choice.
        if(_listener != null) {
            _listener.onDismiss(ServiceCenterDialog.this);
        }

    }

    /**
     * Does not call the Dialog implementation, so dismiss() itself never notifies; only the click
     * handlers and onCreate invoke _listener.
     */
    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        _listener = listener;
    }

    public String getText() {
        return text;
    }
}
