package com.telvedex.pegaladraofree.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvedex.pegaladraofree.ConfigureLockActivity;
import com.telvedex2.pegaladrao.R;

/**
 * Two-pass password setup, the twin of PatternConfigureScreen. The user types a password, presses
 * Next, then types it again; a match replaces the old lock and the callback gets true. An empty
 * entry or a mismatch starts over. Cancel gives the callback false.
 */
public class PasswordConfigureScreen extends LinearLayout implements KeyguardScreen {

	private LockPatternUtils mLockPatternUtils;
	private ConfigureLockActivity.ConfigureKeyguardCallback mCallback;

	private TextView mTxtConfigure;
	private EditText mEditPassword;
	private Button mBtnNext;

	/** The first entry, or null while it is still to be typed. */
	private String mFirstPassword;

	private OnClickListener mOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnNext:
				String password = mEditPassword.getText().toString();
				mEditPassword.getText().clear();
				if (password.length() == 0) {
					restart(R.string.txt_configure_password_empty);
				} else if (mFirstPassword == null) {
					mFirstPassword = password;
					mBtnNext.setText(getContext().getString(R.string.btn_confirm));
					mTxtConfigure.setText(getContext().getString(R.string.txt_configure_password_two));
				} else if (mFirstPassword.equals(password)) {
					mLockPatternUtils.clearLock();
					if (mLockPatternUtils.saveLockPassword(password)) {
						mCallback.onConfigure(true);
					}
				} else {
					restart(R.string.txt_configure_password_mismatch);
				}
				break;

			case R.id.btnCancel:
				mCallback.onConfigure(false);
				break;
			default:
				break;
			}
		}
	};

	public PasswordConfigureScreen(Context context, LockPatternUtils lockPatternUtils,
			ConfigureLockActivity.ConfigureKeyguardCallback callback) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.activity_configure_password, this, true);

		mTxtConfigure = (TextView) findViewById(R.id.txtConfigure);
		mEditPassword = (EditText) findViewById(R.id.editTxtPassword);
		mBtnNext = (Button) findViewById(R.id.btnNext);
		mBtnNext.setOnClickListener(mOnClick);
		findViewById(R.id.btnCancel).setOnClickListener(mOnClick);

		mLockPatternUtils = lockPatternUtils;
		mCallback = callback;

		mTxtConfigure.setText(getContext().getString(R.string.txt_configure_password_first));
	}

	/**
	 * Shows why the entry was refused and goes back to the first entry.
	 */
	private void restart(int messageId) {
		mFirstPassword = null;
		Toast.makeText(getContext(), getContext().getString(messageId), Toast.LENGTH_LONG).show();
		mBtnNext.setText(getContext().getString(R.string.label_next));
		mTxtConfigure.setText(getContext().getString(R.string.txt_configure_password_first));
	}

	@Override
	public boolean needsInput() {
		return true;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void cleanUp() {
		mLockPatternUtils = null;
		mCallback = null;
	}
}
