/*
 * Checks the settings screen, BlockActivity, against the values it stores on the application
 * object and the lock utilities. open builds the activity through setup and keeps its controller,
 * so a test can pause the screen before reading back stored values. Calling open again builds a
 * fresh screen, which shows whether stored state is read back. openConfigured first records that
 * the news was seen and stores a secret answer, so the startup dialogs do not get in the way.
 * Options menu items are clicked by id: 0 opens about, 2 arms the lock and 3 shares.
 */
package com.telvedex.pegaladraofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telvedex.pegaladraofree.app.CatchThiefApp;
import com.telvedex.pegaladraofree.lock.LockPatternUtils;
import com.telvedex.pegaladraofree.lock.LockPatternUtils.LockType;
import com.telvedex.pegaladraofree.service.PegaLadraoService;
import com.telvedex2.pegaladrao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private CatchThiefApp app;
    /**
     * Taken from the app in setUp; tests save patterns and lock types through it before opening
     * the screen and read the results from it afterwards.
     */
    private LockPatternUtils lock;
    /**
     * Kept so a test can pause the screen; slider and toggle values are checked only after that
     * pause.
     */
    private ActivityController<BlockActivity> controller;
    private BlockActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (CatchThiefApp) RuntimeEnvironment.getApplication();
        Device.prepare(app);
        lock = app.getLockUtils();
    }

    private void open() {
        controller = Robolectric.buildActivity(BlockActivity.class).setup();
        activity = controller.get();
        Device.idle(10);
    }

    /** A visit after the first: the news was seen and the secret question answered. */
    private void openConfigured() {
        app.alreadyShowChangeDialog();
        app.setSecretAnswer("Rex");
        open();
    }

    private <T extends View> T view(int id) {
        // Unchecked cast, so T is decided by the caller's target type, and a wrong view type fails
        // only at use with a ClassCastException.
        return (T) activity.findViewById(id);
    }

    private String title(Dialog dialog) {
        // Only valid for AlertDialog instances; any other dialog fails the cast.
        return shadowOf((AlertDialog) dialog).getTitle().toString();
    }

    @Test
    public void firstVisitShowsTheNewsOnceThenTheLockReminderAndTheSecretQuestion() {
        open();
        // The news dialog is shown first and the secret-question dialog last.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        AlertDialog news = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.news_change_dialog_title), title(news));
        assertEquals(app.getString(R.string.label_secret_question), title(ShadowDialog.getLatestDialog()));

        // Dismissing the news while no lock type is set is expected to show the configure-lock
        // toast.
        news.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle(10);
        assertEquals(app.getString(R.string.toast_please_config_lock), ShadowToast.getTextOfLatestToast());

        app.setSecretAnswer("Rex");
        open();
        // Robolectric's shown-dialog list is not cleared between opens within a test, so a count
        // still at 2 means the second open showed nothing. The news appears only once, and an
        // answered question is not asked again.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theSecretQuestionIsSavedAndAnEmptyAnswerRefused() {
        openConfigured();
        view(R.id.btnChangeSecretQuestion).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerSecretQuestion)).setSelection(2);
        EditText answer = (EditText) dialog.findViewById(R.id.editSecretAnswer);
        // An answer of only spaces counts as empty, so the stored answer Rex is kept and the
        // dialog stays open.
        answer.setText("  ");
        dialog.findViewById(R.id.btnSecretAnswer).performClick();
        assertEquals(app.getString(R.string.toast_secret_answer_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("Rex", app.getSecretAnswer());

        answer.setText("Blue");
        dialog.findViewById(R.id.btnSecretAnswer).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Blue", app.getSecretAnswer());
        assertEquals(2, app.getSecretQuestion());
    }

    @Test
    public void choosingALockTypeCreatesOneOrSwitchesAndChangeAsksForIt() {
        openConfigured();
        // With no lock saved, the change button is hidden.
        assertEquals(View.GONE, view(R.id.btnChangePass).getVisibility());
        view(R.id.radioPattern).performClick();
        ShadowActivity.IntentForResult configure = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ConfigureLockActivity.class.getName(), configure.intent.getComponent().getClassName());
        // The lock-type extra is 1 for a pattern and 2 for a password, as checked below; the 0
        // here is only the default when the extra is absent.
        assertEquals(1, configure.intent.getIntExtra("EXTRA_LOCK_TYPE", 0));

        // Both a pattern and a password exist, so choosing password just switches the type and
        // opens no configure screen.
        lock.saveLockPattern(Device.cells(0, 1, 2, 5));
        lock.saveLockPassword("pw");
        lock.setLockType(LockType.PATTERN);
        open();
        assertTrue(((RadioButton) view(R.id.radioPattern)).isChecked());
        view(R.id.radioPassword).performClick();
        assertEquals(LockType.PASSWORD, lock.getLockType());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Change configures the type that is currently selected, which is now password.
        view(R.id.btnChangePass).performClick();
        configure = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, configure.intent.getIntExtra("EXTRA_LOCK_TYPE", 0));
    }

    @Test
    public void alarmSettingsAreStoredAndReadBack() {
        openConfigured();
        view(R.id.btnDecSeconds).performClick();
        // One decrement gives 4, so the stored delay starts at 5.
        assertEquals(4, app.getAlarmDelay());
        assertEquals(app.getString(R.string.settings_seconds, 4), ((TextView) view(R.id.txtViewSeconds)).getText().toString());
        // Forty presses overshoot on purpose: the delay stops at 30 and later at 0, which shows
        // both limits are kept.
        for (int i = 0; i < 40; i++) {
            view(R.id.btnAddSeconds).performClick();
        }
        assertEquals(30, app.getAlarmDelay());
        for (int i = 0; i < 40; i++) {
            view(R.id.btnDecSeconds).performClick();
        }
        assertEquals(0, app.getAlarmDelay());

        ((SeekBar) view(R.id.seekBarAlarmVolume)).setProgress(12);
        view(R.id.toggleLights).performClick();
        view(R.id.chkBoxWrongPassword).performClick();
        // The sensor bar is still hidden after the wrong-password box is clicked; only the sensor
        // box reveals it.
        assertEquals(View.GONE, view(R.id.sensor_bar_layout).getVisibility());
        view(R.id.chkBoxSensorDisabled).performClick();
        assertEquals(View.VISIBLE, view(R.id.sensor_bar_layout).getVisibility());
        ((SeekBar) view(R.id.seekBarAccelerometer)).setProgress(30);
        // The values from bars and toggles are asserted only after this pause, where the screen is
        // expected to save them.
        controller.pause();

        assertEquals(12, app.getVolume());
        // One click each turned the lights toggle and the wrong-password box off, so both start
        // on.
        assertFalse(app.isLigthsOn());
        assertFalse(app.isAlarmWhenFailedUnlock());
        // One click on the box named chkBoxSensorDisabled leaves the motion sensor state true.
        assertTrue(app.getMotionSensorState());
        assertEquals(2.4f, app.getAlarmSensibility(), 0.001f);

        open();
        assertEquals(12, ((SeekBar) view(R.id.seekBarAlarmVolume)).getProgress());
        assertEquals(30, ((SeekBar) view(R.id.seekBarAccelerometer)).getProgress());
        assertFalse(((ToggleButton) view(R.id.toggleLights)).isChecked());
        // Clicking the same box on a fresh screen turns the sensor off again, and the saved
        // sensibility becomes 0 instead of staying 2.4.
        view(R.id.chkBoxSensorDisabled).performClick();
        controller.pause();
        assertEquals(0f, app.getAlarmSensibility(), 0f);
    }

    @Test
    public void autoStartStartsAndStopsTheService() {
        openConfigured();
        // Auto-start is on by default, so opening the screen starts the service.
        assertEquals(PegaLadraoService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        view(R.id.checkAutoInit).performClick();
        assertFalse(app.isAutoInit());
        assertEquals(PegaLadraoService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // With auto-start stored off, a new screen starts no service.
        open();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theEmailSpinnerListsAccountsAndTakesOnlyAValidCustomAddress() {
        app.setEmail("me@mail.com");
        openConfigured();
        Spinner emails = view(R.id.spinnerEmails);
        // Three entries: the device account, the stored address and, at index 2, the entry that
        // opens the custom-address dialog.
        assertEquals(3, emails.getCount());
        assertEquals(Device.ACCOUNT, emails.getItemAtPosition(0));
        assertEquals("me@mail.com", emails.getSelectedItem());

        emails.setSelection(2);
        Device.idle(10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.email_dialog_title), title(dialog));
        EditText address = (EditText) dialog.findViewById(R.id.edit_hint_content);
        address.setText("not an address");
        // An address that fails validation gets a toast and leaves the stored email as it was.
        dialog.findViewById(R.id.hint_btn_send).performClick();
        assertEquals(app.getString(R.string.email_dialog_invalid_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("me@mail.com", app.getEmail());

        address.setText("new@example.org");
        dialog.findViewById(R.id.hint_btn_send).performClick();
        Device.idle(10);
        assertEquals("new@example.org", app.getEmail());
        assertEquals("new@example.org", emails.getSelectedItem());
        // The accepted address is added to the list and selected, so the count rises from 3 to 4.
        assertEquals(4, emails.getCount());
    }

    @Test
    public void theSoundSpinnerListsTheSoundsAndStoresTheChoice() {
        openConfigured();
        Spinner sounds = view(R.id.spinnerSounds);
        assertEquals(View.VISIBLE, sounds.getVisibility());
        // Two sounds are listed, and police_siren_classic.wav is selected by default.
        assertEquals(2, sounds.getCount());
        assertEquals("police_siren_classic.wav", sounds.getSelectedItem());
        // Choosing index 0 stores that entry's file name as the sound.
        sounds.setSelection(0);
        Device.idle(10);
        assertEquals("beep_alarm.wav", app.getSound());
    }

    @Test
    public void lockIsRefusedWithoutALockTypeOrAnAnswerAndOtherwiseArms() {
        app.alreadyShowChangeDialog();
        open();
        // Item 2 arms the lock. It checks for a lock type first and a secret answer second, and
        // opens LockActivity only when both exist.
        shadowOf(activity).clickMenuItem(2);
        assertEquals(app.getString(R.string.toast_please_config_lock), ShadowToast.getTextOfLatestToast());

        lock.saveLockPattern(Device.cells(0, 1, 2, 5));
        lock.setLockType(LockType.PATTERN);
        shadowOf(activity).clickMenuItem(2);
        assertEquals(app.getString(R.string.toast_please_config_secret_question), ShadowToast.getTextOfLatestToast());
        // A refused attempt starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        app.setSecretAnswer("Rex");
        shadowOf(activity).clickMenuItem(2);
        assertEquals(LockActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Arming also finishes the settings screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutAndShareOpenTheirIntents() {
        openConfigured();
        shadowOf(activity).clickMenuItem(0);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // The about message embeds the app version, and its positive button opens the link held in
        // the link_to_google_play string.
        assertEquals(app.getString(R.string.about_content, app.getString(R.string.app_version)),
                shadowOf(about).getMessage().toString());
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(10);
        assertEquals(app.getString(R.string.link_to_google_play),
                shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is wrapped in a chooser, so it is read back from the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // startsWith allows more text after the share body.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_body)));
    }

    @Test
    public void tipsAndTheRemoveAdsBoxRememberDontShowAgain() {
        lock.saveLockPattern(Device.cells(0, 1, 2, 5));
        lock.setLockType(LockType.PATTERN);
        openConfigured();
        // The tip is shown because a lock type was set before the screen opened.
        assertEquals(View.VISIBLE, view(R.id.dialogTip).getVisibility());
        view(R.id.dialogTipCheckBoxDontShow).performClick();
        assertTrue(app.isPassTipDontShowAnymore());
        open();
        // The don't-show choice is remembered on the next open.
        assertEquals(View.GONE, view(R.id.dialogTip).getVisibility());

        // The remove-ads box stores its own flag and shows a reminder toast.
        view(R.id.dialogTipRemoveAdsDontShow).performClick();
        assertTrue(app.isDonateTipDontShowAnymore());
        assertEquals(app.getString(R.string.toast_remember_donate), ShadowToast.getTextOfLatestToast());
    }
}
