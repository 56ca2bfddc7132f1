/*
 * Shows one image full screen. It takes the image address from the "host" extra, passes it through
 * NetworkUtil.rewriteUrl and loads it with Glide. Tapping the image or the back control leaves the
 * screen.
 */
package belmetra.searchtime.activity.shop.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.util.NetworkUtil;

public class ShowBestMenuActivity extends BaseActivity {
    private ImageView bestImage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, since Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_best_menu);

        bestImage = (ImageView)findViewById(R.id.iv_best_menu);
        Intent intent = getIntent();
        String imgS = intent.getStringExtra("host");
        Glide.with(this).load(NetworkUtil.rewriteUrl(imgS)).into(bestImage);
    }

    public void onImageClickEvent(View view) {
        onBackPressed();
    }

    public void onBaskClickEvent(View view) {
        onBackPressed();
    }
}
