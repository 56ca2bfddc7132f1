/*
 * Settings screen that keeps four on/off options in RbPreference, shows the app version, lists the
 * provisions fetched in the background, and handles logout. Each checkbox is loaded from a stored
 * "1"/"0" value and writes the value back as soon as it is toggled. ListProvisionAsyncTask fills
 * the shared provisions list, which is the same list the adapter draws from, and the adapter turns
 * each entry into a row whose detail link opens Provision_Activity. Logout clears the session,
 * turns auto-login off, closes the main screen and returns to LoginActivity.
 */
package belmetra.searchtime.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.join.Provision_Activity;
import belmetra.searchtime.activity.login.LoginActivity;
import belmetra.searchtime.activity.main.new_main.NewMainActivity;
import belmetra.searchtime.data.mem.ListProvisionData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.RbPreference;

public class Setting_Activity extends BaseActivity{
    public static final ArrayList<Activity> activities = new ArrayList<Activity>();
    private TextView ver = null;
    private RbPreference pre;
    private CheckBox auto_login_cb = null;
    private CheckBox sound_cb = null;
    private CheckBox vibrate_cb = null;
    private CheckBox push_cb = null;
    /**
     * Shown before the provision fetch starts; every branch of onPostExecute hides it again,
     * including the exception path.
     */
    private CDialog cDialog = new CDialog();
    private ListProvisionData listProvisionData = null;
    private ListView listview = null;
    private ListProvisionAdapter m_adapter = null;
    private TextView title_tv = null;
    /**
     * Backing list shared with m_adapter; it starts empty and is filled only on the UI thread in
     * onPostExecute.
     */
    private ArrayList<Provision> provisions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        pre = new RbPreference(getApplicationContext());

        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.setting_title));

        sound_cb = (CheckBox) findViewById(R.id.sound_cb);
        vibrate_cb = (CheckBox) findViewById(R.id.vibrate_cb);
        push_cb = (CheckBox) findViewById(R.id.push_cb);

        ver = (TextView) findViewById(R.id.ver_text);

        listview = (ListView) findViewById(R.id.listview);
        // The adapter holds this same list, so rows added later appear once notifyDataSetChanged
        // is called.
        m_adapter = new ListProvisionAdapter(this, R.layout.provision_listview_row, provisions);
        listview.setAdapter(m_adapter);
        // Measured here with zero rows; the height is measured again after the provisions arrive.
        CommonUtil.setListViewHeightBasedOnChildren(listview);

        try {
            // Looks up this app's own package; if the lookup throws, the version text is left as
            // the layout set it.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            ver.setText(getResources().getString(R.string.setting_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        auto_login_cb = (CheckBox) findViewById(R.id.auto_login_cb);


        // A missing key defaults to "1", so every option starts on until the user turns it off.
        // The initial state is set before any listener is attached, so these setChecked calls do
        // not write back to the preferences.
        if (pre.getValue("AUTO_LOGIN", "1").equals("1")) {
            auto_login_cb.setChecked(true);
        } else {
            auto_login_cb.setChecked(false);
        }

        if (pre.getValue("SOUND", "1").equals("1")) {
            sound_cb.setChecked(true);
        } else {
            sound_cb.setChecked(false);
        }

        if (pre.getValue("VIBRATE", "1").equals("1")) {
            vibrate_cb.setChecked(true);
        } else {
            vibrate_cb.setChecked(false);
        }

        if (pre.getValue("PUSH", "1").equals("1")) {
            push_cb.setChecked(true);
        } else {
            push_cb.setChecked(false);
        }

        // Each toggle is stored at once, so there is no separate save step and leaving the screen
        // keeps the change.
        auto_login_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pre.put("AUTO_LOGIN", "1");
                } else {
                    pre.put("AUTO_LOGIN", "0");
                }
            }
        });

        sound_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pre.put("SOUND", "1");
                } else {
                    pre.put("SOUND", "0");
                }
            }
        });

        vibrate_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pre.put("VIBRATE", "1");
                } else {
                    pre.put("VIBRATE", "0");
                }
            }
        });

        push_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pre.put("PUSH", "1");
                } else {
                    pre.put("PUSH", "0");
                }
            }
        });

        // Started last, after the adapter is attached, so the results always have a list to go
        // into.
        new ListProvisionAsyncTask().execute();
    }

    /**
     * Fetches the provision list off the UI thread and copies it into provisions on the UI thread.
     */
    private class ListProvisionAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            cDialog.showLoading(Setting_Activity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Built on the worker thread; onPostExecute reads its meta and result fields
            // afterwards.
            listProvisionData = new ListProvisionData("belmetra.searchtime");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Any exception while reading the response, such as a null meta or result, hides the
            // dialog and shows its message instead of crashing.
            try {
                // Only code "200" fills the list; any other code shows "code : msg", for example
                // "500 : error", and leaves the list empty.
                if (listProvisionData.meta.code.equals("200")) {
                    // Each result entry becomes one Provision, so row positions match the order of
                    // the response.
                    for (int i = 0; i < listProvisionData.result.size(); i++) {
                        Provision provision = new Provision();
                        provision.provision_num = listProvisionData.result.get(i).provision_id;
                        provision.provision_name = listProvisionData.result.get(i).provision_title;
                        provision.provision_url = listProvisionData.result.get(i).provision_url;
                        provision.provision_ok = listProvisionData.result.get(i).provision_ok;
                        provision.provision_require = listProvisionData.result.get(i).provision_require;
                        provisions.add(provision);
                    }

                    // Rows are redrawn and the list is measured again so its height fits the new
                    // rows.
                    m_adapter.notifyDataSetChanged();
                    CommonUtil.setListViewHeightBasedOnChildren(listview);
                    cDialog.hideLoading();
                } else {
                    cDialog.hideLoading();

                    CommonUtil.showErrorPopup(Setting_Activity.this, listProvisionData.meta.code + " : " + listProvisionData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();

                CommonUtil.showErrorPopup(Setting_Activity.this, e.getMessage());
            }
        }
    }

    /**
     * Stored on each row view with setTag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolderListProvision {
        public TextView content_tv = null;
        public Button agree_bt = null;
        public TextView detail_tv = null;
    }

    class Provision {
        public String provision_num = "";
        public String provision_name = "";
        public String provision_ok = "";
        public String provision_url = "";
        public String provision_require = "";
    }

    private class ListProvisionAdapter extends ArrayAdapter<Provision> {
        private ArrayList<Provision> items;
        ViewHolderListProvision viewHolder;
        private List<WeakReference<View>> mRecycleList;

        public ListProvisionAdapter(Context context, int textViewResourceId, ArrayList<Provision> items) {
            super(context, textViewResourceId, items);
            mRecycleList = new ArrayList<>();
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a row from an earlier call; only a null one is inflated and given a
            // new holder.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.provision_listview_row, null);
                viewHolder = new ViewHolderListProvision();
                viewHolder.content_tv = (TextView) v.findViewById(R.id.content_tv);
                viewHolder.agree_bt = (Button) v.findViewById(R.id.agree_bt);
                viewHolder.detail_tv = (TextView) v.findViewById(R.id.detail_tv);

                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderListProvision) v.getTag();
            }

            final Provision p = items.get(position);

            // An entry whose provision_ok is "ok" gets the orange border and text; any other value
            // gets the grey ones.
            if (provisions.get(position).provision_ok.equals("ok")) {
                viewHolder.agree_bt.setBackgroundResource(R.drawable.border_00000000_f07900);
                viewHolder.agree_bt.setTextColor(Color.rgb(240, 121, 0));
            } else {
                viewHolder.agree_bt.setBackgroundResource(R.drawable.border_00000000_959595);
                viewHolder.agree_bt.setTextColor(Color.rgb(149, 149, 149));
            }

            viewHolder.content_tv.setText(p.provision_name);
            // A new listener is set on every bind and captures this position's Provision, so a
            // recycled row opens the url of the entry it now shows.
            viewHolder.detail_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Setting_Activity.this, Provision_Activity.class);
                    intent.putExtra("url", p.provision_url);
                    startActivity(intent);
                }
            });

            // On this screen the agree button is hidden and the detail link is pinned to the right
            // edge; both are applied on every bind so recycled rows stay the same.
            viewHolder.agree_bt.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewHolder.detail_tv.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            viewHolder.detail_tv.setLayoutParams(layoutParams);

            return v;
        }
    }

    public void onLogoutEvent(View view) {
        // Clearing the session and auto-login makes the next start require a manual login.
        pre.put("SESSION", "");
        pre.put("AUTO_LOGIN", "0");

        NewMainActivity.newMainActivity.finish();
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // With these flags, an existing LoginActivity in the back stack is brought to the front
        // with the screens above it cleared, and it receives the intent through onNewIntent
        // instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("type", "LoginActivity");
        startActivity(intent);
        finish();
    }

    /**
     * Closes only this screen and returns to the one that opened it.
     */
    public void onBackEvent(View view) {
        finish();
    }
}
