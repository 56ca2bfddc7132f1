/*
 * Collects a six-digit OTP from a shuffled on-screen number pad and sends it to the server, either
 * to check it or to delete it. onCreate maps the ten pad keys and six digit slots into arrays,
 * reads the "opt_type" extra to pick the mode, wires the keys and shuffles the pad. Each key press
 * goes through set_no, which adds or removes a digit in value and in the matching slot. The sixth
 * digit triggers pin_Check, which starts CheckOpt or DeleteOpt. On a 200 reply either task sets
 * RESULT_OK and closes the screen for the caller.
 */
package belmetra.searchtime.activity.otp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.data.otp.CheckOtpData;
import belmetra.searchtime.data.otp.DeleteOtpData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;

public class CheckOTPActivity extends BaseActivity {

    private TextView tv_num0;
    private TextView tv_num1;
    private TextView tv_num2;
    private TextView tv_num3;
    private TextView tv_num4;
    private TextView tv_num5;
    private TextView tv_num6;
    private TextView tv_num7;
    private TextView tv_num8;
    private TextView tv_num9 = null;
    private ImageView iv_num_delete = null;

    private TextView tv_num_error = null;

    private TextView tv_num_number_1 = null;
    private TextView tv_num_number_2 = null;
    private TextView tv_num_number_3 = null;
    private TextView tv_num_number_4 = null;
    private TextView tv_num_number_5 = null;
    private TextView tv_num_number_6 = null;

    private TextView tv_num_number_1_line = null;
    private TextView tv_num_number_2_line = null;
    private TextView tv_num_number_3_line = null;
    private TextView tv_num_number_4_line = null;
    private TextView tv_num_number_5_line = null;
    private TextView tv_num_number_6_line = null;

    /**
     * Pad keys in layout order. After shuffling, each key's tag and text hold the digit it now
     * enters, which need not match its position.
     */
    private TextView[] m_atvPad;
    /**
     * The six entered-digit slots, indexed by digit position 0 to 5; m_atvNumber_line holds their
     * underline views at the same indexes.
     */
    private TextView[] m_atvNumber;
    private TextView[] m_atvNumber_line = null;
    /**
     * Digits 0 to 9, shuffled to lay out the pad.
     */
    private ArrayList<Integer> number = new ArrayList<Integer>();

    /**
     * Digits typed so far, never more than six characters.
     */
    private String value = "";

    /**
     * True when the extra asked for deletion; pin_Check then starts DeleteOpt instead of CheckOpt.
     */
    boolean isDeleteOtp ;

