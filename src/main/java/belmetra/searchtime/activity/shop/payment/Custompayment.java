/*
 * Lets the user pay a shop an amount in won, split between points and one of four coins, with the
 * coin part worked out from a quote fetched from the server. Each successful quote fetch refills
 * the four quotes and the fee rate, then arms a one-shot timer that fetches again after five
 * minutes, so quotes keep refreshing while the screen is open. Both input fields reformat
 * themselves with commas and call selectCoinType, which works out coin due plus fee and shows it
 * on the pay button. Paying runs local checks, then the PIN screen, then a confirmation dialog,
 * then a payment-call request that opens a popup holding an order id. A later setReceived call
 * with that id either submits the order or closes the popup with a failure message; back while the
 * popup shows sends a cancel request instead of leaving.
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
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.data.comm.CoinQuoteData;
import belmetra.searchtime.data.mem.PayCoinPointData;
import belmetra.searchtime.data.shop.Payment_Call_Data;
import belmetra.searchtime.data.shop.Payment_Cancle_Data;
import belmetra.searchtime.data.shop.ShopData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;

public class Custompayment extends BaseActivity {

    private static final String typeSSC = "SSC";
    private static final String typeBTC = "BTC";
    private static final String typeETH = "ETH";
    private static final String typePAC = "PAC";


    /**
     * Request code for the PIN screen, matched in onActivityResult; it is not a PIN length.
     */
    private static final int PIN_NUMBER = 4;
    /**
     * Serves two limits: the smallest point balance that may be spent, and the smallest payment
     * amount onPayEvent accepts.
     */
    private static final int MIN_POINT = 1000;
    /**
     * 1000 * 60 * 5 = 300,000 ms, the five-minute delay before the timer fetches quotes again.
     */
    private static final int RESET_TIME = 1000 * 60 *5;



    /**
     * Public static handle to the open screen, set in onCreate and cleared to null in onDestroy,
     * so code that uses it must check for null.
     */
    public static Custompayment ReceiveAct;

    private ShopData s_data;

    /**
     * Balances are copied from ApplicationBase once in init and are not refreshed while the screen
     * is open.
     */
    private double myPoint = 0;
    private double mySSC = 0;
    private double myBTC = 0;
    private double myETH = 0;
    private double myPAC = 0;
    private double usePoint = 0;
    /**
     * Quotes are won per one coin; each stays 0 until the first successful quote fetch, which
     * makes getUseCoin return 0.
     */
    private double SSCQuote = 0;
    private double BTCQuote = 0;
    private double ETHQuote = 0;
    private double PACQuote = 0;
    /**
     * Fee rate as a fraction of the coin paid: getFee multiplies coin by it and setFeeMent
     * multiplies it by 100 for display.
     */
    private double fee = 0;


    private ImageView ssc_coin_image;
    private ImageView btc_coin_image;
    private ImageView eth_coin_image;
    private ImageView pac_coin_image;
    private EditText price_et;
    private EditText point_et;
    private TextView coin_price_tv = null;
    private CDialog cDialog = new CDialog();

    private Button btn_payment;
    private LinearLayout custom_payment_coin1_layout = null;
    private LinearLayout custom_payment_coin2_layout = null;
    private LinearLayout custom_payment_coin3_layout = null;
    private LinearLayout custom_payment_coin4_layout = null;
    /**
     * The four coin tiles, which changeCoinImage walks to highlight the chosen one.
     */
    private ArrayList<LinearLayout> btLayoutList;
    private TextView mycoin_view;
    private TextView my_point_tv;
    /**
     * Empty until init calls selectCoinType(typeSSC); getCoinPrice returns 0 for any value other
     * than the four types.
     */
    private String coinType ="";
    private TextView day_tv;
    private ImageView iv_check_ic;

    private TextView tv_fee_ment;


    /**
     * Last text each watcher wrote; comparing new text with it stops the watcher's own setText
     * from re-entering the format step forever.
     */
    private String moneyResult = "";
    private String pointResult = "";
    /**
     * commaDf groups thousands and rounds to a whole number; dotDf keeps up to 8 decimals without
     * trailing zeros, so 1.50000000 prints as "1.5".
     */
    private DecimalFormat commaDf = new DecimalFormat("#,###");
    private DecimalFormat dotDf = new DecimalFormat("#.########");
    /**
     * Terms checkbox state, flipped by onCheckEvent; onPayEvent refuses to go on while it is
     * false.
     */
    boolean isCheck = false;


    /**
     * One Timer serves the whole screen and is cancelled in onDestroy; tt holds the refresh task
     * now pending, if any.
     */
    private Timer timer = new Timer();
    private TimerTask tt;
    public Double input_coin;
    private PaymentPopupLayout paymentPopup;

    /**
     * Order id from the last successful payment call, sent by the cancel request when back is
     * pressed with the popup open.
     */
    private String ot_id = "";
    /**
     * Built with no Looper, so it runs on the thread that creates the activity; every getCoinPrice
     * call posts to it, so the balance label follows the selected coin a moment later rather than
     * at once. An unknown coinType leaves the label as it was.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(coinType.equals(typeSSC)){
                mycoin_view.setText(getMyCoinTailCut(mySSC)+ " SSC");
            }else if(coinType.equals(typeBTC)){
                mycoin_view.setText(getMyCoinTailCut(myBTC)+ " BTC");
            }else if(coinType.equals(typeETH)){
                mycoin_view.setText(getMyCoinTailCut(myETH)+ " ETH");
            }else if(coinType.equals(typePAC)){
                mycoin_view.setText(getMyCoinTailCut(myPAC)+ " PAC");
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_payment);

        ReceiveAct = this;
        init();
    }


    private void init() {
        // s_id from this extra is sent with the payment-call, order and cancel requests.
        s_data = (ShopData) getIntent().getSerializableExtra("s_data");

        custom_payment_coin1_layout = (LinearLayout) findViewById(R.id.custom_payment_coin1_layout);
        custom_payment_coin2_layout = (LinearLayout) findViewById(R.id.custom_payment_coin2_layout);
        custom_payment_coin3_layout = (LinearLayout) findViewById(R.id.custom_payment_coin3_layout);
        custom_payment_coin4_layout = (LinearLayout) findViewById(R.id.custom_payment_coin4_layout);

        ssc_coin_image = (ImageView) findViewById(R.id.ssc_coin_image);
        btc_coin_image = (ImageView) findViewById(R.id.btc_coin_image);
        eth_coin_image = (ImageView) findViewById(R.id.eth_coin_image);
        pac_coin_image = (ImageView) findViewById(R.id.pac_coin_image);

        mycoin_view = (TextView) findViewById(R.id.mycoin_view);
        my_point_tv = (TextView) findViewById(R.id.my_point);
        price_et = (EditText) findViewById(R.id.price_et);
        point_et = (EditText) findViewById(R.id.point_et);
        coin_price_tv = (TextView) findViewById(R.id.coin_price_tv);
        day_tv = (TextView) findViewById(R.id.day_tv);
        btn_payment = (Button) findViewById(R.id.btn_payment);
        iv_check_ic = (ImageView) findViewById(R.id.iv_check_ic);
        tv_fee_ment = (TextView) findViewById(R.id.tv_fee_ment);
        input_coin = 0.0;


        // Parsed once here; a balance string that is not numeric makes Double.valueOf throw.
        myPoint = Double.valueOf(ApplicationBase.POINT);
        myBTC = Double.valueOf(ApplicationBase.BTC_COIN);
        mySSC = Double.valueOf(ApplicationBase.SSC_COIN);
        myETH = Double.valueOf(ApplicationBase.ETH_COIN);
        myPAC = Double.valueOf(ApplicationBase.PAC_COIN);


        price_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Skips empty text and text equal to moneyResult, which is exactly what the
                // setText below feeds back into this method.
                if (!TextUtils.isEmpty(charSequence.toString()) && !charSequence.toString().equals(moneyResult)) {
                    // Typing 5 after "1,234" gives "1,2345", which becomes 12345 and then
                    // "12,345".
                    moneyResult = commaDf.format(Double.parseDouble(charSequence.toString().replaceAll(",", "")));//replace를 하지않으면 ,는 제거가 되지 않는다. 지워주지 않으면 parsedouble은 에러가 된다.
                    price_et.setText(moneyResult);
                    // Puts the caret at the end, since setText does not keep the typed position.
                    price_et.setSelection(moneyResult.length());
                    // If the amount drops below the points entered, points are refilled: with
                    // points 5,000, amount cut to 3,000 and a balance of 8,500, setPoint writes
                    // "3000.0", which the point watcher turns into "3,000".
                    if(getInputMoneyToInt() < getInputPointToDouble()){
                        setPoint();
                    }
                    selectCoinType(coinType);
                    
                }else if(charSequence.toString().equals("")){
                    // A cleared field still recomputes coin due, now as if the amount were 0.
                    selectCoinType(coinType);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        point_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same guard as the amount watcher, using pointResult.
                if (!TextUtils.isEmpty(charSequence.toString()) && !charSequence.toString().equals(pointResult)) {

                    // Below 1000 points none may be used, so the field is forced to "0".
                    if(myPoint<MIN_POINT){
                        Toast.makeText(Custompayment.this, getResources().getString(R.string.min_point_error_message), Toast.LENGTH_SHORT).show();
                        pointResult = "0";
                    }else {
                        // Points are clamped to the smaller of the balance, truncated to a whole
                        // number, and the amount. With a balance of 8,500.7 and an amount of
                        // 20,000, typing 9000 gives "8,500"; with an amount of 5,000, "5,000".
                        if(getInputPointToDouble() > myPoint){
                            int usePoint = (int)Math.min(myPoint, getInputMoneyToInt());
                            pointResult = commaDf.format(Double.parseDouble(String.valueOf(usePoint).toString().replaceAll(",", "")));//replace를 하지않으면 ,는 제거가 되지 않는다. 지워주지 않으면 parsedouble은 에러가 된다.
                        }else if(getInputMoneyToInt() < getInputPointToDouble()){
                            double usePoint = getInputMoneyToInt();
                            pointResult = commaDf.format(Double.parseDouble(String.valueOf(usePoint).toString().replaceAll(",", "")));//replace를 하지않으면 ,는 제거가 되지 않는다. 지워주지 않으면 parsedouble은 에러가 된다.
                        }else{
                            // A value within both limits is only reformatted, e.g. "2500" becomes
                            // "2,500".
                            pointResult = commaDf.format(Double.parseDouble(charSequence.toString().replaceAll(",", "")));
                        }
                    }
                    // This setText calls the watcher again with pointResult, which the guard above
                    // then lets through without change.
                    point_et.setText(pointResult);
                    point_et.setSelection(pointResult.length());
                    selectCoinType(coinType);

                }else if(charSequence.toString().equals("")){
                    selectCoinType(coinType);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The quote fetch runs in the background, so the selectCoinType call below first sees
        // quotes of 0; the pay button text updates only on the next edit or coin choice, while the
        // price label is updated when the fetch returns.
        setCurruntTime();
        addCoinLayout();
        selectCoinType(typeSSC);
        // The setPoint(double) overload only writes the balance label; setPoint() with no
        // arguments fills the point field.
        setPoint(myPoint);

        paymentPopup = new PaymentPopupLayout(Custompayment.this);
        // The popup is laid over the content; its visibility decides what back does and whether
        // setReceived acts.
        addContentView(paymentPopup, new RelativeLayout.LayoutParams(paymentPopup.width, paymentPopup.height));


    }

    /**
     * Returns a new task each time because a java.util.Timer will not schedule a task that was
     * already scheduled or cancelled.
     */
    public TimerTask task() {
        return new TimerTask() {
            @Override
            public void run() {
                // The Timer runs this on its own thread; the quote task is started on the main
                // looper, as AsyncTask requires.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setCurruntTime();
                    }
                });

            }
        };
    }

    /**
     * Cancels any pending refresh first so only one is waiting; since each successful fetch calls
     * this, a manual refresh restarts the five-minute wait. A failed fetch arms nothing, which
     * ends automatic refreshes until the refresh button is used.
     */
    private void startTimer() {
        if (tt != null) {
            tt.cancel();
        }

        tt = task();
        // The single-delay schedule runs once; refreshing continues only because the next fetch
        // calls this method again.
        timer.schedule(tt, RESET_TIME);

    }

    private void setCurruntTime(){
        // Starts a quote fetch; called from init, the timer task and onRefreshEvent.
        new CoinQuoteAsyncTask().execute();
    }

    /**
     * 약관 동의 체크
     */
    public void onCheckEvent(View v) {
        // Each tap flips the state and swaps the checkbox image to match.
        isCheck = !isCheck;
        if (isCheck) {
            iv_check_ic.setBackgroundResource(R.drawable.check_ic_act);
        } else {
            iv_check_ic.setBackgroundResource(R.drawable.check_ic);
        }
    }


    /**
     * Shows the balance floored to a whole number, e.g. 8,500.7 as "8500P" inside the label text.
     */
    private void setPoint(double point){
        String ment1 = "("+getResources().getString(R.string.use_point_start_ment);
        String ment2 = ")";
        int p = (int)(Math.floor(point));
        SpannableStringBuilder ssb = new SpannableStringBuilder(ment1 + p +"P"+ ment2);
        int pLength=String.valueOf(p).length();
        // Colours only the digits: the span starts after ment1 and runs for the digit count of p.
        ssb.setSpan(new ForegroundColorSpan(Color.BLACK),ment1.length() ,ment1.length()+pLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        my_point_tv.setText("");
        my_point_tv.append(ssb);
    }


    private void addCoinLayout() {

        btLayoutList = new ArrayList<LinearLayout>();
        btLayoutList.add(custom_payment_coin1_layout);
        btLayoutList.add(custom_payment_coin2_layout);
        btLayoutList.add(custom_payment_coin3_layout);
        btLayoutList.add(custom_payment_coin4_layout);
    }


    /**
     * 결제 이벤트
     */
    public void onPayEvent(View v) {
        
        // getUseCoin returns a dotDf string without grouping separators, so it parses straight
        // back into a double.
        double inputCoin = Double.valueOf(getUseCoin());
        double myCoin = 0;

        // myCoin stays 0 if coinType matches none of the four types.
        if(coinType.equals(typeSSC)){
            myCoin = mySSC;
        }else if(coinType.equals(typeBTC)){
            myCoin = myBTC;
        }else if(coinType.equals(typeETH)){
            myCoin = myETH;
        }else if(coinType.equals(typePAC)){
            myCoin = myPAC;
        }

        // Fee is in coin units, the coin due times the fee rate.
        Double coin_fee = Double.valueOf(getFee());


        // These checks run in this order and only the first failure is shown: amount below
        // MIN_POINT (1,000), no quote yet while part of the amount is due in coin, coin price
        // above the balance, terms not agreed, then price plus fee above the balance. The PIN
        // screen opens only when all of them pass.
        if(getInputMoneyToInt() < MIN_POINT){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.min_money),Toast.LENGTH_SHORT).show();
        }else if(getCoinPrice(coinType) == 0 && getInputMoneyToInt() > getInputPointToDouble()){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.custom_payment_no_quote), Toast.LENGTH_SHORT).show();
        }else if (inputCoin > myCoin) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.custom_payment_lack), Toast.LENGTH_SHORT).show();
        }else if(!isCheck){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.payment_fee_agree_ment), Toast.LENGTH_SHORT).show();
        }else if(inputCoin + coin_fee > myCoin){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.payment_fees_ment), Toast.LENGTH_SHORT).show();
        } else {
            // The result comes back through onActivityResult with request code PIN_NUMBER.
            startActivityForResult(new Intent(getApplicationContext(), PinNumberAct.class), PIN_NUMBER);
        }
    }


    /**
     * 현재 시세 갱신
     */
    public void onRefreshEvent(View v) {
        setCurruntTime();
    }

    /**
     * 입력한 결제 금액
     */

    public int getInputMoneyToInt() {
        // Commas are removed before parsing; an empty field counts as 0, and non-digit text or a
        // value past Integer.MAX_VALUE makes Integer.valueOf throw.
        String mEdit = price_et.getText().toString().replace(",","");
        int ret = 0;
        if (!mEdit.equals("")) {
            ret = Integer.valueOf(mEdit);
        }
        return ret;
    }

    public double getInputPointToDouble() {
        // Parsed as a double because setPoint() can leave text such as "3000.0" in the field
        // before its watcher reformats it.
        String mEdit = point_et.getText().toString().replace(",","");
        double ret = 0;
        if (!mEdit.equals("")) {
            ret = Double.valueOf(mEdit);
        }
        return ret;
    }

    public void onDeleteCoin(View view){
        // Clearing to "" sends the point watcher to its empty branch, so no formatting or clamping
        // runs.
        pointResult ="";
        point_et.setText(pointResult);
        point_et.setSelection(pointResult.length());
        selectCoinType(coinType);
    }


    /**
     * 포인트 사용 금액 전부
     */
    public void onAllUsePoint(View view) {

        // Same minimum-balance rule the point watcher applies to typed input.
        if(myPoint<MIN_POINT){
            Toast.makeText(this, getResources().getString(R.string.min_point_error_message), Toast.LENGTH_SHORT).show();
        }else {
            setPoint();
        }
    }

    /**
     * 포인트 사용 버튼 선택하면
     */
    public void setPoint(){

        if(getInputMoneyToInt() > myPoint){
            usePoint=(int)myPoint;
        }else {
            usePoint = getInputMoneyToInt();
        }

        point_et.setText(String.valueOf(usePoint));

    }


    /**
     * Coin due is (amount - points) / quote, kept to 8 decimals with HALF_DOWN. Amount 50,000,
     * points 10,000 and quote 30,000 give 40,000 / 30,000 = 1.33333333. A quote of 0, as before
     * the first fetch returns, makes divide throw ArithmeticException, which is caught below as 0
     * coin; onPayEvent refuses to pay while the quote is 0 and coin is due.
     */
    public String getUseCoin() {
        // Overwrites the usePoint field on each call, so its value always reflects the last read
        // of the point field.
        usePoint = getInputPointToDouble();
        //원화 결제 금액
        double inputMoney =  getInputMoneyToInt() - usePoint;

        double quote = getCoinPrice(coinType);
        //코인 선택 가격

        BigDecimal inputMoneyDecimal = new BigDecimal(inputMoney);
        BigDecimal coinDecimal = new BigDecimal(quote);
        BigDecimal coin;

        try {
            // Eight places with HALF_DOWN, so an exact tie such as 0.123456785 becomes 0.12345678.
            coin = inputMoneyDecimal.divide(coinDecimal, 8, RoundingMode.HALF_DOWN);
        } catch (Exception e) {
            coin = new BigDecimal(0);
        }

        // toPlainString keeps the value free of exponent form before dotDf trims trailing zeros; a
        // zero result prints as "0".
        double UseCoin = Double.valueOf(coin.toPlainString());

        return dotDf.format(UseCoin);
    }

    /**
     * With 1.5 coin due and a fee rate of 0.01, returns "0.015"; before the first quote fetch the
     * rate is 0 and the result is "0".
     */
    public String getFee(){

        //사용하는 코인
        double useCoin = Double.valueOf(getUseCoin());

        double feeCoin = useCoin * fee;
        return dotDf.format(feeCoin);

    }

    private String popupMent(){

        String firstMent = "";
        // Labels the payment "Point" when no coin is due, that is when points cover the whole
        // amount.
        String coin = Float.valueOf(getUseCoin()) == 0.0f ? "Point" : coinType;

        firstMent = firstMent + "* "+getResources().getString(R.string.coin_payment_pay_coin)+" : "+coin+"\n";
        double feePercent = this.fee * 100;

        // Adding as BigDecimal from the two strings keeps the shown total exact, e.g. "1.5" plus
        // "0.015" gives "1.515"; a rate of 0.01 shows as 1.0%.
        BigDecimal feeCoin = new BigDecimal(getFee());
        BigDecimal useCoin = new BigDecimal(getUseCoin());
        String total_string = useCoin.add(feeCoin).toString();



        firstMent = firstMent + "* 결제금액 + 수수료"+feePercent+"% = "+total_string+"\n";
        firstMent = firstMent + "* 전송 요청 하시겠습니까?";

        return firstMent;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == PIN_NUMBER) {

            getFee();

            // Only RESULT_OK from the PIN screen (a verified PIN) leads to the confirmation dialog.
            // Any other result, including a pad left without one, ends here.
            if(resultCode==RESULT_OK){

                AlertDialog.Builder builder = new AlertDialog.Builder(Custompayment.this);

                builder.setTitle(CommonUtil.typeface(getResources().getString(R.string.custom_payment_caution)));
                builder.setMessage(popupMent());

                builder.setPositiveButton(CommonUtil.typeface(getResources().getString(R.string.yes)),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int id){
                                // The quote goes out as a double's text, e.g. 30000.0 as
                                // "30000.0".
                                String quote = "";
                                if(coinType.equals(typeSSC)) {
                                    quote = quote + SSCQuote;
                                }else if(coinType.equals(typeBTC)) {
                                    quote = quote + BTCQuote;
                                }else if(coinType.equals(typeETH)) {
                                    quote = quote + ETHQuote;
                                }else if(coinType.equals(typePAC)) {
                                    quote = quote + PACQuote;
                                }
                                // Coin, amount, points and quote are read again when Yes is
                                // tapped, not taken from the moment onPayEvent ran, so a quote
                                // refresh in between changes what is sent.
                                new PaymentCallAsyncTask(coinType,getUseCoin(),getInputMoneyToInt()+"", getInputPointToDouble()+"",quote).execute();
                            }
                        }
                );
                builder.setNegativeButton(CommonUtil.typeface(getResources().getString(R.string.no)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }
                );
                AlertDialog dialog = builder.create();
                // Replaces the title given to the builder above.
                dialog.setTitle(CommonUtil.typeface(getResources().getString(R.string.custom_payment_ok)));
                dialog.setIcon(R.mipmap.ic_launcher);
                // Not cancellable, so the dialog closes only through Yes or No.
                dialog.setCancelable(false);
                dialog.show();
            }


        }




    }

    /**
     *  뒤로가기 이벤트
     */

    public void onBackEvent(View v) {

        backEvent();

    }

    @Override
    public void onBackPressed() {

        // With the popup open, back sends a cancel for the pending order and the screen stays; the
        // popup closes only if the cancel succeeds.
        if(paymentPopup.getVisibility()==View.VISIBLE) {
            new PaymentCancleAsyncTask(ot_id).execute();
        }else {
            // The default back handling finishes the activity; backEvent also drops the pending
            // refresh task.
            super.onBackPressed();
            backEvent();
        }
    }

    /**
     * Cancels only the pending task; the Timer itself is cancelled in onDestroy.
     */
    private void backEvent(){
        if (tt != null) {
            tt.cancel();
        }
        tt = null;
        finish();
    }


    public void onSelectLayout1Event(View view) {
        // Each of the four tile handlers highlights its own tile, sets its own icon to the "on"
        // image and the rest to the plain one, then switches the coin type.
        changeCoinImage(custom_payment_coin1_layout);
        ssc_coin_image.setBackgroundResource(R.drawable.ic_ssc_on);
        //각각의 코인형태마다 바뀌는 이미지 셋팅
        btc_coin_image.setBackgroundResource(R.drawable.ic_btc);
        eth_coin_image.setBackgroundResource(R.drawable.ic_eth);
        pac_coin_image.setBackgroundResource(R.drawable.ic_papa);


        selectCoinType(typeSSC);

    }

    public void onSelectLayout2Event(View view) {
        changeCoinImage(custom_payment_coin2_layout);
        ssc_coin_image.setBackgroundResource(R.drawable.ic_ssc);
        btc_coin_image.setBackgroundResource(R.drawable.ic_btc_on);
        eth_coin_image.setBackgroundResource(R.drawable.ic_eth);
        pac_coin_image.setBackgroundResource(R.drawable.ic_papa);

        selectCoinType(typeBTC);
    }

    public void onSelectLayout3Event(View view) {
        changeCoinImage(custom_payment_coin3_layout);
        ssc_coin_image.setBackgroundResource(R.drawable.ic_ssc);
        btc_coin_image.setBackgroundResource(R.drawable.ic_btc);
        eth_coin_image.setBackgroundResource(R.drawable.ic_eth_on);
        pac_coin_image.setBackgroundResource(R.drawable.ic_papa);

        selectCoinType(typeETH);
    }

    public void onSelectLayout4Event(View view) {
        changeCoinImage(custom_payment_coin4_layout);
        ssc_coin_image.setBackgroundResource(R.drawable.ic_ssc);
        btc_coin_image.setBackgroundResource(R.drawable.ic_btc);
        eth_coin_image.setBackgroundResource(R.drawable.ic_eth);
        pac_coin_image.setBackgroundResource(R.drawable.ic_papa_on);

        selectCoinType(typePAC);
    }

    /**
     * Central recompute for the coin choice, called by both watchers, the tile handlers,
     * onDeleteCoin and init. With amount 50,000, points 10,000, quote 30,000 and rate 0.01, the
     * button reads 1.33333333 + 0.01333333 = "1.34666666 SSC" plus the payment label.
     */
    private void selectCoinType(String type) {
        coinType = type;

        // getCoinPrice also posts to handler here, which refreshes the balance label for the new
        // type.
        coin_price_tv.setText("1" + coinType + " = " + getCoinPrice(coinType) + getResources().getString(R.string.custom_payment_won));

        // Both strings are parsed into BigDecimal so the button total is summed exactly rather
        // than in double.
        BigDecimal useCoin = new BigDecimal(getUseCoin());
        BigDecimal feeCoin = new BigDecimal(getFee());

        // 코인 10 + 수수료 1 = 11 코인

        btn_payment.setText(useCoin.add(feeCoin).toString() + " " + coinType + " " + getResources().getString(R.string.custom_payment_payment));
    }

    /**
     * Returns 0 for an unknown type or before the first fetch; every call also queues a
     * balance-label update through handler, a side effect shared by all callers.
     */
    private double getCoinPrice(String type) {


        double price = 0;
        if (type.equals(typeSSC)) {
            price = SSCQuote;
        } else if (type.equals(typeBTC)) {
            price = BTCQuote;
        }else if (type.equals(typeETH)) {
            price = ETHQuote;
        }  else if (type.equals(typePAC)) {
            price = PACQuote;
        }

        Message msg = handler.obtainMessage();

        handler.sendMessage(msg);

        return price;
    }

    private String getMyCoinTailCut(double myCoin) {
        // Shows the balance with at most eight decimals and no trailing zeros.
        return dotDf.format(myCoin);
    }

    private void changeCoinImage(LinearLayout layout) {


        // Tiles are matched by view id; the chosen one gets the first border drawable and every
        // other one the second.
        for (int i = 0; i < btLayoutList.size(); i++) {

            if (btLayoutList.get(i).getId() == layout.getId()) {
                btLayoutList.get(i).setBackgroundResource(R.drawable.border_00000000_f07900);

            } else {
                btLayoutList.get(i).setBackgroundResource(R.drawable.border_00000000_959595);
            }
        }
    }


    /**
     * Builds CoinQuoteData in doInBackground and reads its meta and result on the main thread in
     * onPostExecute.
     */
    private class CoinQuoteAsyncTask extends AsyncTask<Void, Void, Void> {
        private CoinQuoteData coinQuoteData = null;


        @Override
        protected void onPreExecute() {

            cDialog.showLoading(Custompayment.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            coinQuoteData = new CoinQuoteData("searchtime " + ApplicationBase.sessionkey);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The catch covers missing meta or result and non-numeric quote or fee text, closing
            // the loading dialog and showing the exception message.
            try {
                // Quotes and fee change only on "200"; any other code keeps the previous values
                // and arms no new timer.
                if (coinQuoteData.meta.code.equals("200")) {
                    BTCQuote = Double.valueOf(coinQuoteData.result.btcQuote);
                    SSCQuote = Double.valueOf(coinQuoteData.result.sscQuote);
                    ETHQuote = Double.valueOf(coinQuoteData.result.ethQuote);
                    PACQuote = Double.valueOf(coinQuoteData.result.pacQuote);
                    fee = Double.valueOf(coinQuoteData.result.fee);
                    // Updates the price label only; the pay button keeps its old total until the
                    // next edit or coin choice.
                    coin_price_tv.setText("1" + coinType + " = " + getCoinPrice(coinType) + getResources().getString(R.string.custom_payment_won));

                    setFeeMent(coinQuoteData.result.fee);


                    // 시세 갱신 시각 표시
                    long now = System.currentTimeMillis();
                    Date date = new Date(now);
                    // Stamps the refresh with the device's local date and time.
                    SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String formatDate = sdfNow.format(date);
                    day_tv.setText(formatDate);
                    startTimer();

                } else {
                    CommonUtil.showErrorPopup(Custompayment.this, coinQuoteData.meta.code + " : " + coinQuoteData.meta.msg);
                }

                cDialog.hideLoading();

            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Custompayment.this, e.getMessage());
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReceiveAct = null;
        // Stops the timer thread and drops any pending refresh; this Timer cannot schedule tasks
        // after this.
        timer.cancel();

    }

    /**
     * Acts only when both arguments are non-null, the popup is showing and ot_id matches the
     * popup's order; status "1" submits the order and any other status closes the popup with a
     * failure message.
     */
    public void setReceived(String ot_id, String status){

        if(ot_id != null && status != null) {
            if (status.equals("1")) {

                if (paymentPopup.getVisibility() == View.VISIBLE && ot_id.equals(paymentPopup.ot_id)) {
                    // The push arrives on the messaging service's thread; the order task is started
                    // on the main looper, as in the failure branch below.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String fee = getFee();


                            String SelectCoinPrice = "";

                            if (coinType.equals(typeSSC)) {
                                SelectCoinPrice = SelectCoinPrice + SSCQuote;
                            } else if (coinType.equals(typeBTC)) {
                                SelectCoinPrice = SelectCoinPrice + BTCQuote;
                            } else if (coinType.equals(typeETH)) {
                                SelectCoinPrice = SelectCoinPrice + ETHQuote;
                            } else if (coinType.equals(typePAC)) {
                                SelectCoinPrice = SelectCoinPrice + PACQuote;
                            }

                            // Sends the same values as the payment call plus the fee string and
                            // the popup's order id, all read from the fields as they stand now.
                            new OrderRequestAsyncTask(coinType, getUseCoin(), getInputMoneyToInt() + "", getInputPointToDouble() + "", SelectCoinPrice, fee, paymentPopup.ot_id).execute();
                        }
                    });
                }

            } else {
                //일단 실패시 이런식으로
                if (paymentPopup.getVisibility() == View.VISIBLE && ot_id.equals(paymentPopup.ot_id)) {
                    Handler mHandler = new Handler(Looper.getMainLooper()); //저 바깥에서 접근시 필요
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Closes the popup, so later calls for this order find it hidden and
                            // do nothing.
                            paymentPopup.endLayout();
                            //fail
                            Toast.makeText(Custompayment.this, getResources().getString(R.string.payment_fail_ment), Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }
        }
    }

    /**
     * "0.5" shows as 50.0%; a non-numeric fee makes Float.valueOf throw, which the quote task's
     * catch turns into an error popup.
     */
    public void setFeeMent(String fee){

        float txtFee = Float.valueOf(fee);
        txtFee = txtFee * 100;
        tv_fee_ment.setText(getResources().getString(R.string.payment_fee_first_ment)+" "+txtFee+"% "+getResources().getString(R.string.payment_fee_last_ment));
    }


    /**
     * Final step of a payment, run after setReceived gets status "1"; a "200" reply opens the
     * finish screen and closes this one.
     */
    private class OrderRequestAsyncTask extends AsyncTask<Void, Void, Void>{

        private PayCoinPointData payCoinPointData = null;
        private String coin = "";
        private String type;
        private String orderMoney;
        private String point;
        private String price;
        private String fee;
        private String ot_id;

        public OrderRequestAsyncTask(String type, String coin,String orderMoney,String point,String price,String fee, String ot_id){
            this.type = type;
            this.orderMoney = orderMoney;
            this.coin = coin;
            this.point = point;
            this.fee = fee;
            this.ot_id = ot_id;
            this.price = price;
        }

        @Override
        protected void onPreExecute() {

            cDialog.showLoading(Custompayment.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... values) {

            // Field order here differs from the task's own constructor: user id and shop id come
            // first, then type, coin, amount, points, price, fee and order id.
            payCoinPointData = new PayCoinPointData("searchtime " + ApplicationBase.sessionkey, ApplicationBase.u_id, s_data.s_id,type,coin,orderMoney,point,price,fee,ot_id);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {

                cDialog.hideLoading();
                if (payCoinPointData.meta.code.equals("200")) {
                    Intent intent = new Intent(getApplicationContext(),Payment_finish.class);
                    startActivity(intent);
                    // Finishing here means back from the finish screen does not return to this
                    // payment screen.
                    backEvent();


                } else {
                    CommonUtil.showErrorPopup(Custompayment.this, payCoinPointData.meta.code + " : " + payCoinPointData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Custompayment.this, e.getMessage());
            }
        }

    }

    /**
     * First server step after the confirmation dialog; a "200" reply carries the order id that the
     * popup and setReceived use.
     */
    private class PaymentCallAsyncTask extends AsyncTask<Void, Void, Void>{

        private Payment_Call_Data payment_call_data = null;
        private String coin = "";
        private String type;
        private String orderMoney;
        private String point;
        private String price;

        public PaymentCallAsyncTask(String type, String coin,String orderMoney,String point,String price){
            this.type = type;
            this.orderMoney = orderMoney;
            this.coin = coin;
            this.point = point;
            this.price = price;
        }

        @Override
        protected void onPreExecute() {

            cDialog.showLoading(Custompayment.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... values) {

            payment_call_data = new Payment_Call_Data("searchtime " + ApplicationBase.sessionkey, s_data.s_id,orderMoney,type,coin,point,price);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {

                cDialog.hideLoading();
                if (payment_call_data.meta.code.equals("200")) {
                    //팝업창 오픈
                    paymentPopup.startLayout();
                    // Stored on the activity for the back-press cancel and on the popup for
                    // matching in setReceived.
                    ot_id = payment_call_data.ot_id;
                    paymentPopup.setOrderId(ot_id);
                } else {
                    CommonUtil.showErrorPopup(Custompayment.this, payment_call_data.meta.code + " : " + payment_call_data.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Custompayment.this, e.getMessage());
            }
        }

    }


    /**
     * Cancels the pending order; on a non-"200" reply the popup stays open, so back can send the
     * cancel again.
     */
    private class PaymentCancleAsyncTask extends AsyncTask<Void, Void, Void>{

        private Payment_Cancle_Data payment_cancle_data = null;
        private String ot_id;

        public PaymentCancleAsyncTask (String ot_id) {
            this.ot_id = ot_id;
        }

        @Override
        protected void onPreExecute() {

            cDialog.showLoading(Custompayment.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... values) {

            // Takes the order id given to this task, which onBackPressed reads from the activity's
            // ot_id field.
            payment_cancle_data = new Payment_Cancle_Data("searchtime " + ApplicationBase.sessionkey,ot_id,s_data.s_id);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {

                cDialog.hideLoading();
                if (payment_cancle_data.meta.code.equals("200")) {
                    //팝업창 닫고 결제 실패 안내
                    paymentPopup.endLayout();
                    //fail
                    Toast.makeText(Custompayment.this, getResources().getString(R.string.payment_fail_ment), Toast.LENGTH_SHORT).show();
                } else {
                    CommonUtil.showErrorPopup(Custompayment.this, payment_cancle_data.meta.code + " : " + payment_cancle_data.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Custompayment.this, e.getMessage());
            }
        }

    }

}
