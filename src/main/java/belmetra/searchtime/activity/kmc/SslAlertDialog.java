/*
 * Builds a confirmation dialog for a web page certificate error. Confirming tells the
 * SslErrorHandler to proceed with the load; cancelling tells it to stop.
 */
package belmetra.searchtime.activity.kmc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public class SslAlertDialog {
    private SslErrorHandler handler = null;
    private AlertDialog dialog = null;

    public SslAlertDialog(SslErrorHandler _handler, Activity _activity)
    {
        // The dialog is built only when both arguments are non-null, so show() requires that both
        // were given.
        if (_handler != null && _activity != null)
        {
            this.handler = _handler;

            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setMessage("위 사이트 인증서가 올바르지 않습니다. 계속 진행하시겠습니까?");
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Continues loading the page despite the certificate error.
                    handler.proceed();
                }
            });
            builder.setNegativeButton("취소", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Stops the load that hit the certificate error.
                    handler.cancel();
                }
            });


            dialog  = builder.create();
        }
    }

    public void show()
    {
        dialog.show();
    }
}
