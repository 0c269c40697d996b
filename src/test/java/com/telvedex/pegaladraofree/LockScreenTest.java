/*
 * Exercises LockActivity with the saved pattern 0, 1, 2, 5, the secret answer "Rex" and the device
 * account's email, all set up before each test. The helpers take the lock screen as the second
 * child of the root container. They track every MediaPlayer created, and the newest one tells
 * whether the alarm sounds, while the police view tells whether the lights run. Tests cover
 * picking the screen by lock type, unlocking, the alarm and lockout after wrong input, motion
 * detection through the service, phone calls, secret-question recovery and the hidden unlock-code
 * keys.
 */
package com.telvedex.pegaladraofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvedex.pegaladraofree.app.CatchThiefApp;
import com.telvedex.pegaladraofree.lock.ConfirmPasswordLockScreen;
import com.telvedex.pegaladraofree.lock.LockPatternUtils;
import com.telvedex.pegaladraofree.lock.LockPatternUtils.LockType;
import com.telvedex.pegaladraofree.lock.LockPatternView;
import com.telvedex.pegaladraofree.lock.PatternLockScreen;
import com.telvedex.pegaladraofree.service.CatchThiefService;
import com.telvedex.pegaladraofree.view.PoliceView;
import com.telvedex2.pegaladrao.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private static final int[] PATTERN = {0, 1, 2, 5};

    private CatchThiefApp app;
    private LockPatternUtils lock;
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private ActivityController<LockActivity> controller;
    private LockActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (CatchThiefApp) RuntimeEnvironment.getApplication();
        Device.prepare(app);
        // Every player created in a test is collected, and sounding() checks only the newest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The stored answer is "Rex", while a later test succeeds with "rex".
        app.setSecretAnswer("Rex");
        app.setEmail(Device.ACCOUNT);
        lock = app.getLockUtils();
        lock.saveLockPattern(Device.cells(PATTERN));
        lock.setLockType(LockType.PATTERN);
    }

    private void arm() {
        // Each call builds a fresh activity, and the controller is kept for the pause, stop and
        // destroy steps.
        controller = Robolectric.buildActivity(LockActivity.class).setup();
        activity = controller.get();
        Device.idle(10);
    }

    private View screen() {
        return ((ViewGroup) activity.findViewById(R.id.root_content)).getChildAt(1);
    }

    private LockPatternView patternView() {
        return (LockPatternView) screen().findViewById(R.id.lock_pattern);
    }

    private String info() {
        return ((TextView) screen().findViewById(R.id.txtViewInfo)).getText().toString();
    }

    private boolean sounding() {
        // An empty list means no sound was ever started.
        return !players.isEmpty() && players.get(players.size() - 1).isPlaying();
    }

    private boolean flashing() {
        return ((PoliceView) activity.findViewById(R.id.imgViewPolice)).isRunning();
    }

    @Test
    public void showsTheScreenOfTheLockType() throws Exception {
        arm();
        assertTrue(screen() instanceof PatternLockScreen);
        // The date view shows today in the device's short date format.
        assertEquals(android.text.format.DateFormat.getDateFormat(app).format(new java.util.Date()),
                ((TextView) screen().findViewById(R.id.date)).getText().toString());

        lock.saveLockPassword("4321");
        lock.setLockType(LockType.PASSWORD);
        arm();
        assertTrue(screen() instanceof ConfirmPasswordLockScreen);
        // The forget button on the password screen opens the secret question.
        screen().findViewById(R.id.btnForgetPassword).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.secret_question_content).getVisibility());

        // With no lock configured, the activity finishes at once and asks, by toast, for a lock
        // type to be chosen.
        lock.clearLock();
        arm();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.toast_choice_lock_type), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightPatternUnlocksAndTheThirdCountAsksForALike() {
        arm();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set first so the test can show that unlocking leaves it unchanged.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        Device.draw(patternView(), PATTERN);
        assertTrue(activity.isFinishing());
        // Unlocking stops CatchThiefService.
        assertEquals(CatchThiefService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.pause().stop(); // the screen's own closing is not Home: no alarm volume
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Called only for its side effect on the stored count.
        app.getCountInit(); // the count is now 3
        arm();
        Device.draw(patternView(), PATTERN);
        // At this count the right pattern no longer finishes at once; a "like" dialog comes first.
        assertFalse(activity.isFinishing());
        AlertDialog like = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.like_dialog_title), shadowOf(like).getTitle().toString());
        like.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(10);
        // The positive button opens the app's Play Store link with ACTION_VIEW and finishes the
        // screen.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString(R.string.link_to_google_play_pega_ladrao), store.getDataString());
        assertTrue(activity.isFinishing());

        // "not like" opens the feedback dialog instead
        like.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle(10);
        assertEquals(app.getString(R.string.dialog_hint_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void wrongPatternsRaiseTheAlarmAndFiveLockInputForACountdown() {
        arm();
        // Three wrong cells count as a failed attempt, which starts the sound and lights and shows
        // the wrong-pattern text.
        Device.draw(patternView(), 0, 3, 6);
        assertTrue(sounding());
        assertTrue(flashing());
        assertEquals(app.getString(R.string.txt_configure_pattern_wrong), info());

        Device.draw(patternView(), 0, 1); // under three cells: not counted
        // The first wrong drawing plus these four make five counted attempts, which disables the
        // grid.
        for (int i = 0; i < 4; i++) {
            Device.draw(patternView(), 6, 7, 8);
        }
        assertFalse(patternView().isEnabled());
        Device.idle(1000);
        // The lockout lasts 30 s, so one second later 29 s remain and the text reads "...in 2".
        assertTrue(info(), info().startsWith("Too many attempts. Try again in 2"));
        // During the lockout even the right pattern is ignored.
        Device.draw(patternView(), PATTERN);
        assertFalse(activity.isFinishing());

        // After the full 30 s the grid is enabled again and the instructions return.
        Device.idle(30000);
        assertTrue(patternView().isEnabled());
        assertEquals(app.getString(R.string.lockscreen_pattern_instructions), info());
        Device.draw(patternView(), PATTERN);
        // The right pattern stops both the sound and the lights.
        assertTrue(activity.isFinishing());
        assertFalse(sounding());
        assertFalse(flashing());
    }

    @Test
    public void wrongPasswordsCountAndLockInputWithoutAlarmWhenThatIsOff() {
        // With the alarm on failure turned off, five wrong passwords still lock the input for 30
        // s, but silently.
        app.setAlarmWhenFailedUnlock(false);
        lock.saveLockPassword("4321");
        lock.setLockType(LockType.PASSWORD);
        arm();
        EditText password = (EditText) screen().findViewById(R.id.editTxtPassword);
        View unlock = screen().findViewById(R.id.btnUnlock);
        for (int i = 0; i < 5; i++) {
            password.setText("1111");
            unlock.performClick();
        }
        assertFalse(sounding());
        assertFalse(password.isEnabled());
        assertFalse(unlock.isEnabled());
        Device.idle(30000);
        assertTrue(password.isEnabled());
        password.setText("4321");
        unlock.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheScreenRaisesTheChosenSoundAtTheStoredVolume() throws Exception {
        // The name refers to a file under the assets' "sound/" folder, as the data-source check
        // below shows.
        app.setSound("beep_alarm.wav");
        app.setVolume(15);
        arm();
        assertFalse(sounding());
        // Leaving the screen without unlocking raises the alarm.
        controller.pause().stop();
        assertTrue(sounding());
        // Either state is accepted here: lights running, or the activity still open.
        assertTrue(flashing() || !activity.isFinishing());
        ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
        // Device.prepare maps file descriptors to "asset@" plus the offset, so the expected source
        // is built the same way from the asset's own offset.
        assertEquals(DataSource.toDataSource("asset@"
                + app.getAssets().openFd("sound/beep_alarm.wav").getStartOffset()), player.getDataSource());
        // A stored volume of 15 must reach the player as 0.5.
        assertEquals(0.5f, player.getLeftVolume(), 0.001f);
    }

    @Test
    public void noLightsWhenOffAndNoSoundAtVolumeZero() {
        app.setLigths(false);
        app.setVolume(0);
        arm();
        // A wrong pattern would normally raise the alarm; here the lights are off and the volume
        // is 0.
        Device.draw(patternView(), 0, 3, 6);
        assertFalse(sounding());
        assertFalse(flashing());
    }

    @Test
    public void motionOverTheThresholdRaisesTheAlarmAfterTheDelayButNotDuringACall() {
        app.setAlarmSensibility(50); // 2.0 m/s^2
        // The alarm delay is in seconds: 3 here, checked below at 2.9 s and 3.1 s after the shake.
        app.setAlarmDelay(3);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        arm();
        // Arming starts the service with TYPE "SENSOR". Robolectric only records that start, so
        // the service is built and started here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("SENSOR", started.getStringExtra("TYPE"));
        CatchThiefService service = Robolectric.buildService(CatchThiefService.class, started)
                .create().startCommand(0, 1).get();
        // The sensor is not watched until this time has passed.
        Device.idle(KeyguardTemplateActivity.DEFAULT_TIME_ENABLED_SENSOR);

        shake(shadowSensors, accelerometer, 9.8f, 11.0f); // 1.2: under the threshold
        Device.idle(5000);
        assertFalse(sounding());

        // During a ringing call even a 4.2 jump (14.0 − 9.8), well over 2.0, is ignored.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        shake(shadowSensors, accelerometer, 9.8f, 14.0f);
        Device.idle(5000);
        assertFalse(sounding());

        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // After the call ends, the activation wait runs again before motion counts.
        Device.idle(KeyguardTemplateActivity.DEFAULT_TIME_ENABLED_SENSOR);
        shake(shadowSensors, accelerometer, 9.8f, 14.0f);
        // With a 3 s delay there is silence at 2.9 s and sound by 3.1 s.
        Device.idle(2900);
        assertFalse(sounding());
        Device.idle(200);
        assertTrue(sounding());
        assertTrue(flashing());

        shake(shadowSensors, accelerometer, 9.8f, 14.0f); // and the right pattern within the delay
        Device.draw(patternView(), PATTERN);
        // The right pattern within the delay stops the lights.
        Device.idle(3000);
        assertFalse(flashing());
        controller.pause().stop().destroy();
        // Destroying the activity releases its wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        service.onDestroy();
        // Destroying the service removes its sensor listener.
        assertFalse(shadowSensors.hasListener(service));
    }

    /**
     * Sends the z values in order. The tests compare the step between readings to the threshold:
     * 11.0 after 9.8 is a 1.2 step, and 14.0 after 9.8 is a 4.2 step.
     */
    private void shake(ShadowSensorManager sensors, Sensor accelerometer, float... magnitudes) {
        for (float z : magnitudes) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0f, 0f, z}).build());
        }
        // Lets work posted to the main looper by the listeners run.
        Device.idle(10);
    }

    private void phoneState(String state) {
        // Imitates the system phone-state broadcast; the idle delivers it to receivers.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        Device.idle(10);
    }

    @Test
    public void aRingingCallReachesTheLockScreenFromThePasswordScreen() {
        app.setAlarmWhenFailedUnlock(true);
        lock.saveLockPassword("4321");
        lock.setLockType(LockType.PASSWORD);
        arm();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        EditText password = (EditText) screen().findViewById(R.id.editTxtPassword);
        password.setText("1111");
        screen().findViewById(R.id.btnUnlock).performClick();
        // While the phone rings, a wrong password raises no alarm.
        assertFalse(sounding());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        password.setText("1111");
        screen().findViewById(R.id.btnUnlock).performClick();
        // Once the call is idle, the same wrong password sounds.
        assertTrue(sounding());
    }

    @Test
    public void forgotLockAsksTheSecretQuestion() throws Exception {
        arm();
        // Menu item 0 opens the secret question.
        shadowOf(activity).clickMenuItem(0);
        View question = activity.findViewById(R.id.secret_question_content);
        assertEquals(View.VISIBLE, question.getVisibility());
        // The question shown is the first entry of the secret_questions array.
        assertEquals(app.getResources().getStringArray(R.array.secret_questions)[0],
                ((TextView) question.findViewById(R.id.txtSecretQuestion)).getText().toString());

        ((EditText) question.findViewById(R.id.editSecretAnswer)).setText("rex");
        // "rex" against the stored "Rex" is accepted. This clears the lock, starts BlockActivity,
        // finishes the screen and stops the service.
        question.findViewById(R.id.btnSecretAnswer).performClick();
        assertEquals(LockType.ANY, lock.getLockType());
        assertFalse(lock.savedPatternExists());
        assertEquals(BlockActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(CatchThiefService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void fiveWrongAnswersLockTheQuestionOutForAMinuteAndOfferEmail() {
        arm();
        shadowOf(activity).clickMenuItem(0);
        View question = activity.findViewById(R.id.secret_question_content);
        for (int i = 0; i < 5; i++) {
            ((EditText) question.findViewById(R.id.editSecretAnswer)).setText("Tom");
            question.findViewById(R.id.btnSecretAnswer).performClick();
        }
        // Five wrong answers hide the question, show a toast and replace menu item 0 with item 1,
        // while the pattern stays saved.
        assertEquals(View.GONE, question.getVisibility());
        assertEquals(app.getString(R.string.toast_exceed_number_attempts), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(1));
        assertNull(shadowOf(activity).getOptionsMenu().findItem(0));
        assertTrue(lock.savedPatternExists());

        // During the one-minute lockout, asking again does not reopen the question.
        activity.forgotPattern(true);
        assertEquals(View.GONE, question.getVisibility());
        Device.idle(60000);
        // After 60 s item 0 is back and the question can be opened again.
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(0));
        activity.forgotPattern(true);
        assertEquals(View.VISIBLE, question.getVisibility());
    }

    @Test
    public void hiddenKeySequenceShowsTheCodeFooterAndBackDoesNothing() {
        arm();
        View footer = activity.findViewById(R.id.footerUnlockCode);
        // Menu, Menu, Volume-Down is not the whole sequence; the fourth key, Menu, shows the
        // footer.
        int[] keys = {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_VOLUME_DOWN};
        for (int key : keys) {
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals(View.GONE, footer.getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, footer.getVisibility());

        ((EditText) activity.findViewById(R.id.editUnlockCode)).setText("12345678");
        activity.findViewById(R.id.btnConfirmCode).performClick();
        activity.onBackPressed();
        // Back does not close the lock screen.
        assertFalse(activity.isFinishing());
    }
}
