/*
 * Lets the user set a pattern or password lock, first making them confirm any lock already set.
 * The wanted type comes from an intent extra. If a pattern or password lock exists, a confirm
 * screen is shown, and its success report leads to configure, which swaps in the matching
 * configure screen. That screen reports through mCallback, which saves the new type and finishes
 * with RESULT_OK, or finishes with RESULT_CANCELED. Most keyguard callbacks are left empty because
 * only the success report is acted on here.
 */
package com.telvedex.pegaladraofree;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.telvedex.pegaladraofree.app.CatchThiefApp;
import com.telvedex.pegaladraofree.app.Extras;
import com.telvedex.pegaladraofree.lock.ConfirmPasswordLockScreen;
import com.telvedex.pegaladraofree.lock.ConfirmPatternLockScreen;
import com.telvedex.pegaladraofree.lock.KeyguardScreen;
import com.telvedex.pegaladraofree.lock.KeyguardScreenCallback;
import com.telvedex.pegaladraofree.lock.KeyguardUpdateMonitor;
import com.telvedex.pegaladraofree.lock.LockPatternUtils;
import com.telvedex.pegaladraofree.lock.LockPatternUtils.LockType;
import com.telvedex.pegaladraofree.lock.PasswordConfigureScreen;
import com.telvedex.pegaladraofree.lock.PatternConfigureScreen;
import com.telvedex.pegaladraofree.util.DialogUtils;
import com.telvedex2.pegaladrao.R;

import java.io.IOException;

public class ConfigureLockActivity extends Activity implements KeyguardScreenCallback {

  public interface ConfigureKeyguardCallback {
    void onConfigure(boolean configured);
  }

  private CatchThiefApp mApp = null;
  private LockPatternUtils mLockUtils;
  private KeyguardUpdateMonitor mUpdateMonitor;
  private ViewGroup mContent;
  /**
   * Stays ANY when the extra names neither pattern nor password; in that case configure adds no
   * screen.
   */
  private LockType mType = LockType.ANY;

  private KeyguardScreen mKeyguardScreen;

  /**
   * Only path that stores the new lock type, and it stores it only on success.
   */
  private ConfigureKeyguardCallback mCallback = new ConfigureKeyguardCallback() {
    @Override
    public void onConfigure(boolean configured) {
      if (configured) {
        mLockUtils.setLockType(mType);
        setResult(RESULT_OK);
      }
      else {
        setResult(RESULT_CANCELED);
      }

      finish();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mApp = (CatchThiefApp) getApplication();

    setContentView(R.layout.activity_configure_lock);

    try {
      // An IOException from anything in this block shows an error dialog whose button closes the
      // activity.
      mLockUtils = mApp.getLockUtils();
      mUpdateMonitor = new KeyguardUpdateMonitor(this);
      mContent = (ViewGroup) findViewById(R.id.configure_content);

      Intent intent = getIntent();
      // The extra is read twice with the same default; if neither constant matches, mType stays
      // ANY.
      if (intent.getIntExtra(Extras.EXTRA_LOCK_TYPE, 0) == Extras.LOCK_PATTERN) {
        mType = LockType.PATTERN;
      }
      else if (intent.getIntExtra(Extras.EXTRA_LOCK_TYPE, 0) == Extras.LOCK_PASSWORD) {
        mType = LockType.PASSWORD;
      }

      // If Keyguard set up, ask to confirm before changing it...
      if (mLockUtils.getLockType() == LockType.PATTERN) {
        mKeyguardScreen = new ConfirmPatternLockScreen(this, mLockUtils, mUpdateMonitor, this);
        mContent.addView((View) mKeyguardScreen);
      }
      else if (mLockUtils.getLockType() == LockType.PASSWORD) {
        mKeyguardScreen = new ConfirmPasswordLockScreen(this, mLockUtils, mUpdateMonitor, this);
        mContent.addView((View) mKeyguardScreen);
      }
      else {
        // With no pattern or password lock in place, the configure screen appears at once without
        // confirmation.
        configure();
      }
    }
    catch (IOException e) {
      e.printStackTrace();
      DialogUtils.showIOErrorDialog(this, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      });
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // mKeyguardScreen is set only when a confirm screen was created; the configure screens never
    // receive these lifecycle calls.
    if (mKeyguardScreen != null) {
      mKeyguardScreen.onResume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mKeyguardScreen != null) {
      mKeyguardScreen.onPause();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mKeyguardScreen != null) {
      mKeyguardScreen.cleanUp();
    }
    // The null check covers setup failing before the monitor was created.
    if (mUpdateMonitor != null) {
      mUpdateMonitor.release();
    }
  }

  @Override
  public void reportFailedUnlockAttempt() {

  }

  @Override
  public boolean doesFallbackUnlockScreenExist() {
    return false;
  }

  @Override
  public void pokeWakelock() {

  }

  @Override
  public void pokeWakelock(int millis) {

  }

  @Override
  public void keyguardDone(boolean authenticated) {

  }

  @Override
  public void keyguardDoneDrawing() {

  }

  @Override
  public void goToLockScreen() {

  }

  @Override
  public void goToUnlockScreen() {

  }

  @Override
  public void forgotPattern(boolean isForgotten) {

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

  /**
   * Called by the confirm screen once the current lock is entered correctly; this is the step that
   * moves on to the configure screen.
   */
  @Override
  public void reportSuccessUnlockAttempt() {
    configure();
  }


  @Override
  public void incomingCall() {

  }

  @Override
  public void callFinished() {

  }

  @Override
  public void reportExceedSecretQuestionAttempts() {

  }

  @Override
  public void reportResetPasswordSucess() {

  }

  /**
   * Clears the confirm screen before the configure screen is added, so only one of them is shown.
   */
  private void configure() {
    mContent.removeAllViews();
    mContent.invalidate();

    if (mType == LockType.PATTERN) {
      mContent.addView(new PatternConfigureScreen(this, mLockUtils, mCallback));
    }
    else if (mType == LockType.PASSWORD) {
      mContent.addView(new PasswordConfigureScreen(this, mLockUtils, mCallback));
    }
  }
}
