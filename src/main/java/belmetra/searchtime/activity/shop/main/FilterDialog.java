/*
 * Lets the user toggle five shop filters and hands the choices back to the caller. The constructor
 * takes the current flags, and onCreate ticks the matching checkboxes. The apply button turns the
 * checkbox states into 0/1 flags and a comma-separated text, calls the caller's listener and
 * closes. The caller reads the results through getText and the getters inside that listener. The
 * close icon clears the text and closes without calling the listener.
 */
package belmetra.searchtime.activity.shop.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import belmetra.searchtime.R;

public final class FilterDialog extends Dialog {
    /**
     * Stays empty until apply is pressed. For example, ticking pet and takeout gives
     * "true,false,false,true,false".
     */
    private String text = "";
    private DialogInterface.OnDismissListener _listener;

    private CheckBox pet_check_cb = null,
            solo_check_cb = null,
            terrace_check_cb = null,
            takeout_check_cb = null,
            discount_check_cb = null;

    /**
     * Any nonzero value passed to the constructor shows as ticked, but apply stores only 0 or 1.
     * So a 2 passed in comes back as 1 if the box is left ticked.
     */
    private int is_pet = 0,
            is_solo = 0,
            is_terrace = 0,
            is_takeout = 0,
            is_discount = 0;


    public FilterDialog(Context context, int pet, int solo, int terrace, int take_out, int discount) {
        super(context);
        is_pet = pet;
        is_solo = solo;
        is_terrace = terrace;
        is_takeout = take_out;
        is_discount = discount;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filter_dialog);

        ImageView close_iv = (ImageView) findViewById(R.id.close_iv);
        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text marks the dialog as closed without applying, for a caller that
                // reads getText afterwards.
                text = "";
                dismiss();
            }
        });

        pet_check_cb = (CheckBox) findViewById(R.id.pet_check_cb);
        solo_check_cb = (CheckBox) findViewById(R.id.solo_check_cb);
        terrace_check_cb = (CheckBox) findViewById(R.id.terrace_check_cb);
        takeout_check_cb = (CheckBox) findViewById(R.id.takeout_check_cb);
        discount_check_cb = (CheckBox) findViewById(R.id.discount_check_cb);

        // Each checkbox starts ticked when its flag is nonzero and unticked when it is 0.
        if(is_pet == 0)
            pet_check_cb.setChecked(false);
        else
            pet_check_cb.setChecked(true);

        if(is_solo == 0)
            solo_check_cb.setChecked(false);
        else
            solo_check_cb.setChecked(true);

        if(is_terrace == 0)
            terrace_check_cb.setChecked(false);
        else
            terrace_check_cb.setChecked(true);

        if(is_takeout == 0)
            takeout_check_cb.setChecked(false);
        else
            takeout_check_cb.setChecked(true);

        if(is_discount == 0)
            discount_check_cb.setChecked(false);
        else
            discount_check_cb.setChecked(true);

        // A ticked filter's label turns orange (240,121,0) and an unticked one grey (149,149,149).
        // The other four checkboxes below follow the same rule.
        pet_check_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    pet_check_cb.setTextColor(Color.rgb(240,121,0));
                }else{
                    pet_check_cb.setTextColor(Color.rgb(149,149,149));
                }
            }
        });

        solo_check_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    solo_check_cb.setTextColor(Color.rgb(240,121,0));
                }else{
                    solo_check_cb.setTextColor(Color.rgb(149,149,149));
                }
            }
        });

        terrace_check_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    terrace_check_cb.setTextColor(Color.rgb(240,121,0));
                }else{
                    terrace_check_cb.setTextColor(Color.rgb(149,149,149));
                }
            }
        });

        takeout_check_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    takeout_check_cb.setTextColor(Color.rgb(240,121,0));
                }else{
                    takeout_check_cb.setTextColor(Color.rgb(149,149,149));
                }
            }
        });

        discount_check_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    discount_check_cb.setTextColor(Color.rgb(240,121,0));
                }else{
                    discount_check_cb.setTextColor(Color.rgb(149,149,149));
                }
            }
        });

        Button dialog_bt1 = (Button)findViewById(R.id.dialog_bt1);
        dialog_bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The booleans are written as "true" or "false" in the fixed order pet, solo,
                // terrace, takeout, discount.
                text = pet_check_cb.isChecked() +"," + solo_check_cb.isChecked() +"," + terrace_check_cb.isChecked()+"," + takeout_check_cb.isChecked()+","+ discount_check_cb.isChecked();

                if(pet_check_cb.isChecked())
                    is_pet = 1;
                else
                    is_pet = 0;

                if(solo_check_cb.isChecked())
                    is_solo = 1;
                else
                    is_solo = 0;
                if(terrace_check_cb.isChecked())
                    is_terrace = 1;
                else
                    is_terrace = 0;
                if(takeout_check_cb.isChecked())
                    is_takeout = 1;
                else
                    is_takeout = 0;
                if(discount_check_cb.isChecked())
                    is_discount = 1;
                else
                    is_discount = 0;

                // The listener runs before dismiss, so it sees the updated text and flags while
                // the dialog is still showing.
                if (_listener != null) _listener.onDismiss(FilterDialog.this);
                dismiss();
            }
        });
    }


    /**
     * Only stores the listener instead of registering it with Dialog. It therefore runs only when
     * the apply button calls it, not on every dismiss.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        _listener = listener;
    }


    public String getText() {
        return text;
    }

    /**
     * Each getter returns the flag given to the constructor until apply overwrites it.
     */
    public int getIsPet(){
        return is_pet;
    }

    public int getIsSolo(){
        return is_solo;
    }

    public int getIsTerrace(){
        return is_terrace;
    }

    public int getIsTakeout(){
        return is_takeout;
    }

    public int getIsDiscount(){
        return is_discount;
    }
}
