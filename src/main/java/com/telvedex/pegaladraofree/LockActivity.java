/*
 * Shows a pattern or password lock screen, picked from the stored lock type, and reacts to its
 * KeyguardScreenCallback events. A home press, a failed unlock (if enabled in settings) or phone
 * motion (after the configured delay) raises an alarm through startAlarm, which can play sound and
 * flash the police lights. A successful unlock stops everything, then finishes or asks the user to
 * rate the app. The forgot-password path shows a secret question. Too many wrong answers block it
 * for a minute and offer an emailed eight-digit code, which resets the lock and opens
 * BlockActivity when entered.
 */
package com.telvedex.pegaladraofree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvedex.mobiloucosdatacommunication.Feedback;
import com.telvedex.mobiloucosdatacommunication.Telvedex;
import com.telvedex.pegaladraofree.app.CatchThiefApp;
import com.telvedex.pegaladraofree.lock.KeyguardScreen;
import com.telvedex.pegaladraofree.lock.KeyguardScreenCallback;
import com.telvedex.pegaladraofree.lock.KeyguardUpdateMonitor;
import com.telvedex.pegaladraofree.lock.LockPatternUtils;
import com.telvedex.pegaladraofree.lock.ConfirmPasswordLockScreen;
import com.telvedex.pegaladraofree.lock.PatternLockScreen;
import com.telvedex.pegaladraofree.service.CatchThiefService;
import com.telvedex.pegaladraofree.util.AdManager;
import com.telvedex.pegaladraofree.util.CodeGeneratorUtils;
import com.telvedex.pegaladraofree.util.DialogUtils;
import com.telvedex.pegaladraofree.view.PoliceView;
import com.telvedex2.pegaladrao.R;

import java.io.IOException;

public class LockActivity extends KeyguardTemplateActivity implements KeyguardScreenCallback {
    public static final String TAG = "LockActivity";
    public static final String ACTION = "com.telvedex2.pegaladrao.LOCK";
    /**
     * Length of the secret-question lockout: 60000 ms, so one minute after
     * reportExceedSecretQuestionAttempts before mExceedSecretAnswerRunnable clears it.
     */
    private static final long SECRET_ANSWER_TIMEOUT_MS = 60000;
    private static final int MENU_FORGOT_PASSWORD = 0x00;
    /**
     * This item is never added in onCreateOptionsMenu; onPrepareOptionsMenu adds it only while
     * mExceedTime is true and the network is available.
     */
    private static final int MENU_SEND_EMAIL = 0x01;

    private Telvedex mTelvedexSdk;
    private KeyguardUpdateMonitor mUpdateMonitor;
    private KeyguardScreen mKeyguardScreen;
    private LockPatternUtils mLockUtils;
    private View mFooterUnlockCode;
    private View mSecretView;
    private EditText mEditTxtForgotPassword;
    private PoliceView mPoliceView;

    private CatchThiefApp mApp;
    private Menu mMenu;
    /**
     * Null until a code is emailed; String.equals(null) is false, so the confirm button cannot
     * match before then.
     */
    private String mUnlockCode;
    /**
     * Only one code is emailed per activity instance; later taps of the send-email item only show
     * a toast.
     */
    private boolean mSended = false;
    /**
     * Lets onStart restart and onStop stop the lights when the activity is shown or hidden during
     * an alarm.
     */
    private boolean isAlarming = false;
    /**
     * True from too many wrong secret answers until the timeout runnable runs; it blocks
     * forgotPattern and makes the menu offer the emailed code.
     */
    private Boolean mExceedTime = false;
    /**
     * Cleared while a call is in progress, so startAlarm does nothing during the call.
     */
    private boolean canAlarm = true;
    private Object interstial;
    // Holds the delayed alarm that motion posts, so that an unlock can cancel it
    private Handler mMotionHandler = new Handler();

