/*
 * Builds the settings screen. The activity loads a preference fragment from XML into its layout,
 * hides the action bar in favour of its own toolbar, and finishes when the toolbar's navigation
 * icon is tapped. The fragment reads and writes the default SharedPreferences under keys from
 * Common. Its alarm entry opens a dialog that saves a low and a high threshold only when both
 * parse as floats and low is below high. Its connection-mode list sets, on load and on every
 * change, whether the BLE device entry is visible.
 */
package com.bramelix.ir20;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.leaf.library.StatusBarUtil;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first so that the R.id.settings container and
        // R.id.toolbar_setting exist for the transaction and for findViewById below.
        setContentView(R.layout.settings_activity);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        // The toolbar from the layout takes the action bar's place; the null check covers themes
        // that supply no action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Toolbar mToolbar = findViewById(R.id.toolbar_setting);
        //设置沉淀式状态栏
        StatusBarUtil.setGradientColor(this, mToolbar);

        //点击navigation图标关闭页面
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });

    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(getContext());
            // These reads serve only the initial summary; the click handler reads again, so the
            // dialog shows values saved after this point.
            Float alarmh = sp.getFloat(Common.setkey_alarmh,Common.default_alarmh);
            Float alarml = sp.getFloat(Common.setkey_alarml,Common.default_alarml);
            //设置alarm摘要
            final PreferenceScreen psalarm = getPreferenceScreen().
                    findPreference(Common.setkey_alarmv);
            // The summary puts the low threshold first, the same order used when it is rebuilt
            // after a save.
            psalarm.setSummary(alarml.toString()+""
                    +alarmh.toString()+"");
            //设置alarm点击事件
            psalarm.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final View view = LayoutInflater.from(getContext()).
                            inflate(R.layout.settingalarm, null);
                    final EditText editalarmh = view.
                            findViewById(R.id.editText_setalarmh);
                    final EditText editalarml = view.
                            findViewById(R.id.editText_setalarml);
                    Float tmpalarmh = sp.getFloat(Common.setkey_alarmh,Common.default_alarmh);
                    Float tmpalarml = sp.getFloat(Common.setkey_alarml,Common.default_alarml);
                    editalarmh.setText(""+tmpalarmh);
                    editalarml.setText(""+tmpalarml);
                    // The positive button gets no listener here and a real one after show(),
                    // because a builder listener would close the dialog on every press, even with
                    // invalid input.
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setView(view)
                            .setPositiveButton(android.R.string.ok,null)
                            .create();
                    dialog.show();
                    // getButton returns the button only once the dialog is shown, so this must
                    // follow show().
                    Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            float alarmh;
                            // A parse failure, such as an empty field or non-numeric text, shows a
                            // toast and returns, leaving the dialog open and nothing saved.
                            try{
                                alarmh = Float.parseFloat(editalarmh.getText().toString());
                            }catch (Exception e){
                                Toast.makeText(getContext(),"",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            float alarml;
                            try{
                                alarml = Float.parseFloat(editalarml.getText().toString());
                            }catch (Exception e){
                                Toast.makeText(getContext(),"",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Equal values are rejected as well as inverted ones: 30 and 30 fails,
                            // while 30 low with 38 high passes.
                            if(alarml>=alarmh){
                                Toast.makeText(getContext(),"",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The summary refresh, both writes and the dismiss happen only after
                            // both checks pass; commit() writes synchronously before the dialog
                            // closes.
                            psalarm.setSummary(alarml+""+alarmh+"");
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putFloat(Common.setkey_alarmh,alarmh);
                            editor.putFloat(Common.setkey_alarml,alarml);
                            editor.commit();
                            dialog.dismiss();
                        }
                    });
                    // Returning false reports the click as not handled by this listener.
                    return false;
                }
            });
            //申明“连接方式”列表和“设置BLE设备”变量
            final ListPreference pslianjfs = getPreferenceScreen().
                    findPreference(Common.setkey_slianjfs);
            // The visibility test below reads the stored mode with "USB" as the default when the
            // key was never written. The change listener repeats the same test, so the initial
            // state and later changes agree.
            final PreferenceScreen pssetble = getPreferenceScreen().
                    findPreference(Common.setkey_ssetble);
            //根据“连接方式”显示或隐藏“设置BLE设备”
            if(sp.getString(Common.setkey_slianjfs,"USB").equals("")){
                pssetble.setVisible(true);
            }else {
                pssetble.setVisible(false);
            }
            //“连接方式”变更时，保存新值并显示或隐藏“设置BLE设备”
            pslianjfs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The new value is written here so other readers see it at once; returning
                    // true also lets the list accept the change.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(Common.setkey_slianjfs,newValue.toString());
                    editor.commit();
                    if(newValue.toString().equals("")){
                        pssetble.setVisible(true);
                    }else {
                        pssetble.setVisible(false);
                    }
                    return true;
                }
            });
        }
    }
}