    private CDialog cDialog = new CDialog();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_check_otp);

        tv_num0 = (TextView) findViewById(R.id.tv_pin0);
        tv_num1 = (TextView) findViewById(R.id.tv_pin1);
        tv_num2 = (TextView) findViewById(R.id.tv_pin2);
        tv_num3 = (TextView) findViewById(R.id.tv_pin3);
        tv_num4 = (TextView) findViewById(R.id.tv_pin4);
        tv_num5 = (TextView) findViewById(R.id.tv_pin5);
        tv_num6 = (TextView) findViewById(R.id.tv_pin6);
        tv_num7 = (TextView) findViewById(R.id.tv_pin7);
        tv_num8 = (TextView) findViewById(R.id.tv_pin8);
        tv_num9 = (TextView) findViewById(R.id.tv_pin9);
        iv_num_delete = (ImageView) findViewById(R.id.iv_pin_delete);
        tv_num_error = (TextView) findViewById(R.id.tv_pin_error);
        tv_num_number_1 = (TextView) findViewById(R.id.tv_pin_number_1);
        tv_num_number_1_line = (TextView) findViewById(R.id.tv_pin_number_1_line);
        tv_num_number_2 = (TextView) findViewById(R.id.tv_pin_number_2);
        tv_num_number_2_line = (TextView) findViewById(R.id.tv_pin_number_2_line);
        tv_num_number_3 = (TextView) findViewById(R.id.tv_pin_number_3);
        tv_num_number_3_line = (TextView) findViewById(R.id.tv_pin_number_3_line);
        tv_num_number_4 = (TextView) findViewById(R.id.tv_pin_number_4);
        tv_num_number_4_line = (TextView) findViewById(R.id.tv_pin_number_4_line);
        tv_num_number_5 = (TextView) findViewById(R.id.tv_pin_number_5);
        tv_num_number_5_line = (TextView) findViewById(R.id.tv_pin_number_5_line);
        tv_num_number_6 = (TextView) findViewById(R.id.tv_pin_number_6);
        tv_num_number_6_line = (TextView) findViewById(R.id.tv_pin_number_6_line);


        // Refilled here so the list holds each digit exactly once before it is shuffled.
        number.clear();
        for (int i = 0; i < 10; i++) {
            number.add(i);
        }


        m_atvPad = new TextView[]{tv_num0, tv_num1, tv_num2, tv_num3, tv_num4, tv_num5, tv_num6, tv_num7, tv_num8, tv_num9};
        m_atvNumber = new TextView[]{tv_num_number_1, tv_num_number_2, tv_num_number_3, tv_num_number_4, tv_num_number_5, tv_num_number_6};
        m_atvNumber_line = new TextView[]{tv_num_number_1_line, tv_num_number_2_line, tv_num_number_3_line, tv_num_number_4_line, tv_num_number_5_line, tv_num_number_6_line};

        // Any opt_type other than "delete" means the code is checked.
        if (getIntent().getStringExtra("opt_type").equals("delete")) {
            isDeleteOtp = true;
        } else {
            isDeleteOtp = false;
        }

        // init_pinnumber gives each key its digit tag. set_no casts that tag, so the tags must
        // exist before any key press.
        click_listener_set();
        init_pinnumber();


    }

    /**
     * Closes without setting a result of its own.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Sends the whole value. set_no calls this once six digits are in.
     */
    public void pin_Check() {
        if (isDeleteOtp) {
            new DeleteOpt(value).execute();
        } else {
            new CheckOpt(value).execute();
        }
    }


    protected void click_listener_set() {
        // One listener serves all eleven keys: the delete key passes -1 to set_no, and a digit key
        // passes its tag from the last shuffle.
        View.OnClickListener keyboardLis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_pin_delete:
                        set_no(-1);
                        break;

                    case R.id.tv_pin0:
                    case R.id.tv_pin1:
                    case R.id.tv_pin2:
                    case R.id.tv_pin3:
                    case R.id.tv_pin4:
                    case R.id.tv_pin5:
                    case R.id.tv_pin6:
                    case R.id.tv_pin7:
                    case R.id.tv_pin8:
                    case R.id.tv_pin9:
                        // The tag, not the key's id, gives the digit, since shuffling moves digits
                        // between keys.
                        set_no((Integer) v.getTag());
                        break;
                }

            }
        };

        tv_num0.setOnClickListener(keyboardLis);
        tv_num1.setOnClickListener(keyboardLis);
        tv_num2.setOnClickListener(keyboardLis);
        tv_num3.setOnClickListener(keyboardLis);
        tv_num4.setOnClickListener(keyboardLis);
        tv_num5.setOnClickListener(keyboardLis);
        tv_num6.setOnClickListener(keyboardLis);
        tv_num7.setOnClickListener(keyboardLis);
        tv_num8.setOnClickListener(keyboardLis);
        tv_num9.setOnClickListener(keyboardLis);
        iv_num_delete.setOnClickListener(keyboardLis);
    }

    /**
     * Shuffles the ten digits and gives each key the digit at its own index as tag and label; e.g.
     * if number becomes [7, 2, ...], the first key shows and enters 7.
     */
    protected void shake_keybored() {

        Collections.shuffle(number);
        for (int i = (number.size() - 1); i > -1; i--) {
            int no = number.get(i);
            m_atvPad[i].setTag(no);
            m_atvPad[i].setText(String.valueOf(no));
        }
        // 숫자 카드 돌림
    }

    /**
     * -1 removes the last digit and any other value appends one. value's length is both the count
     * entered and the index of the next free slot.
     */
    protected void set_no(int no) {
        if (no == -1) {
            // 백 버튼 누를 시
            int length = value.length() - 1;

            // Nothing to remove when no digit has been entered.
            if (length < 0) {
                return;
            }

            // With value "123", length is 2, so value becomes "12" and slot 2 is cleared.
            value = value.substring(0, length);
            m_atvNumber[length].setText("");
            m_atvNumber_line[length].setBackgroundColor(getResources().getColor(R.color.BLACK));

        } else {
            // 숫자
            int length = value.length();

            // Ignores digit presses once six digits are in.
            if (length > 5) {
                return;
            }

            value += String.valueOf(no);

            // With value "12345", length is 5: the digit fills slot 5, value reaches six
            // characters and pin_Check runs.
            m_atvNumber[length].setText(String.valueOf(no));
            m_atvNumber_line[length].setBackgroundColor(getResources().getColor(R.color.BLACK));

            if (value.length() > 5) {
                pin_Check();
            }
        }
    }

    /**
     * The default reset also reshuffles the pad.
     */
    protected void init_pinnumber() {
        init_pinnumber(true);
    }

    /**
     * Clears every slot, value and the error text; when shuffle is true the pad is reshuffled
     * first.
     */
    protected void init_pinnumber(boolean shuffle) {
        if (shuffle) {
            shake_keybored();
        }
        for (int i = (m_atvNumber.length - 1); i > -1; i--) {
            m_atvNumber[i].setText("");
            m_atvNumber_line[i].setBackgroundColor(getResources().getColor(R.color.BLACK));
        }

        value = "";

        tv_num_error.setText("");
    }



    /**
     * Sends the entered code to be checked. otpNumber is captured when the task is created, so
     * later key presses do not change what is sent.
     */
    private class CheckOpt extends AsyncTask<Void, Void, Void> {
        private CheckOtpData checkOtpData = null;
        private String otpNumber = "";

        public CheckOpt(String otpNumber) {
            this.otpNumber = otpNumber;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(CheckOTPActivity.this);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Off the main thread, builds CheckOtpData from the session key with a fixed prefix
            // and the six digits.
            checkOtpData = new CheckOtpData("searchmining " + ApplicationBase.sessionkey,otpNumber);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // On 200 the caller receives RESULT_OK and the screen closes. Any other code sets
                // RESULT_CANCELED and shows the server message, and the screen stays open.
                if (checkOtpData.meta.code.equals("200")) {
                    cDialog.hideLoading();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    cDialog.hideLoading();
                    setResult(RESULT_CANCELED);
                    CommonUtil.showErrorPopup(CheckOTPActivity.this, checkOtpData.meta.msg);
                }
            } catch (Exception e) {
                // A missing meta or code throws into here, and the loading dialog is still hidden.
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(CheckOTPActivity.this, e.getMessage());

            }
        }

    }

    /**
     * Same flow as CheckOpt but with DeleteOtpData. A failed reply shows the message without
     * setting any result.
     */
    private class DeleteOpt extends AsyncTask<Void, Void, Void> {
        private DeleteOtpData deleteOtpData = null;
        private String otpNumber = "";

        public DeleteOpt(String otpNumber) {
            this.otpNumber = otpNumber;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(CheckOTPActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Off the main thread, builds DeleteOtpData from the session key with a fixed prefix
            // and the six digits.
            deleteOtpData = new DeleteOtpData("searchmining " + ApplicationBase.sessionkey,otpNumber);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (deleteOtpData.meta.code.equals("200")) {
                    cDialog.hideLoading();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(CheckOTPActivity.this, deleteOtpData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(CheckOTPActivity.this, e.getMessage());
            }
        }


    }


}
