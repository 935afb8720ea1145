/*
 * Preference screen that shows the stored save folder and lets the user pick a new one. Clicking
 * that entry opens DirDialog for a result, and a returned "path" extra is committed to the shared
 * preferences and shown as the entry's summary. At start it also creates the Wormy folder on
 * external storage. It releases the ad layout on destroy and reports pause and resume to the
 * analytics agent.
 */
package cn.brirovia.wormy.international;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mobclick.android.MobclickAgent;

import java.io.File;

import net.prinevan.ad.AdLayout;

public class Setting extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    // request for select save path
    private static final int REQUEST_EX = 100;

    private Preference savePath;

    private SharedPreferences pre;

    private AdLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences file and the save path key are Constant's, as wherever the save folder is
        // read.
        pre = getSharedPreferences(Constant.WORMY, MODE_PRIVATE);
        // The preferences must be loaded before findPreference can locate the save path entry.
        addPreferencesFromResource(R.xml.setting);
        setContentView(R.layout.setting_ad);

        savePath = findPreference(Constant.SAVE_PATH);
        savePath.setOnPreferenceClickListener(this);
        // The summary shows the saved folder, or Constant.SAVE_PATH_DEF when none has been stored.
        savePath.setSummary(pre.getString(Constant.SAVE_PATH, Constant.SAVE_PATH_DEF));
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/Wormy");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        adLayout = (AdLayout) findViewById(R.id.adlayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adLayout != null) {
            adLayout.onDestroy();
        }
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (Constant.SAVE_PATH.equals(preference.getKey())) {
            Intent intent = new Intent();
            intent.setClass(this, DirDialog.class);
            startActivityForResult(intent, REQUEST_EX);
        }

        // Returning false leaves the click to the default preference handling as well.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The value is saved only on a successful result for this request with a non-null path; a
        // cancel or a missing extra keeps the old value.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EX) {
                String path = data.getStringExtra("path");
                if (path != null) {
                    SharedPreferences.Editor edit = pre.edit();
                    edit.putString(Constant.SAVE_PATH, path);
                    edit.commit();
                    savePath.setSummary(path);
                }
            }
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
