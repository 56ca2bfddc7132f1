/*
 * Runs a screen where the user types an order amount and pays all of it with points from the
 * balance in ApplicationBase.POINT. Two text watchers keep both fields comma-formatted and clamp
 * the points to the balance and to the amount. They use moneyResult and pointResult to stop their
 * own setText calls from looping. The pay button needs an amount of at least MIN_POINT with points
 * exactly equal to it, then opens the PIN screen; a RESULT_OK return leads through a confirmation
 * dialog to PaymentCallAsyncTask, which on success shows the countdown popup and stores the order
 * id. setReceived, reachable through the static ReceiveAct, then either sends
 * OrderRequestAsyncTask for that id or closes the popup, and a back press during the popup sends
 * PaymentCancleAsyncTask instead.
 */
package belmetra.searchtime.activity.shop.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.data.mem.PayCoinPointData;
import belmetra.searchtime.data.shop.Payment_Call_Data;
import belmetra.searchtime.data.shop.Payment_Cancle_Data;
import belmetra.searchtime.data.shop.ShopData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;

public class Custompayment_Youth extends BaseActivity{

    /**
     * Holds the live instance from onCreate until onDestroy and is null otherwise, so any holder
     * of it must check for null before calling setReceived.
     */
    public static Custompayment_Youth ReceiveAct;
    /**
     * Balance parsed once in init; a later change to ApplicationBase.POINT is not seen by this
     * screen.
     */
    private double myPoint = 0.0;
    private double usePoint = 0.0;
    private TextView my_point_tv;
    private EditText price_et , point_et;
    private ShopData s_data;
    private CDialog cDialog = new CDialog();
    /**
     * Last text the amount watcher wrote; the watcher skips input equal to it, which ends the
     * re-entry caused by its own setText.
     */
    private String moneyResult = "";
    /**
     * Same role as moneyResult for the points field; it is also set to "0" when the balance is
     * under MIN_POINT.
     */
    private String pointResult = "";
    /**
     * Request code for the PIN screen, matched again in onActivityResult.
     */
    private static final int PIN_NUMBER = 4;
    /**
     * Used both as the smallest balance that may spend points and as the smallest payable amount.
     */
    private static final int MIN_POINT= 1000;
    private DecimalFormat commaDf = new DecimalFormat("#,###");
    /**
     * Order id from the last successful PaymentCallAsyncTask; the cancel request on back press
     * sends this copy, while setReceived matches the popup's copy.
     */
    private String ot_id="";
    private PaymentPopupLayout paymentPopup;
    private static final int RESET_TIME = 1000 * 60 * 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_payment_youth);
        ReceiveAct = this;
        init();
    }

    private void init(){
        // Shop whose s_id is sent by each of the three server tasks below.
        this.s_data = (ShopData)getIntent().getSerializableExtra("s_data");
        my_point_tv = (TextView)findViewById(R.id.my_point);
        point_et = (EditText)findViewById(R.id.point_et);
        price_et = (EditText)findViewById(R.id.price_et);
        myPoint = Double.valueOf(ApplicationBase.POINT);
        price_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!TextUtils.isEmpty(charSequence.toString())){
                    if(!charSequence.toString().equals(moneyResult)){
                            // Strips commas and reformats, e.g. typing a fifth digit gives "12345"
                            // → "12,345"; the setText below re-enters this method with "12,345",
                            // which equals moneyResult, so that pass does nothing.
                            moneyResult = commaDf.format(Double.parseDouble(charSequence.toString().replaceAll(",","")));
                            price_et.setText(moneyResult);
                            // setSelection puts the cursor after the last character of the new
                            // text, so typing continues at the end.
                            price_et.setSelection(moneyResult.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        point_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!TextUtils.isEmpty(charSequence.toString())){
                    if(!charSequence.toString().equals(pointResult)){
                        // With a balance under MIN_POINT any entry is replaced by "0"; the
                        // re-entry from setText sees "0" equal to pointResult and stops.
                        if(myPoint < MIN_POINT){
                            Toast.makeText(Custompayment_Youth.this, getResources().getString(R.string.min_point_error_message), Toast.LENGTH_SHORT).show();
                            pointResult = "0";
                        }else {
                            // clamp the entered points to the owned points and to the order amount
                            if (getPointToDouble() > myPoint) {
                                // The cast drops the fraction, so a balance of 2500.7 shows as
                                // "2,500", or the amount when that is smaller.
                                pointResult = commaDf.format(Double.parseDouble(String.valueOf((int) Math.min(myPoint, getMoneyToDouble())).toString().replaceAll(",", "")));
                            } else {
                                // An entry within the balance but above the amount is cut to the
                                // amount, e.g. amount 5,000, balance 8,000, typed 6000 → "5,000";
                                // otherwise the entry is only reformatted.
                                if(getMoneyToDouble()<getPointToDouble()) {
                                    pointResult = commaDf.format(Double.parseDouble(String.valueOf(getMoneyToDouble()).toString().replaceAll(",", "")));
                                }else{
                                    pointResult = commaDf.format(Double.parseDouble(charSequence.toString().replaceAll(",", "")));
                                }
                            }
                        }
                        // This setText fires the watcher again, and the equality check with
                        // pointResult ends that second pass.
                        point_et.setText(pointResult);
                        point_et.setSelection(pointResult.length());
                    }else{
                        if(charSequence.toString().equals("")){
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Fills the balance label with the floored balance.
        setPoint(myPoint);

        // The popup is laid over the content at the full screen size in pixels and stays GONE
        // until PaymentCallAsyncTask calls startLayout.
        paymentPopup = new PaymentPopupLayout(this);
        addContentView(paymentPopup,new RelativeLayout.LayoutParams(paymentPopup.width,paymentPopup.height));
    }

    /**
     * Reads the amount field with commas removed and an empty field counted as 0, e.g. "12,500" →
     * 12500.0; text that is not a number throws NumberFormatException.
     */
    public double getMoneyToDouble(){
        String price = String.valueOf(price_et.getText().toString()).toString().replaceAll(",","");
        String returnStr = "";
        if(price.equals("")){
            returnStr = "0";
        }else{
            returnStr = price;
        }
        return Double.valueOf(returnStr);
    }
    /**
     * Same parsing as getMoneyToDouble, applied to the points field.
     */
    public double getPointToDouble(){
        String price = String.valueOf(point_et.getText().toString()).toString().replaceAll(",","");
        String returnStr = "";
        if(price.equals("")){
            returnStr = "0";
        }else{
            returnStr = price;
        }
        return Double.valueOf(returnStr);
    }
    /**
     * Builds "(" + prefix + whole points + "P)" and colors only the digits black, e.g. 2500.7 →
     * 2500, colored from the end of the prefix over four characters. The no-argument setPoint
     * overload below does something else.
     */
    private void setPoint(double point){
        String set_point_st = "("+getResources().getString(R.string.use_point_start_ment);
        int set_point_i = (int)Math.floor(point);
        SpannableStringBuilder set_point_ssb = new SpannableStringBuilder(set_point_st + set_point_i + "P)");
        int point_len = String.valueOf(set_point_i).length();
        set_point_ssb.setSpan(new ForegroundColorSpan(Color.BLACK), set_point_st.length(), set_point_st.length() + point_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        my_point_tv.setText("");
        my_point_tv.append(set_point_ssb);
    }
    /**
     * The three comparisons sort every amount of at least MIN_POINT: on amount 3,000, points 2,000
     * give the not-enough toast, 4,000 give the over-amount toast, and only 3,000 open the PIN
     * screen.
     */
    public void onPayEvent(View v){//결제하기 클릭이벤트
        double price = getMoneyToDouble();
        double point = getPointToDouble();
        if(price < MIN_POINT){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.min_money), Toast.LENGTH_SHORT).show();
        }else {
            if(point < price) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.there_are_not_enough_points), Toast.LENGTH_SHORT).show();
            }else if(point > price){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.amount_is_below_points), Toast.LENGTH_SHORT).show();
            }else if(price == point){
                Intent pin_keypad_intent = new Intent(getApplicationContext(), PinNumberAct.class);
                startActivityForResult(pin_keypad_intent, PIN_NUMBER);
            }
        }
    }
    /**
     * Fills the points field with as much as can be used, unless the balance is under MIN_POINT.
     */
    public void onAllUsePoint(View v){
        if(myPoint < MIN_POINT){
            Toast.makeText(this, getResources().getString(R.string.min_point_error_message), Toast.LENGTH_SHORT).show();
        }else {
            setPoint();
        }
    }
    /**
     * Picks the truncated balance when the amount exceeds it, else the amount; String.valueOf
     * gives e.g. "5000.0", which the points watcher parses and rewrites as "5,000".
     */
    public void setPoint(){
        if(getMoneyToDouble() > myPoint){
            usePoint = (int) myPoint;
        }else{
            usePoint = getMoneyToDouble();
        }
        point_et.setText(String.valueOf(usePoint));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The confirmation dialog opens only when the PIN screen returns RESULT_OK (a verified PIN).
        if(requestCode == PIN_NUMBER && resultCode == RESULT_OK){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(CommonUtil.typeface(getResources().getString(R.string.custom_payment_caution)));
            builder.setMessage("포인트 결제 진행을 하시겠습니까?");
            builder.setPositiveButton(CommonUtil.typeface(getResources().getString(R.string.yes)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Amount and points go as double strings such as "5000.0", with coin
                            // "0"; both are read from the fields at the moment Yes is tapped.
                            new PaymentCallAsyncTask("SSC", "0", getMoneyToDouble() + "", getPointToDouble() + "").execute();
                        }
                    });
            builder.setNegativeButton(CommonUtil.typeface(getResources().getString(R.string.no)),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle(CommonUtil.typeface(getResources().getString(R.string.custom_payment_ok)));
            alertDialog.setIcon(R.mipmap.ic_launcher);
            // Only the Yes or No button closes the dialog.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Closes the screen directly, without the cancel request that onBackPressed sends while the
     * popup is visible.
     */
    public void onBackEvent(View v){
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the popup shows, back does not leave the screen; it asks the server to cancel
        // ot_id, and the popup closes only on a 200 reply.
        if(paymentPopup.getVisibility()==View.VISIBLE) {
            new PaymentCancleAsyncTask(ot_id).execute();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not keep this finished activity.
        ReceiveAct = null;
    }

    /**
     * Acts only while the popup is visible and id equals the popup's ot_id, so results for other
     * or already closed orders are dropped. Result "1" continues the payment and any other value
     * closes the popup. Work is posted to the main looper because AsyncTask.execute and view
     * changes need the UI thread.
     */
    public void setReceived(final String id,final String result){
        if(id==null || result==null){
            return;
        }
        if(result.equals("1")){
            if(paymentPopup.getVisibility()==View.VISIBLE){
                if(id.equals(paymentPopup.ot_id)){
                    // The amounts are re-read from the fields at this moment rather than taken
                    // from the earlier order call. Posted to the main looper like the failure branch.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            new OrderRequestAsyncTask("SSC","0",getMoneyToDouble()+"",getPointToDouble()+"","0",paymentPopup.ot_id).execute();
                        }
                    });
                }
            }
        }else{
            if(paymentPopup.getVisibility()==View.VISIBLE){
                if(id.equals(paymentPopup.ot_id)){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // endLayout also stops the countdown and resets it to its full length.
                            Custompayment_Youth.this.paymentPopup.endLayout();
                            Toast.makeText(Custompayment_Youth.this,getResources().getString(R.string.payment_fail_ment),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

    }

    /**
     * Creates the order on the server: Payment_Call_Data is built in doInBackground, and
     * onPostExecute reacts on the UI thread; a loading dialog covers the screen in between.
     */
    private class PaymentCallAsyncTask extends AsyncTask<Void, Void, Void> {
        private String type;
        private String orderMoney;
        private Payment_Call_Data payment_call_data = null;
        private String coin = "";
        private String point = "";

        public PaymentCallAsyncTask(String type, String coin, String orderMoney, String point) {
            this.type = type;
            this.orderMoney = orderMoney;
            this.coin = coin;
            this.point = point;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(Custompayment_Youth.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg) {
            // The session key is sent prefixed with "searchtime "; the last argument is fixed at
            // "0".
            payment_call_data = new Payment_Call_Data("searchtime " + ApplicationBase.sessionkey, s_data.s_id, orderMoney, type, coin, point, "0");
            return null;
        }

        @Override
        protected void onPostExecute(Void re) {
            super.onPostExecute(re);
            try {
                cDialog.hideLoading();
                // A missing meta or code raises an exception, which the catch below turns into an
                // error popup, like a non-200 reply.
                if (payment_call_data.meta.code.equals("200")) {
                    paymentPopup.startLayout();
                    // ot_id is stored twice: the cancel task sends this activity field, and
                    // setReceived matches the popup's copy.
                    ot_id = payment_call_data.ot_id;
                    paymentPopup.setOrderId(ot_id);
                } else {
                    CommonUtil.showErrorPopup(Custompayment_Youth.this,
                            payment_call_data.meta.code + " : " + payment_call_data.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Custompayment_Youth.this, e.getMessage());
            }
        }
    }

    /**
     * Completes the order named by ot_id with the user id, shop, amounts and fee "0"; its ot_id
     * field hides the activity's field of the same name.
     */
    private class OrderRequestAsyncTask extends AsyncTask<Void, Void, Void> {

        private PayCoinPointData payCoinPointData = null;
        private String coin = "";
        private String point = "";
        private String fee="";
        private String ot_id = "";
        private String type;
        private String orderMoney;

        public OrderRequestAsyncTask(String type, String coin, String orderMoney, String point,String fee,String ot_id) {
            this.type = type;
            this.orderMoney = orderMoney;
            this.coin = coin;
            this.point = point;
            this.fee = fee;
            this.ot_id = ot_id;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(Custompayment_Youth.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg) {
            payCoinPointData = new PayCoinPointData("searchtime " + ApplicationBase.sessionkey, ApplicationBase.u_id, s_data.s_id, type, coin, orderMoney, point, "0",fee,ot_id);
            return null;
        }

        @Override
        protected void onPostExecute(Void re) {
            super.onPostExecute(re);
            try {
                cDialog.hideLoading();
                // On 200 the finish screen opens and this activity ends, which clears ReceiveAct
                // in onDestroy.
                if (payCoinPointData.meta.code.equals("200")) {
                    Intent intent = new Intent(getApplicationContext(), Payment_finish.class);
                    startActivity(intent);
                    finish();
                } else {
                    CommonUtil.showErrorPopup(Custompayment_Youth.this,
                            payCoinPointData.meta.code + " : " + payCoinPointData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Custompayment_Youth.this, e.getMessage());
            }
        }
    }

    /**
     * Cancels the order for the given id; a non-200 reply leaves the popup visible, so another
     * back press sends the request again.
     */
    private class PaymentCancleAsyncTask extends AsyncTask<Void, Void, Void> {
        private Payment_Cancle_Data payment_cancle_data = null;
        private String ot_id ="";

        public PaymentCancleAsyncTask(String ot_id) {
            this.ot_id = ot_id;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(Custompayment_Youth.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg) {
            payment_cancle_data = new Payment_Cancle_Data("searchtime " + ApplicationBase.sessionkey , this.ot_id,s_data.s_id);
            return null;
        }

        @Override
        protected void onPostExecute(Void re) {
            super.onPostExecute(re);
            try {
                cDialog.hideLoading();
                if (payment_cancle_data.meta.code.equals("200")) {
                    paymentPopup.endLayout();
                    // Same failure toast as a setReceived result other than "1".
                    Toast.makeText(Custompayment_Youth.this,getResources().getString(R.string.payment_fail_ment),Toast.LENGTH_SHORT).show();
                } else {
                    CommonUtil.showErrorPopup(Custompayment_Youth.this,
                            payment_cancle_data.meta.code + " : " + payment_cancle_data.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Custompayment_Youth.this, e.getMessage());
            }
        }
    }
}