    // Allows the secret question again once the lockout timeout has passed, and brings its menu
    // item back
    private Runnable mExceedSecretAnswerRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mExceedTime) {
                mExceedTime = false;
            }
            // The menu is rebuilt through onCreateOptionsMenu, which restores the forgot-password
            // item, and onPrepareOptionsMenu no longer swaps it because mExceedTime is false.
            invalidateOptionsMenu();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.getInstance().setupInterstial(this, null);
        mApp = (CatchThiefApp) getApplication();
        if (!mApp.getNoAdsPurchaseState()) {
            setupAds();
        }
        // Android requires requestFeature before setContentView; calling it afterwards throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.lock_activity);
        // If an IOException is thrown here, the fields after the failing call stay null, and the
        // dialog's button finishes the activity.
        try {
            mLockUtils = mApp.getLockUtils();
            mTelvedexSdk = new Telvedex(this);
            mUpdateMonitor = new KeyguardUpdateMonitor(this);
            mFooterUnlockCode = findViewById(R.id.footerUnlockCode);
            mEditTxtForgotPassword = (EditText) findViewById(R.id.editUnlockCode);

            // A lock type that is neither pattern nor password leaves nothing to unlock with, so
            // the activity closes at once; the return also skips the secret-answer prompt below.
            if (mLockUtils.getLockType() == LockPatternUtils.LockType.PATTERN) {
                mKeyguardScreen = new PatternLockScreen(this, mLockUtils, mUpdateMonitor, this);
            } else if (mLockUtils.getLockType() == LockPatternUtils.LockType.PASSWORD) {
                mKeyguardScreen = new ConfirmPasswordLockScreen(this, mLockUtils, mUpdateMonitor, this);
            } else {
                Toast.makeText(this, getString(R.string.toast_choice_lock_type), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // The cast needs every KeyguardScreen implementation used here to also be a View.
            if (null != mKeyguardScreen) {
                ((RelativeLayout) findViewById(R.id.root_content)).addView((View) mKeyguardScreen);
            }
            mPoliceView = (PoliceView) findViewById(R.id.imgViewPolice);
            findViewById(R.id.btnConfirmCode).setOnClickListener(mOnClick);
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtils.showIOErrorDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        // An empty stored secret answer means none has been set, so the user is prompted to set
        // one before the forgot-password path can work.
        if (mApp.getSecretAnswer().equals("")) {
            DialogUtils.showSecretQuestionDialog(this, mApp);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lights resume only if an alarm was running when onStop paused them.
        if (isAlarming) {
            mPoliceView.start(new Handler());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mKeyguardScreen) {
            mKeyguardScreen.onResume();
        }
        if (null != getActionBar()) {
            getActionBar().setTitle("");
            getActionBar().setIcon(android.R.drawable.ic_lock_lock);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mKeyguardScreen) {
            mKeyguardScreen.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isAlarming) {
            mPoliceView.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lock screen and update monitor are released here and nowhere else; each is
        // null-checked because onCreate may have finished early.
        if (null != mKeyguardScreen) {
            mKeyguardScreen.cleanUp();
        }
        if (null != mUpdateMonitor) {
            mUpdateMonitor.release();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the forgot-password item exists at first. mMenu is kept so
        // reportExceedSecretQuestionAttempts can call onPrepareOptionsMenu directly.
        MenuItem item = menu.add(Menu.NONE, MENU_FORGOT_PASSWORD, 0, getString(R.string.menu_item_forgot_possword)).setTitle(getString(R.string.menu_item_forgot_possword));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_FORGOT_PASSWORD:
                forgotPattern(true);
                break;
            case MENU_SEND_EMAIL:
                if (mSended) {
                    Toast.makeText(this, getString(R.string.toast_unlock_code_sended), Toast.LENGTH_LONG).show();
                } else {
                    // Without a network the tap is silently ignored and no code is generated.
                    if (mApp.isNetworkAvaliable()) {
                        mFooterUnlockCode.setVisibility(View.VISIBLE);
                        // An eight-digit numeric code is mailed to the stored email address and
                        // kept in mUnlockCode for the confirm button to compare against.
                        mUnlockCode = CodeGeneratorUtils.generateNumericString(8);
                        mTelvedexSdk.passwordRecovery(mApp.getEmail(), mUnlockCode);
                        Toast.makeText(this, getString(R.string.toast_unlock_code_sended) + mApp.getEmail() + " email.", Toast.LENGTH_LONG).show();
                        mSended = true;
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // During a lockout the forgot-password item is replaced by the send-email item. Both are
        // removed first, so repeated calls never leave two send-email items.
        if (mApp.isNetworkAvaliable()) {
            if (mExceedTime) {
                menu.removeItem(MENU_FORGOT_PASSWORD);
                menu.removeItem(MENU_SEND_EMAIL);
                MenuItem item = menu.add(Menu.NONE, MENU_SEND_EMAIL, 0, getString(R.string.menu_item_send_email)).setTitle(getString(R.string.menu_item_send_email));
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onHomePressed() {
        // A home press raises the alarm at once, with no delay.
        startAlarm();
    }

    @Override
    public void onMotionPhone() {
        Log.i(TAG, "onMotionPhone");
        // Each motion event posts its own delayed alarm; a delay setting of 5 gives 5000 ms.
        // unmountAlarm removes every pending one.
        mMotionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAlarm();
            }
        }, mApp.getAlarmDelay() * 1000);
    }

    /**
     * This and the following empty callbacks are required by KeyguardScreenCallback and do nothing
     * in this activity.
     */
    @Override
    public void pokeWakelock() {
    }

    @Override
    public void pokeWakelock(int millis) {
    }

    @Override
    public void goToUnlockScreen() {
    }

    @Override
    public void goToLockScreen() {
    }

    @Override
    public void forgotPattern(boolean isForgotten) {
        // The secret-question view is built and attached once, then only made visible again on
        // later calls.
        if (!mExceedTime) {
            if (mSecretView == null) {
                mSecretView = DialogUtils.secretQuestionView(this, mApp, this);
                ((LinearLayout) findViewById(R.id.secret_question_content)).addView(mSecretView);
            }
            findViewById(R.id.secret_question_content).setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, getString(R.string.toast_exceed_number_attempts), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public boolean isVerifyUnlockOnly() {
        return false;
    }

    @Override
    public void recreateMe(Configuration config) {
    }

    @Override
    public void takeEmergencyCallAction() {
    }

    @Override
    public void reportFailedUnlockAttempt() {
        // A failed unlock raises the alarm only if that option is enabled.
        if (mApp.isAlarmWhenFailedUnlock()) {
            startAlarm();
        }
    }

    @Override
    public void reportSuccessUnlockAttempt() {
        // The alarm is stopped before the activity either shows the rating dialog or finishes.
        unmountAlarm();
        if (mApp.canShowLikeDialog()) {
            createLikeApp();
        } else {
            finish();
        }
    }

    @Override
    public void reportExceedSecretQuestionAttempts() {
        // The lockout flag is set first so the menu refresh below sees it. The timer runs on the
        // footer view's handler, the question panel is hidden, and the saved menu is updated at
        // once.
        mExceedTime = true;
        mFooterUnlockCode.postDelayed(mExceedSecretAnswerRunnable, SECRET_ANSWER_TIMEOUT_MS);
        Toast.makeText(this, getString(R.string.toast_exceed_number_attempts), Toast.LENGTH_LONG).show();
        findViewById(R.id.secret_question_content).setVisibility(View.GONE);
        onPrepareOptionsMenu(mMenu);
    }

    @Override
    public void reportResetPasswordSucess() {
        Toast.makeText(this, getString(R.string.toast_password_reseted), Toast.LENGTH_LONG).show();
        // The stored lock is cleared and the alarm stopped, as on an unlock, before handing over to
        // BlockActivity. This activity then finishes.
        mLockUtils.clearLock();
        unmountAlarm();
        startActivity(new Intent(this, BlockActivity.class));
        finish();
    }

    @Override
    public boolean doesFallbackUnlockScreenExist() {
        return false;
    }

    @Override
    public void keyguardDone(boolean authenticated) {
    }

    @Override
    public void keyguardDoneDrawing() {
    }

    @Override
    public void incomingCall() {
        Log.d(TAG, "incommingCall()");
        // An incoming call suppresses alarms and turns the motion sensor off; callFinished undoes
        // both.
        canAlarm = false;
        disabledSensor();
    }

    @Override
    public void callFinished() {
        Log.d(TAG, "callFinished()");
        canAlarm = true;
        // The sensor comes back after KeyguardTemplateActivity's default delay rather than at
        // once.
        super.enabledSensor(DEFAULT_TIME_ENABLED_SENSOR);
    }

    @Override
    public void onEasterEggTriggered() {
        Toast.makeText(this, getString(R.string.pega_ladrao_root_mode), Toast.LENGTH_LONG).show();
        // The unlock-code entry is shown without sending a code, so confirming still needs a code
        // from the send-email item.
        mFooterUnlockCode.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("deprecation")
    private void setupAds() {
    }

    private void startAlarm() {
        // During a call nothing happens. Otherwise isAlarming is set even when block status is
        // off, but sound and lights follow only when it is on. Sound needs a volume above zero and
        // lights need their setting, so a volume of 0 with lights on flashes without sound.
        if (canAlarm) {
            isAlarming = true;
            if (mApp.getBlockStatus()) {
                if (0 < mApp.getVolume()) {
                    soundOn();
                }
                if (mApp.isLigthsOn()) {
                    mPoliceView.start(new Handler());
                }
            }
        }
    }

    /**
     * Runs unconditionally: it stops the lights, the sound and CatchThiefService even when no
     * alarm was raised, and drops an alarm that motion has posted but not yet raised.
     */
    private void unmountAlarm() {
        isAlarming = false;
        mMotionHandler.removeCallbacksAndMessages(null);
        if (null != mPoliceView) {
            mPoliceView.stop();
        }
        soundOff();
        Intent intent = new Intent(this, CatchThiefService.class);
        stopService(intent);
    }

    /**
     * The rating dialog's No button asks for written feedback. Yes opens the store page for the
     * build's store and finishes; for any other store only the toast shows before finishing.
     */
    private void createLikeApp() {
        unmountAlarm();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.like_dialog_title));
        dialog.setMessage(getString(R.string.like_dialog_content));

        dialog.setNegativeButton(getString(R.string.like_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showHint();
            }
        });
        dialog.setPositiveButton(getString(R.string.like_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(LockActivity.this, getString(R.string.like_dialog_toast), Toast.LENGTH_LONG).show();
                if (CatchThiefApp.STORE == CatchThiefApp.Stores.GOOGLE_PLAY) {
                    goToBrowser(getString(R.string.link_to_google_play_pega_ladrao));
                } else if (CatchThiefApp.STORE == CatchThiefApp.Stores.AMAZON_STORE) {
                    goToBrowser(getString(R.string.link_to_amazon_store));
                }
                finish();
            }
        });
        dialog.create();
        dialog.show();
    }

    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnConfirmCode:
                    // A wrong code is ignored without any message; a match runs the same reset
                    // path as a successful password reset.
                    if (mEditTxtForgotPassword.getText().toString().equals(mUnlockCode)) {
                        reportResetPasswordSucess();
                    }
                    break;
            }
        }
    };

    private void showHint() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.dialog_hint_title);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_hint, null);
        final EditText editFeedback = (EditText) view.findViewById(R.id.edit_hint_content);
        Button btnSend = (Button) view.findViewById(R.id.hint_btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The feedback needs more than five characters: "hello" is rejected, "hello!" is
                // sent with the user's email as author, and then the dialog closes and the
                // activity finishes.
                if (editFeedback.getText().toString().length() > 5) {
                    Feedback feedback = new Feedback("Pega Ladrao", editFeedback.getText().toString());
                    feedback.setAuthor(mApp.getEmail());
                    mTelvedexSdk.post(feedback, null);
                    dialog.cancel();
                    dialog.dismiss();
                    finish();
                } else {
                    Toast.makeText(LockActivity.this, getString(R.string.toast_hint_miss_message), Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    private void goToBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
