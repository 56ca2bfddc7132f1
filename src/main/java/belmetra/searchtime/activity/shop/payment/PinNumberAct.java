/*
 * Asks for a four-digit PIN on a keypad whose ten digit labels are shuffled, then checks it
 * through PinNumberCheckData. Each digit press appends the button's label to value and shows one
 * more circle. At four digits, PinNumberCheckAsyncTask encodes value with AesBaseCipher and builds
 * the check. A "success" result sets the static Pin to 2 and returns RESULT_OK; a mismatch clears
 * the entry and reports the attempt count. Close and back return result code 1.
 */
package belmetra.searchtime.activity.shop.payment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.data.mem.PinNumberCheckData;
import belmetra.searchtime.util.AesBaseCipher;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.RbPreference;

public class PinNumberAct extends BaseActivity {
    /**
     * Starts at 1 and becomes 2 after a successful check; being static, it keeps that value for
     * later instances in the same process.
     */
    static int Pin=1;
    Button Ok_Btn;
    Button Del_Btn;
    Button close_btn;
    TextView error_Tv;
    /**
     * Count of consecutive mismatches, kept from 0 to 2 between checks; see the trace in
     * onPostExecute.
     */
    int failCheck;
    RbPreference mPreference;
    String mSessionKeyStr;
    String oldValue;

    /**
     * The ten digit buttons; button idNumbers[a] is labelled with number.get(a), so the digit on
     * each key changes with every shuffle.
     */
    int[] idNumbers = {R.id.pin1_btn, R.id.pin2_btn, R.id.pin3_btn, R.id.pin4_btn, R.id.pin5_btn, R.id.pin6_btn,
            R.id.pin7_btn, R.id.pin8_btn, R.id.pin9_btn, R.id.pin0_btn};

    ArrayList<Integer> number = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinnumber_form);

        mPreference = new RbPreference(PinNumberAct.this);
        // The stored SESSION value is itself used as a preference key, and the value under that
        // key is read.
        mSessionKeyStr = mPreference.getValue(mPreference.getValue("SESSION", ""), "");

        pin_Circle[0] = (ImageView) findViewById(R.id.pin_circle1);
        pin_Circle[1] = (ImageView) findViewById(R.id.pin_circle2);
        pin_Circle[2] = (ImageView) findViewById(R.id.pin_circle3);
        pin_Circle[3] = (ImageView) findViewById(R.id.pin_circle4);

        pin_Line[0] = (ImageView) findViewById(R.id.pin_line1);
        pin_Line[1] = (ImageView) findViewById(R.id.pin_line2);
        pin_Line[2] = (ImageView) findViewById(R.id.pin_line3);
        pin_Line[3] = (ImageView) findViewById(R.id.pin_line4);

        Del_Btn = (Button) findViewById(R.id.Del_btn);
        close_btn = (Button) findViewById(R.id.close_btn);


        RandomNumber();

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1);
                finish();
            }
        });

        for (int a = 0; a < idNumbers.length; a++) {
            final Button button = (Button) findViewById(idNumbers[a]);
            button.setText(String.valueOf(number.get(a)));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label, not the button's position, supplies the digit, which is what lets
                    // the shuffled layout work. btnCheck counts digits so far, so the n-th digit
                    // lights circle index n-1.
                    value += button.getText().toString();
                    btnCheck++;
                    pin_Circle[btnCheck - 1].setVisibility(View.VISIBLE);

                    // 4자리 입력 완료 시 확인 요청
                    if (value.length() == 4) {
                        cDialog.showLoading(PinNumberAct.this);
                        new PinNumberCheckAsyncTask().execute();
                    }
                }
            });
        }


    }//Create

    int btnCheck = 0;
    String value = "";
    ImageView[] pin_Circle = new ImageView[4];
    ImageView[] pin_Line = new ImageView[4];
    private CDialog cDialog = new CDialog();

    /**
     * Reshuffles and relabels the same ten buttons; their click listeners read the label at press
     * time, so they need no rebinding.
     */
    public void Rearrangement() {

        RandomNumber();

        for (int a = 0; a < idNumbers.length; a++) {
            final Button button = (Button) findViewById(idNumbers[a]);
            button.setText(String.valueOf(number.get(a)));
        }


    }

    /**
     * 버튼 클릭 이벤트
     * @param view 클릭된 뷰
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Del_btn:
                // With nothing entered, delete just resets value and hides the first circle;
                // otherwise it drops the last digit and hides that digit's circle.
                if (btnCheck == 0) {
                    value = "";
                    pin_Circle[0].setVisibility(View.GONE);
                } else {
                    pin_Circle[btnCheck - 1].setVisibility(View.GONE);
                    value = value.substring(0, value.length() - 1);
                    btnCheck--;
                }
                System.out.println(btnCheck);
                System.out.println(value);
                break;
        }
    }

    /**
     * 페이지 빠져 나갈 때 이벤트
     */
    @Override
    public void onBackPressed() {
        setResult(1);
        finish();

    }

    /**
     * 0부터 9까지 숫자를 섞음
     */
    public void RandomNumber() {
        // Clearing first keeps the list at exactly ten entries, 0 to 9, on each call.
        number.clear();

        for (int i = 0; i < idNumbers.length; i++) {
            number.add(i);
        }
        Collections.shuffle(number);
    }

    /**
     * PIN 번호 확인
     */
    private class PinNumberCheckAsyncTask extends AsyncTask<Void, Void, Void> {
        private PinNumberCheckData pinNumberCheckData = null;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(PinNumberAct.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The session key goes with a "searchtime " prefix, and the PIN is passed to
            // PinNumberCheckData only after AesBaseCipher encoding.
            pinNumberCheckData = new PinNumberCheckData("searchtime " + ApplicationBase.sessionkey, AesBaseCipher.AesBaseEncode(value));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                if (pinNumberCheckData.meta.code.equals("200")) {
                    if(pinNumberCheckData.result.pincheck.equals("success")) {
                        Pin = 2;
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        TextView error_Tv = (TextView) findViewById(R.id.password_check);
                        error_Tv.setVisibility(View.VISIBLE);
                        // failCheck is raised only to show the attempt number in the message, then
                        // lowered again before the real update below.
                        failCheck++;
                        error_Tv.setText(getResources().getString(R.string.pin_number_error1, "" + failCheck));
                        failCheck--;

                        for(int i = 0; i < btnCheck; i++) {
                            pin_Circle[i].setVisibility(View.GONE);
                        }

                        value = "";
                        btnCheck = 0;

                        // Traced from 0: the first mismatch shows 1 and leaves failCheck at 1, the
                        // second shows 2 and leaves 2, and the third shows 3 and then hits 2 here.
                        // The message then switches, the keypad is reshuffled and the count
                        // restarts at 0.
                        if (failCheck == 2) {
                            error_Tv.setText(getResources().getString(R.string.pin_number_error3));
                            Rearrangement();
                            failCheck = 0;
                        } else {
                            failCheck++;
                        }
                    }

                    cDialog.hideLoading();
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(PinNumberAct.this, pinNumberCheckData.meta.code + " : " + pinNumberCheckData.meta.msg);
                    for(int i = 0; i < btnCheck; i++) {
                        pin_Circle[i].setVisibility(View.GONE);
                    }
                    value = "";
                    btnCheck = 0;
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(PinNumberAct.this, e.getMessage());
                for(int i = 0; i < btnCheck; i++) {
                    pin_Circle[i].setVisibility(View.GONE);
                }
                value = "";
                btnCheck = 0;
            }
        }
    }
}
