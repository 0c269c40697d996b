/*
 * Lock screen that unlocks when the drawn pattern passes LockPatternUtils.checkPattern, and blocks
 * input for a countdown after repeated failures. The view registers with the update monitor, whose
 * time events refresh the date line and whose phone events forward call start and end to the
 * screen callback; cleanUp removes that registration. Each drawing goes through the inner
 * listener. A success is reported to the callback. A failure either counts toward a five-attempt
 * lockout or shows a message and schedules the grid to clear after two seconds. Two flags
 * coordinate that delayed clear with new drawings.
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

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class PatternLockScreen extends LinearLayoutWithDefaultTouchRecepient implements
		KeyguardScreen, KeyguardUpdateMonitor.InfoCallback {

	/**
	 * These count wrong drawings of at least three cells. The since-timeout counter triggers the
	 * lockout at five and is reset when the countdown ends; this class never resets the total.
	 */
	public int mFailedPatternAttemptsSinceLastTimeout;
	public int mTotalFailedPatternAttempts;

	private static final String TAG = "PatternLockScreen";

	private static final int PATTERN_CLEAR_TIMEOUT_MS = 2000;

	private LockPatternView mLockPatternView;
	private KeyguardUpdateMonitor mUpdateMonitor;
	private LockPatternUtils mLockPatternUtils;
	private KeyguardScreenCallback mCallback;

	/**
	 * runnableCanceled is set when a new drawing starts, so a pending clear leaves that drawing
	 * alone. runnableSchedule is true while a clear is posted and not yet run, so further failures
	 * in that window do not post a second one.
	 */
	private Boolean runnableCanceled = false;
	private Boolean runnableSchedule = false;

	private Runnable mCancelPatternRunnable = new Runnable() {
		public void run() {

			// The clear is skipped if the user began a new drawing after the failure. The
			// scheduled flag is then reset either way so the next failure can post again.
			synchronized (runnableCanceled) {
				if (!runnableCanceled)
					mLockPatternView.clearPattern();
			}

			synchronized (runnableSchedule) {
				runnableSchedule = false;
			}

		}
	};

	private TextView mDate;
	private TextView mTxtViewInfo;

	private CountDownTimer mCountdownTimer;

	public PatternLockScreen(Context context, LockPatternUtils lockPatternUtils,
			KeyguardUpdateMonitor updateMonitor, KeyguardScreenCallback callback) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.activity_keyguard, this, true);

		mLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		mDate = (TextView) findViewById(R.id.date);
		mTxtViewInfo = (TextView) findViewById(R.id.txtViewInfo);

		mLockPatternUtils = lockPatternUtils;
		mUpdateMonitor = updateMonitor;
		mCallback = callback;

		// The date is set once here and again on each onTimeChanged event.
		refreshTimeAndDateDisplay();

		// make it so unhandled touch events within this screen go to the
		// lock pattern view.
		setDefaultTouchRecepient(mLockPatternView);
		// From here until cleanUp, the monitor's time and phone events reach this view.
		mUpdateMonitor.registerInfoCallback(this);

		mLockPatternView.setSaveEnabled(false);

		mLockPatternView.setFocusable(false);

		mLockPatternView.setTactileFeedbackEnabled(false);

		mLockPatternView.setOnPatternListener(new UnlockPatternListener());

		String txt = getContext().getString(R.string.lockscreen_pattern_instructions);
		mTxtViewInfo.setText(txt);

	}

	private void refreshTimeAndDateDisplay() {
		// Takes the date format from the context's locale settings, so only the date, not the
		// time, is shown.
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
		mDate.setText(dateFormat.format(new Date()));
	}

	@Override
	public void onRefreshBatteryInfo(boolean showBatteryInfo, boolean pluggedIn, int batteryLevel) {
		
	}
	
	@Override
	public void onTimeChanged() {
		refreshTimeAndDateDisplay();
	}
	
	@Override
	public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {}

	@Override
	public void onRingerModeChanged(int state) {
		Log.i(TAG, "onRingerModeChanged: " + state);		
	}

	@Override
	public void onPhoneStateChanged(String newState) {
		Log.i(TAG, "onPhoneStateChanged: " + newState);
		// Only ringing and idle are forwarded. Any other state, such as off-hook, is only logged.
		if (newState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			mCallback.incomingCall();
		} else if (newState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			mCallback.callFinished();
		}		
	}

	@Override
	public boolean needsInput() {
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
		// The callback must be removed before the monitor field is nulled, because the removal
		// goes through that reference.
		mUpdateMonitor.removeCallback(this);
		mLockPatternUtils = null;
		mUpdateMonitor = null;
		mCallback = null;
	}

	private class UnlockPatternListener implements LockPatternView.OnPatternListener {

		public void onPatternStart() {
			System.out.println("onPatternStart");
			synchronized (runnableCanceled) {
				runnableCanceled = true;
			}

		}

		public void onPatternCleared() {
			System.out.println("onPatternCleared");

		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			System.out.println("onPatternCellAdded");

		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			System.out.println("onPatternDetected");
			// On success the grid is marked Correct and the info text cleared, then keyguardDone
			// is reported before the successful attempt.
			if (mLockPatternUtils.checkPattern(pattern)) {

				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				mTxtViewInfo.setText("");
				
				mCallback.keyguardDone(true);
				mCallback.reportSuccessUnlockAttempt();
				
			} else {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// only patterns of at least 3 cells count as failed attempts
				if (pattern.size() >= 3) {
					mTotalFailedPatternAttempts++;
					mFailedPatternAttemptsSinceLastTimeout++;
					mCallback.reportFailedUnlockAttempt();
				}
				// With four counted failures, a fifth wrong drawing of three or more cells reaches
				// 5. It then starts the lockout instead of showing the wrong-pattern message and
				// the delayed clear.
				if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
					long deadline = mLockPatternUtils.setLockoutAttemptDeadline();
					handleAttemptLockout(deadline);
				} else {
					String txt = getContext().getString(
							R.string.txt_configure_pattern_wrong);
					mTxtViewInfo.setText(txt);

					synchronized (runnableSchedule) {
						// Clearing runnableCanceled arms the delayed clear for this failed
						// attempt, also when one is still pending from an earlier attempt.
						runnableCanceled = false;
						if (!runnableSchedule) {
							runnableSchedule = true;
							mLockPatternView
									.postDelayed(mCancelPatternRunnable, PATTERN_CLEAR_TIMEOUT_MS);
						}
					}

				}

			}
		}

	}

	/**
	 * The deadline is on the elapsedRealtime clock, the same clock read below, so the difference
	 * is the remaining lockout time. The grid is cleared and disabled while a one-second countdown
	 * runs over that time.
	 */
	private void handleAttemptLockout(long elapsedRealtimeDeadline) {
		mLockPatternView.clearPattern();
		mLockPatternView.setEnabled(false);
		long elapsedRealtime = SystemClock.elapsedRealtime();
		mCountdownTimer = new CountDownTimer(elapsedRealtimeDeadline - elapsedRealtime, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so a tick with 29,500 ms left shows 29 seconds.
				int secondsRemaining = (int) (millisUntilFinished / 1000);
				String txt = getContext().getString(
						R.string.lockscreen_too_many_failed_attempts_countdown, secondsRemaining);
				mTxtViewInfo.setText(txt);
			}

			@Override
			public void onFinish() {
				mLockPatternView.setEnabled(true);
				String txt = getContext().getString(
						R.string.lockscreen_pattern_instructions);
				mTxtViewInfo.setText(txt);
				// Resetting here lets the next five counted failures trigger a new lockout, while
				// the total count keeps growing.
				mFailedPatternAttemptsSinceLastTimeout = 0;
			}
		};
		mCountdownTimer.start();
	}

}
