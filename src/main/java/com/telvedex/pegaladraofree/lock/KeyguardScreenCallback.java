package com.telvedex.pegaladraofree.lock;

import android.content.res.Configuration;

/**
 * Within a keyguard, there may be several screens that need a little
 * information about how to behave, and report back to the activity that
 * hosts them.
 */
public interface KeyguardScreenCallback extends KeyguardViewCallback {

    /**
     * Transition to the lock screen.
     */
    void goToLockScreen();

    /**
     * Transition to the unlock screen.
     */
    void goToUnlockScreen();

    /**
     * The user reported that they forgot their pattern (or not, when they
     * want to back out of the forgot pattern screen).
     */
    void forgotPattern(boolean isForgotten);

    /**
     * @return Whether the keyguard requires some sort of PIN.
     */
    boolean isSecure();

    /**
     * @return Whether we are in a mode where we only want to verify the
     *         user can get past the keyguard.
     */
    boolean isVerifyUnlockOnly();

    /**
     * Stay on me, but recreate me (so I can use a different layout).
     */
    void recreateMe(Configuration config);

    /**
     * Take action to send an emergency call.
     */
    void takeEmergencyCallAction();

    /**
     * Report that the user had a failed attempt to unlock.
     */
    void reportFailedUnlockAttempt();

    /**
     * Report that the user successfully entered their lock.
     */
    void reportSuccessUnlockAttempt();

    /**
     * @return Whether a fallback unlock screen exists.
     */
    boolean doesFallbackUnlockScreenExist();

    /**
     * The phone started ringing.
     */
    void incomingCall();

    /**
     * The phone returned to idle after a call.
     */
    void callFinished();

    /**
     * The secret question was answered wrong too many times.
     */
    void reportExceedSecretQuestionAttempts();

    /**
     * The secret question was answered right: the lock may be reset.
     */
    void reportResetPasswordSucess();
}
