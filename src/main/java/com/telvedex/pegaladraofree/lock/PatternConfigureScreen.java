/*
 * Walks the user through setting an unlock pattern in two drawings: the first is recorded, the
 * second must match it, and only then can the first be saved. The step field drives both the
 * pattern listener and the button handler. A long enough drawing in ONE enables Next, and Next
 * moves to TWO. A matching second drawing moves to MATCH, after which the button clears the old
 * lock, saves the pattern and reports success through the callback. A mismatch falls back to ONE,
 * and Cancel reports failure from any step.
 */
package com.telvedex.pegaladraofree.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvedex.pegaladraofree.ConfigureLockActivity;
import com.telvedex2.pegaladrao.R;

import java.util.ArrayList;
import java.util.List;

public class PatternConfigureScreen extends LinearLayoutWithDefaultTouchRecepient implements
		KeyguardScreen {

	enum Configure {
		ONE, TWO, MATCH, CONFIRM
	}

	public int mFailedPatternAttemptsSinceLastTimeout;
	public int mTotalFailedPatternAttempts;

	private static final int PATTERN_CLEAR_TIMEOUT_MS = 2000;

	private LockPatternView mLockPatternView;
	private LockPatternUtils mLockPatternUtils;
	private ConfigureLockActivity.ConfigureKeyguardCallback mCallback;

	/**
	 * Posted on the grid with a PATTERN_CLEAR_TIMEOUT_MS delay after a rejected drawing, so the
	 * red pattern stays visible for two seconds before the grid empties.
	 */
	private Runnable mCancelPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	private TextView mTxtConfigure;
	private Button mBtnNext;

	/**
	 * Pattern accepted in step ONE. It is the reference the second drawing is compared against and
	 * also the value finally saved; each accepted first drawing clears and refills it.
	 */
	private List<LockPatternView.Cell> mFirstPattern = new ArrayList<LockPatternView.Cell>();
	private Configure step = Configure.ONE;

	private OnClickListener mOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnNext:
				// In ONE the button is only enabled once a first pattern is stored, so this moves
				// to the confirmation drawing with an empty grid and the button disabled until the
				// drawings match.
				if (step == Configure.ONE) {
					step = Configure.TWO;
					mLockPatternView.clearPattern();
					mBtnNext.setText(getContext().getString(R.string.btn_confirm));
					mBtnNext.setEnabled(false);
					mTxtConfigure
							.setText(getContext().getString(R.string.txt_configure_pattern_two));
				} else if (step == Configure.MATCH) {
					// The existing lock is cleared before saving. If saveLockPattern returns
					// false, step stays MATCH with the button still enabled and the callback is
					// not called, so the user can press again.
					mLockPatternUtils.clearLock();

					if (mLockPatternUtils.saveLockPattern(mFirstPattern)) {
						Toast.makeText(getContext(), "Pattern Salvo", Toast.LENGTH_LONG)
								.show();
						mLockPatternView.clearPattern();
						mCallback.onConfigure(true);
					}

				}
				break;

			case R.id.btnCancel:
				// Cancel reports false from any step without saving anything.
				mCallback.onConfigure(false);
				break;
			default:
				break;
			}
		}
	};

	public PatternConfigureScreen(Context context, LockPatternUtils lockPatternUtils,
			ConfigureLockActivity.ConfigureKeyguardCallback callback) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.activity_configure_pattern, this, true);

		mLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);

		mTxtConfigure = (TextView) findViewById(R.id.txtConfigure);
		mBtnNext = (Button) findViewById(R.id.btnNext);
		mBtnNext.setOnClickListener(mOnClick);

		findViewById(R.id.btnCancel).setOnClickListener(mOnClick);

		mLockPatternUtils = lockPatternUtils;
		mCallback = callback;

		// The grid's drawing is kept out of the view's saved instance state.
		mLockPatternView.setSaveEnabled(false);

		mLockPatternView.setFocusable(false);
		mLockPatternView.setOnPatternListener(new UnlockPatternListener());
		mBtnNext.setEnabled(false);

		mTxtConfigure.setText(getContext().getString(R.string.txt_configure_pattern_first));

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

	/**
	 * Both references are dropped, and the click handler uses both, so no button clicks may reach
	 * this screen after cleanUp.
	 */
	@Override
	public void cleanUp() {
		mLockPatternUtils = null;
		mCallback = null;
	}

	private class UnlockPatternListener implements LockPatternView.OnPatternListener {

		public void onPatternStart() {
			System.out.println("onPatternStart");
			// A clear still pending from a rejected pattern would wipe this new drawing
			mLockPatternView.removeCallbacks(mCancelPatternRunnable);
		}

		public void onPatternCleared() {
			System.out.println("onPatternCleared");

		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			System.out.println("onPatternCellAdded");

		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			System.out.println("onPatternDetected");
			switch (step) {
			case ONE:
				// At least four cells are required. A 3-cell drawing gets the too-short message,
				// is shown in Wrong mode and is cleared two seconds later. A 4-cell drawing is
				// stored.
				if (pattern.size() > 3) {
					mFirstPattern.clear();
					mFirstPattern.addAll(pattern);
					mBtnNext.setEnabled(true);
					mTxtConfigure
							.setText(getContext().getString(R.string.txt_configure_pattern_recorded));
				} else {
					mTxtConfigure
							.setText(getContext().getString(R.string.txt_configure_pattern_small));
					mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					mLockPatternView.postDelayed(mCancelPatternRunnable, PATTERN_CLEAR_TIMEOUT_MS);
				}
				break;
			case TWO:
				// Both drawings are turned into strings with the same helper, and those strings
				// are compared.
				if (LockPatternUtils.patternToString(pattern).equals(
						LockPatternUtils.patternToString(mFirstPattern))) {
					step = Configure.MATCH;
					mBtnNext.setEnabled(true);
					mTxtConfigure
							.setText(getContext().getString(R.string.txt_configure_pattern_finish));
					// Grid input is switched off in MATCH, leaving the button as the only way
					// forward.
					mLockPatternView.disableInput();

				} else {
					// A mismatch restarts from ONE. The old first pattern stays in mFirstPattern
					// until the next accepted drawing replaces it, and Next stays disabled until
					// then.
					step = Configure.ONE;
					mBtnNext.setText("Next");
					mBtnNext.setEnabled(false);

					Toast.makeText(getContext(), "As combinações são diferentes!",
							Toast.LENGTH_LONG).show();

					mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					mLockPatternView.postDelayed(mCancelPatternRunnable, PATTERN_CLEAR_TIMEOUT_MS);
					mTxtConfigure
							.setText(getContext().getString(R.string.txt_configure_pattern_first));
				}
				break;

			default:
				break;
			}

		}

	}

}
