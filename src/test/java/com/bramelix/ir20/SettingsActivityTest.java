/*
 * Robolectric tests of the settings screen. They check that it is the launcher activity and shows
 * its toolbar and preferences. They also check that the alarm dialog validates and saves the
 * limits, that the BLE entry is shown only for the BLE connection mode, and that the toolbar's
 * navigation button closes the screen. Each test starts the activity through launch(), reaches
 * preferences through find(), and reads saved values from the default SharedPreferences.
 */
package com.bramelix.ir20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preference screen writes to this default file, so tests can read saved limits and modes
     * from it directly.
     */
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

    //按启动器的方式启动设置页面
    private SettingsActivity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails unless the app's launcher intent points at SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the fragment and
        // toolbar exist before it is returned.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static Preference find(SettingsActivity activity, String key) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        return fragment.findPreference(key);
    }

    @Test
    public void opensWithToolbarAndPreferences() {
        SettingsActivity activity = launch();
        assertTrue(activity.findViewById(R.id.toolbar_setting).isShown());
        assertTrue(find(activity, Common.setkey_alarmv).isVisible());
        assertTrue(find(activity, Common.setkey_slianjfs).isVisible());
        // With no connection mode saved yet, the BLE entry starts hidden.
        assertFalse(find(activity, Common.setkey_ssetble).isVisible());
    }

    private AlertDialog openAlarmDialog(Preference alarm) {
        alarm.performClick();
        // The click must show an AlertDialog, and the most recently shown dialog is taken to be
        // it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void enter(Dialog dialog, String low, String high) {
        ((EditText) dialog.findViewById(R.id.editText_setalarml)).setText(low);
        ((EditText) dialog.findViewById(R.id.editText_setalarmh)).setText(high);
    }

    @Test
    public void alarmDialogSavesOnlyValidLimits() {
        Preference alarm = find(launch(), Common.setkey_alarmv);
        AlertDialog dialog = openAlarmDialog(alarm);
        // With nothing saved, the fields are prefilled with the default limits.
        assertEquals("37.3", ((EditText) dialog.findViewById(R.id.editText_setalarmh)).getText().toString());
        assertEquals("35.0", ((EditText) dialog.findViewById(R.id.editText_setalarml)).getText().toString());
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ok.isShown());

        enter(dialog, "38", "36");
        ok.performClick();
        enter(dialog, "36", "abc");
        ok.performClick();
        // Low above high and a non-numeric high each raise one toast, the dialog stays open and no
        // limit is stored.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(dialog.isShowing());
        assertFalse(sp.contains(Common.setkey_alarmh));

        enter(dialog, "36.5", "38.5");
        ok.performClick();
        assertFalse(dialog.isShowing());
        // Valid input closes the dialog and stores both limits as floats.
        assertEquals(38.5f, sp.getFloat(Common.setkey_alarmh, 0), 0);
        assertEquals(36.5f, sp.getFloat(Common.setkey_alarml, 0), 0);
        // The summary shows low then high, joined with no separator.
        assertEquals("36.538.5", alarm.getSummary().toString());

        dialog = openAlarmDialog(alarm);
        // Reopening reads the saved high limit rather than the default.
        assertEquals("38.5", ((EditText) dialog.findViewById(R.id.editText_setalarmh)).getText().toString());
    }

    @Test
    public void bleEntryFollowsConnectionMode() {
        SettingsActivity activity = launch();
        ListPreference mode = (ListPreference) find(activity, Common.setkey_slianjfs);
        Preference ble = find(activity, Common.setkey_ssetble);
        // Finds the entry value whose label is BLE instead of assuming its position in the list.
        String bleValue = mode.getEntryValues()[Arrays.asList(mode.getEntries()).indexOf("BLE")].toString();
        //与在列表对话框中选中一项时相同
        assertTrue(mode.callChangeListener(bleValue));
        mode.setValue(bleValue);
        // setValue persists the chosen value, so the USB fallback is not returned.
        assertEquals("", sp.getString(Common.setkey_slianjfs, "USB"));
        assertTrue(ble.isVisible());
        assertTrue(mode.callChangeListener("USB"));
        // The change listener alone hides the entry again, before any value is stored.
        assertFalse(ble.isVisible());

        sp.edit().putString(Common.setkey_slianjfs, "").commit();
        // A relaunch with the BLE value already stored shows the entry, so visibility is also set
        // from the saved mode when the screen is created.
        assertTrue(find(launch(), Common.setkey_ssetble).isVisible());
    }

    @Test
    public void navigationButtonFinishes() {
        SettingsActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_setting);
        View navigation = null;
        // The navigation icon is an ImageButton child of the Toolbar, and the loop keeps the last
        // one found.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                navigation = toolbar.getChildAt(i);
            }
        }
        assertNotNull(navigation);
        navigation.performClick();
        // Clicking it must finish the activity.
        assertTrue(activity.isFinishing());
    }
}
