/*
 * Password unlock screen. It inflates confirm_password and sends the typed text to
 * LockPatternUtils.checkPassword when the unlock button, or the keyboard's done, search or Enter,
 * is used; it reports the result to the KeyguardScreenCallback. Each non-empty wrong password
 * raises two counters. At five failures since the last timeout it gets a lockout deadline and
 * disables input until a CountDownTimer reaches it, then resets the timeout counter. It also
 * registers with KeyguardUpdateMonitor to forward ringing and idle phone states. After cleanUp the
 * callback, utils and monitor fields are null, so the screen must not be used again.
 */
package com.telvedex.pegaladraofree.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvedex2.pegaladrao.R;

/**
 * Displays a screen for entering the password to unlock.
 */
@SuppressLint("ViewConstructor")
public class ConfirmPasswordLockScreen extends LinearLayout implements
        KeyguardScreen, KeyguardUpdateMonitor.InfoCallback {
    private static final String TAG = "PasswordLockScreen";

    private KeyguardScreenCallback mCallback;
    private LockPatternUtils mLockUtils;

    private Button mBtnUnlock;
    private EditText mEditPassword;
    private KeyguardUpdateMonitor mUpdateMonitor;

    /**
     * Counts wrong non-empty entries since the last lockout ended. Reaching 5 starts a lockout,
     * and the timer's onFinish sets it back to 0.
     */
    public int mFailedPatternAttemptsSinceLastTimeout;
    /**
     * Never reset here; it grows with every wrong non-empty entry for the life of this view.
     */
    public int mTotalFailedPatternAttempts;
    /**
     * Holds the latest lockout timer; nothing in this class cancels it.
     */
    private CountDownTimer mCountdownTimer;
    private TextView mTxtViewInfo;
    
	/**
	 * One listener serves both buttons and dispatches on view id. Forgot-password hands control to
	 * the callback with true.
	 */
	private View.OnClickListener mOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnUnlock:
				unlockClick();
				break;
			case R.id.btnForgetPassword:
				mCallback.forgotPattern(true);
				break;
			}
		}
	};
	private TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Fires on the IME done or search action, or on an Enter key-down. Because && binds
			// tighter than ||, the key checks apply only when event is non-null. Returning false
			// leaves the editor's default handling of the action in place.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| event != null
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				unlockClick();
			}
			return false;
		}
	};

    public ConfirmPasswordLockScreen(Context context,
            LockPatternUtils lockUtils, KeyguardUpdateMonitor updateMonitor,
            KeyguardScreenCallback callback) {
        super(context);

        mCallback = callback;
        mLockUtils = lockUtils;
        mUpdateMonitor = updateMonitor;

        LayoutInflater.from(context).inflate(R.layout.confirm_password, this,
                true);

        mEditPassword = ((EditText) findViewById(R.id.editTxtPassword));
        mTxtViewInfo = ((TextView) findViewById(R.id.txtViewInfo));
        mBtnUnlock = (Button) findViewById(R.id.btnUnlock);

        mBtnUnlock.setOnClickListener(mOnclick);
        findViewById(R.id.btnForgetPassword).setOnClickListener(mOnclick);

        mEditPassword.setOnEditorActionListener(mEditActionListener);

        // From here until cleanUp removes it, this view receives phone-state updates, so
        // updateMonitor must be non-null.
        mUpdateMonitor.registerInfoCallback(this);

    }

    /**
     * Determine the password the user entered, and call
     * {@link LockPatternUtils#checkPassword} to unlock. Also
     * report the success or failure of the attempt to the callback.
     */
    private void unlockClick() {
        String typedPassword = mEditPassword.getText().toString();
        if (mLockUtils.checkPassword(typedPassword)) {
            mCallback.reportSuccessUnlockAttempt();
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only on success; after a failure it stays up for the next
            // try.
            imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);
        } else {
            // clear it so we can try again.
            mEditPassword.getText().clear();
            // report failure to the callback
            if (typedPassword.length() >= 1) {
                // Reached only when at least one character was typed. An empty submit is not
                // counted, so pressing Enter on an empty field can never start a lockout.
                mTotalFailedPatternAttempts++;
                mFailedPatternAttemptsSinceLastTimeout++;
                mCallback.reportFailedUnlockAttempt();
            }
            // if there were too many wrong attempts, start a countdown.
            if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
                // Example: four wrong passwords each show the wrong-entry message. The fifth
                // raises the counter to 5, so a deadline is set and input is disabled instead.
                long deadline = mLockUtils.setLockoutAttemptDeadline();
                handleAttemptLockout(deadline);
            } else {
                // Reuses the pattern screen's wrong-entry string for a wrong password.
                String txt = getContext().getString(
                        R.string.txt_configure_pattern_wrong);
                mTxtViewInfo.setText(txt);
            }
        }
    }

    @Override
    public boolean needsInput() {
        // Tells the keyguard host that this screen does not require it to supply a text input
        // method.
        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void cleanUp() {
        // The callback is removed before mUpdateMonitor is nulled; in the reverse order this call
        // would fail on null.
        mUpdateMonitor.removeCallback(this);
        mLockUtils = null;
        mUpdateMonitor = null;
        mCallback = null;
    }

    @Override
    public void onRefreshBatteryInfo(boolean showBatteryInfo, boolean pluggedIn,
            int batteryLevel) {

    }

    @Override
    public void onTimeChanged() {

    }

    @Override
    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {

    }

    @Override
    public void onRingerModeChanged(int state) {

    }

    @Override
    public void onPhoneStateChanged(String newState) {
        Log.i(TAG, "onPhoneStateChanged: " + newState);
        // Only ringing and idle are forwarded; other states are just logged. newState must be
        // non-null, because equals is called on it.
        if (newState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            mCallback.incomingCall();
        } else if (newState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            mCallback.callFinished();
        }
    }

    private void handleAttemptLockout(long elapsedRealtimeDeadline) {
        mEditPassword.setEnabled(false);
        mBtnUnlock.setEnabled(false);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The duration is the deadline minus the current elapsedRealtime, ticking every 1000 ms;
        // for example, a deadline 30000 ms ahead runs for about 30 seconds. A deadline already
        // passed gives a non-positive duration, and the timer then finishes at once.
        mCountdownTimer = new CountDownTimer(elapsedRealtimeDeadline
                - elapsedRealtime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 29600 ms remaining shows 29.
                final int secondsCountdown = (int) (millisUntilFinished / 1000);
                String txt = getContext().getString(
                        R.string.lockscreen_too_many_failed_attempts_countdown,
                        secondsCountdown);
                mTxtViewInfo.setText(txt);
            }

            @Override
            public void onFinish() {
                mEditPassword.setEnabled(true);
                mBtnUnlock.setEnabled(true);
                String txt = getContext().getString(
                        R.string.lockscreen_password_instructions);
                mTxtViewInfo.setText(txt);
                // Reset only here, so the counter stays at 5 and input stays disabled for the
                // whole lockout; the total counter is kept.
                mFailedPatternAttemptsSinceLastTimeout = 0;
            }
        }.start();
    }

}
