/*
 * Screen for writing a review of the shop whose id comes in the "s_id" intent extra. On open, a
 * background check asks the server whether this user may review that shop; on code "500" a notice
 * closes the screen. The user types text, sets a rating that starts at 4, and can attach a photo
 * from the camera or a gallery pick through a popup menu. onActivityResult records the photo's
 * file path and shows a preview. Register asks for confirmation, then a second task sends the
 * text, rating and path, and finishes with RESULT_OK on "200".
 */
package belmetra.searchtime.activity.shop.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.data.etc.ReviewUserCheckData;
import belmetra.searchtime.data.shop.InsertReviewData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CarmeraUtil;
import belmetra.searchtime.util.CommonUtil;

public class Shop_Review_Register_Activity extends BaseActivity{

    // 리뷰 내용
    private EditText desc_et;

    // 평점
    private RatingBar rating_bar;

    // 타이틀
    private TextView title_tv;

    // 이미지 업로드
    private ImageView imageUpload_iv;
    private Button imageUpload_btn;

    // 다이얼로그
    private CDialog cDialog = new CDialog();

    private Context context;
    private CarmeraUtil carmeraUtil;
    /**
     * Shop id sent with both requests. getStringExtra returns null when the extra is absent.
     */
    private String s_id = "";
    /**
     * File path sent with the review. A picture taken with the camera or the album pick sets it,
     * and it stays empty when no photo was chosen.
     */
    private String imageFilePath = "";

