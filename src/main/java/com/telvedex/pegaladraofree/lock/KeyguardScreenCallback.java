package com.telvedex.pegaladraofree.lock;

import android.content.res.Configuration;

/**
 * What a lock or set-up screen tells the activity that holds it (LockActivity,
 * ConfigureLockActivity).
 */
public interface KeyguardScreenCallback extends KeyguardViewCallback {

    /** Show the locked state; LockActivity does nothing. */
    void goToLockScreen();

    /** Show the unlock input; LockActivity does nothing. */
    void goToUnlockScreen();

    /** Open the secret question, unless it is locked out after too many wrong answers. */
    void forgotPattern(boolean isForgotten);

    /** @return whether a secure lock is demanded; LockActivity answers false. */
    boolean isSecure();

    /** @return whether the lock is only checked, not left; LockActivity answers false. */
    boolean isVerifyUnlockOnly();

    /** Rebuild the screen for a new configuration; LockActivity does nothing. */
    void recreateMe(Configuration config);

    /** Place an emergency call; LockActivity does nothing. */
    void takeEmergencyCallAction();

    /** A wrong pattern or password: the alarm sounds if "alarm on wrong unlock" is on. */
    void reportFailedUnlockAttempt();

    /** The right lock: the alarm stops, then the like dialog shows or the screen closes. */
    void reportSuccessUnlockAttempt();

    /** @return whether another way to unlock is offered; LockActivity answers false. */
    boolean doesFallbackUnlockScreenExist();

    /** A call rings: no alarm and no motion sensing until it ends. */
    void incomingCall();

    /** The call ended: the alarm may sound again and motion sensing resumes after a pause. */
    void callFinished();

    /** Too many wrong secret answers: the question is locked out and "send e-mail" offered. */
    void reportExceedSecretQuestionAttempts();

    /** The right secret answer or mailed code: the lock is cleared and the settings reopen. */
    void reportResetPasswordSucess();
}
