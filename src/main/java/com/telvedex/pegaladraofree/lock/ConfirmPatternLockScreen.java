/*
 * Pattern unlock screen. It inflates confirm_pattern, routes stray touches to the LockPatternView,
 * and checks each finished pattern with LockPatternUtils. A correct pattern ends the keyguard
 * through the callback. A wrong pattern of three or more cells counts as a failure, and five
 * failures since the last timeout disable the view until a lockout deadline passes. Below that
 * limit, a wrong pattern is cleared after two seconds unless the user has begun drawing again; two
 * flags shared by the listener and a delayed Runnable coordinate this. Phone ringing and idle
 * states are forwarded to the callback.
 */
package com.telvedex.pegaladraofree.lock;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.telvedex2.pegaladrao.R;

import java.util.List;

/**
 * Displays a screen for entering the pattern to unlock.
 */
public class ConfirmPatternLockScreen extends LinearLayoutWithDefaultTouchRecepient
        implements KeyguardScreen, KeyguardUpdateMonitor.InfoCallback {

    private static final String TAG = "PatternLockScreen";

    /**
     * Delay, in milliseconds, before a wrong pattern is wiped from the view.
     */
    private static final int PATTERN_CLEAR_TIMEOUT_MS = 2000;

    private LockPatternView mLockPatternView;
    private TextView mTxtViewInfo;
    private LockPatternUtils mLockPatternUtils;

    // guard the delayed clearing of a wrong pattern
    private Boolean runnableCanceled = false;
    /**
     * runnableCanceled is set when drawing starts, so a pending clear leaves the new drawing
     * alone. runnableSchedule stays true while a clear is queued, so a further wrong pattern does
     * not queue a second one.
     */
    private Boolean runnableSchedule = false;

    /**
     * Total number of wrong patterns the user has entered.
     */
    public int mTotalFailedPatternAttempts;

    /**
     * Keeps track of the number of wrong patterns the user has entered since
     * the last timeout occurred. Reaching the limit starts a lockout countdown.
     */
    public int mFailedPatternAttemptsSinceLastTimeout;

    private KeyguardUpdateMonitor mUpdateMonitor;
    private KeyguardScreenCallback mCallback;
    private CountDownTimer mCountdownTimer;

    /**
     * Receives drawing events from mLockPatternView. Only onPatternStart and onPatternDetected
     * change state; the other two only log.
     */
    private class UnlockPatternListener implements LockPatternView.OnPatternListener {

        @Override
        public void onPatternStart() {
            System.out.println("onPatternStart");
            synchronized(runnableCanceled)
            {
                // Marks any queued clear as stale, so a pattern begun within the two-second window
                // is not erased while the user draws it.
                runnableCanceled = true;
            }
        }

        @Override
        public void onPatternCleared() {
            System.out.println("onPatternCleared");
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
           System.out.println("onPatternCellAdded");
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            System.out.println("onPatternDetected");
            if (mLockPatternUtils.checkPattern(pattern)) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                mTxtViewInfo.setText("");
                // The callback hears keyguardDone(true) before the success report.
                mCallback.keyguardDone(true);
                mCallback.reportSuccessUnlockAttempt();
            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Patterns shorter than three cells are shown as wrong but not counted, so stray
                // taps cannot lead to a lockout.
                if (pattern.size() >= 3) {
                    mTotalFailedPatternAttempts++;
                    mFailedPatternAttemptsSinceLastTimeout++;
                    mCallback.reportFailedUnlockAttempt();
                }
                // Example: the fifth counted wrong pattern raises the counter from 4 to 5, so a
                // lockout deadline is set instead of scheduling a clear.
                if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
                    long deadline = mLockPatternUtils.setLockoutAttemptDeadline();
                    handleAttemptLockout(deadline);
                } else {
                   String txt = getContext().getString(R.string.txt_configure_pattern_wrong);
                   mTxtViewInfo.setText(txt);
                    
                   synchronized(runnableSchedule)
                   {
                       // If a clear is already pending, no new one is queued, and that clear fires
                       // up to 2000 ms after the earlier failure. Resetting runnableCanceled here
                       // arms the clear; a later onPatternStart disarms it.
                       if (!runnableSchedule)
                       {
                           runnableSchedule = true;
                           // the pattern should be cancel after time delay only if it was not touched by user
                           runnableCanceled = false;
                           mLockPatternView.postDelayed(mCancelPatternRunnable, PATTERN_CLEAR_TIMEOUT_MS);
                       }
                   }
                }
            }
        }
    }
    
    /**
     * Runs after the delay. It clears the pattern only if drawing has not restarted, then frees
     * the slot so the next wrong pattern can queue a new clear.
     */
    private Runnable mCancelPatternRunnable = new Runnable() {
        public void run() {
            synchronized(runnableCanceled)
            {
                if (!runnableCanceled) mLockPatternView.clearPattern();
            }
            synchronized(runnableSchedule)
            {
                runnableSchedule = false;
            }
        }
    };

	public ConfirmPatternLockScreen(Context context,
			LockPatternUtils lockPatternUtils,

			KeyguardUpdateMonitor updateMonitor,
			KeyguardScreenCallback callback

	) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.confirm_pattern, this,
				true);
		mLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		mTxtViewInfo = (TextView) findViewById(R.id.txtViewInfo);

		mLockPatternUtils = lockPatternUtils;
		mUpdateMonitor = updateMonitor;
		mCallback = callback;
		// make it so unhandled touch events within the unlock screen go to the
		// lock pattern view.
		setDefaultTouchRecepient(mLockPatternView);
		// Registration needs a non-null updateMonitor and lasts until cleanUp removes it.
		mUpdateMonitor.registerInfoCallback(this);

		// With state saving off, a drawn pattern is not restored when the view is recreated; focus
		// and haptic feedback are disabled as well.
		mLockPatternView.setSaveEnabled(false);
		mLockPatternView.setFocusable(false);
		mLockPatternView.setTactileFeedbackEnabled(false);

		mLockPatternView.setOnPatternListener(new UnlockPatternListener());
		String txt = getContext().getString(
				R.string.lockscreen_pattern_instructions);
		mTxtViewInfo.setText(txt);
	}

    @Override
    public void onRefreshBatteryInfo(boolean showBatteryInfo,
            boolean pluggedIn, int batteryLevel) {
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
        if (newState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            mCallback.incomingCall();
        } else if (newState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            mCallback.callFinished();
        }
    }

    @Override
    public boolean needsInput() {
        // A pattern needs no text input method from the keyguard host.
        return false;
    }

    @Override
    public void onPause() {
        System.out.println("PatternLockScreen.onPause()");
    }

    @Override
    public void onResume() {
        System.out.println("PatternLockScreen.onResume()");
    }

    @Override
    public void cleanUp() {
        // The callback is removed before mUpdateMonitor is nulled; afterwards the listener and
        // callbacks must not run, since the fields they use are null.
        mUpdateMonitor.removeCallback(this);
        mLockPatternUtils = null;
        mUpdateMonitor = null;
        mCallback = null;
    }

    private void handleAttemptLockout(long elapsedRealtimeDeadline) {
        // Any drawn pattern is cleared before the view is disabled, so nothing stays on screen
        // during the lockout.
        mLockPatternView.clearPattern();
        mLockPatternView.setEnabled(false);

        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Same countdown as on the password screen: deadline minus the current elapsedRealtime,
        // with the remaining seconds truncated on each one-second tick.
        mCountdownTimer = new CountDownTimer(elapsedRealtimeDeadline
                - elapsedRealtime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                final int secondsCountdown = (int) (millisUntilFinished / 1000);
                String txt = getContext().getString(
                        R.string.lockscreen_too_many_failed_attempts_countdown,
                        secondsCountdown);
                mTxtViewInfo.setText(txt);
            }

            @Override
            public void onFinish() {
                mLockPatternView.setEnabled(true);
                String txt = getContext().getString(
                        R.string.lockscreen_pattern_instructions);
                mTxtViewInfo.setText(txt);
                // Reset only when the lockout ends, so the counter stays at 5 for its whole
                // length; the total counter is left as it is.
                mFailedPatternAttemptsSinceLastTimeout = 0;
            }
        }.start();

    }
}