    // 카메라 사진
    private Uri photoUri;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell
     * camera results from gallery results.
     */
    private static final int PICK_FROM_CAMERA = 0;
    private static final int PICK_FROM_ALBUM = 1;
    private static final int CROP_FROM_CAMERA = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shop_review_register_activity);

        desc_et = (EditText) findViewById(R.id.desc_et);
        rating_bar = (RatingBar) findViewById(R.id.rating_bar);

        imageUpload_iv = (ImageView) findViewById(R.id.imageUpload_iv);
        imageUpload_btn = (Button) findViewById(R.id.imageUpload_btn);

        context = this;
        s_id = getIntent().getStringExtra("s_id");
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.shop_review_register));

        // Default rating. If the user never touches the bar it is sent as "4.0", because
        // getRating() returns a float that is turned into a string.
        rating_bar.setRating(4);

        carmeraUtil = new CarmeraUtil(this);

        // The permission check runs on every creation of the screen, and a loading dialog covers
        // it until the answer arrives.
        new ReviewUserCheckAsyncTask().execute();
    }

    /**
     * The clicked view is ignored. The popup is always anchored to imageUpload_btn.
     */
    public void onImageUploadEvent(View view){
        onPopupButtonClick(imageUpload_btn);
    }

    /**
     * Nothing is read from the inputs here. Text and rating are read only when Yes is pressed in
     * the confirmation dialog.
     */
    public void onRegisterEvent(View view){
        DialogSimple();
    }

    public void onPopupButtonClick(View button){
        // 사진을 가져오기 위한 팝업
        PopupMenu popup = new PopupMenu(this, button);
        popup.getMenuInflater().inflate(R.menu.profile, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the camera item is tested. Any other item in the menu opens the gallery
                // picker.
                if (item.getItemId() == R.id.camera) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With no app able to take pictures, the tap does nothing.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            // If the file cannot be created, photoFile stays null and the camera
                            // is not started.
                            photoFile = carmeraUtil.createImageFile();
                        } catch (IOException ex) {
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // The FileProvider authority is the app's package name, so the
                            // manifest's provider must be declared with that same authority.
                            photoUri = FileProvider.getUriForFile(Shop_Review_Register_Activity.this,
                                    getPackageName() + "",
                                    photoFile);
                            // With EXTRA_OUTPUT the camera writes the full picture to this URI.
                            // The result intent's data is therefore not read for camera results.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(takePictureIntent, PICK_FROM_CAMERA);
                        }
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Any app answering ACTION_GET_CONTENT for image types is offered in a
                    // chooser.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_FROM_ALBUM);
                }
                // Returning true marks the click as handled for every item.
                return true;
            }
        });
        popup.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 카메라 사진
        if(requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK) {
            // The upload takes the file the camera wrote into only once a picture was taken, so a
            // cancelled camera keeps an earlier choice.
            imageFilePath = carmeraUtil.getImageFilePath();
            Glide.with(this)
                    .load(photoUri)
                    .into(imageUpload_iv);
        } else if(requestCode == PICK_FROM_ALBUM && resultCode == RESULT_OK) {
            if (data != null) {
                // A gallery result without data, or without a URI, leaves the earlier photo and
                // path in place.
                if (data.getData() != null) {
                    photoUri = data.getData();
                    // The upload needs a file path, so the content URI is turned into a path,
                    // while the preview still loads from the URI.
                    imageFilePath = CommonUtil.getRealPath(this,photoUri);

                    Glide.with(this)
                            .load(photoUri)
                            .into(imageUpload_iv);
                }
            }
        }
    }

    // 리뷰 확인 API
    private class ReviewUserCheckAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built in doInBackground, off the UI thread, and read in onPostExecute on the UI thread.
         */
        private ReviewUserCheckData reviewUserCheckData = null;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(Shop_Review_Register_Activity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The authorization value is the word "searchtime", a space, then the session key.
            reviewUserCheckData = new ReviewUserCheckData("searchtime " + ApplicationBase.sessionkey, s_id, ApplicationBase.u_id);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Null data or a null meta or code throws here. The catch hides the loading dialog and
            // shows the exception message instead.
            try {
                if (reviewUserCheckData.meta.code.equals("200")) {
                    cDialog.hideLoading();
                } else if (reviewUserCheckData.meta.code.equals("500")) {
                    cDialog.hideLoading();

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Shop_Review_Register_Activity.this);
                    alertDialogBuilder.setMessage(CommonUtil.typeface(getResources().getString(R.string.shop_review_register_check_order)))
                            .setCancelable(false);

                    // 확인 버튼
                    alertDialogBuilder.setPositiveButton(CommonUtil.typeface(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setTitle(CommonUtil.typeface(getResources().getString(R.string.notice)));
                    alertDialog.setIcon(R.mipmap.ic_launcher);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(Shop_Review_Register_Activity.this, reviewUserCheckData.meta.code + " : " + reviewUserCheckData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Shop_Review_Register_Activity.this, e.getMessage());
            }
        }
    }

    // 리뷰 등록 API
    private class ShopDetailListAsyncTask extends AsyncTask<Void, Void, Void> {
        private InsertReviewData insertReviewData = null;
        /**
         * Captured when Yes is pressed, so later edits to the fields do not change a request
         * already started.
         */
        private String desc = "";
        private String rating = "";

        public ShopDetailListAsyncTask(String desc, String rating) {
            this.desc = desc;
            this.rating = rating;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(Shop_Review_Register_Activity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // imageFilePath is read when the task runs, not when it is created, and is an empty
            // string when no photo was chosen.
            insertReviewData = new InsertReviewData("searchtime " + ApplicationBase.sessionkey, s_id, ApplicationBase.u_id, desc, rating + "", imageFilePath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (insertReviewData.meta.code.equals("200")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.shop_review_register_complete), Toast.LENGTH_SHORT).show();
                    // Tells a caller that started this screen for a result that a review was
                    // added. Without this call the result stays cancelled.
                    setResult(RESULT_OK);
                    cDialog.hideLoading();
                    finish();
                } else {
                    // On failure the screen stays open with the entered text, so the user can
                    // press register again.
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(Shop_Review_Register_Activity.this, insertReviewData.meta.code + " : " + insertReviewData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Shop_Review_Register_Activity.this, e.getMessage());
            }
        }
    }

    // 리뷰 등록 팝업
    private void DialogSimple(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(CommonUtil.typeface(getResources().getString(R.string.shop_review_register_check))).setCancelable(false);

        // 예 버튼
        alertDialogBuilder.setPositiveButton(CommonUtil.typeface(getResources().getString(R.string.yes)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Rating is sent as the float's string, e.g. 3.5 becomes "3.5".
                new ShopDetailListAsyncTask(desc_et.getText().toString(), rating_bar.getRating() + "").execute();
            }
        });
        // 아니오 버튼
        alertDialogBuilder.setNegativeButton(CommonUtil.typeface(getResources().getString(R.string.no)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // No only closes the dialog; nothing is sent.
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(CommonUtil.typeface(getResources().getString(R.string.shop_review_register_dialog)));
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Closing here sets no result, so a caller waiting for one gets RESULT_CANCELED.
     */
    public void onBackEvent(View view){
        finish();
    }
}
