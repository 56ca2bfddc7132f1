/*
 * Base activity that wraps its context with Typekit so inflated views get the fonts
 * ApplicationBase registers; its other overrides only delegate.
 */
package belmetra.searchtime.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tsengvn.typekit.TypekitContextWrapper;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before onCreate runs, makes every later layout inflation use the wrapped
        // context.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }
}
