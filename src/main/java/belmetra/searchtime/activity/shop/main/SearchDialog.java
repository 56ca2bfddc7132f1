/*
 * Asks for a search word and returns it to the caller. The apply button copies the text box into
 * text, calls the stored listener and closes. The close icon empties text and closes without
 * calling the listener, because setOnDismissListener only stores the listener rather than
 * registering it with Dialog.
 */
package belmetra.searchtime.activity.shop.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import belmetra.searchtime.R;

public final class SearchDialog extends Dialog {
    private String text = "";
    private DialogInterface.OnDismissListener _listener;
    private EditText search_et = null;
    public SearchDialog(Context context) {
        super(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_dialog);
        search_et = (EditText)findViewById(R.id.search_et);
        ImageView close_iv = (ImageView)findViewById(R.id.close_iv);
        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text = "";
                dismiss();
            }
        });
        Button dialog_bt1 = (Button)findViewById(R.id.dialog_bt1);
        dialog_bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The word is taken as typed, with no trimming, so an empty box returns "".
                text = search_et.getText().toString();
                if (_listener != null) _listener.onDismiss(SearchDialog.this);
                dismiss();
            }
        });
    }


    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        _listener = listener;
    }


    public String getText() {
        return text;
    }
}
