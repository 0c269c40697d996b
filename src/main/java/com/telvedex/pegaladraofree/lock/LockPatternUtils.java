package com.telvedex.pegaladraofree.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Saves and checks the lock (a pattern or a password) and which of the two is in use. Only a hash
 * of each is kept, in the app's private preferences, so the lock survives a restart.
 */
public class LockPatternUtils {

    public enum LockType {
        ANY, PATTERN, PASSWORD
    }

    /** How long input stays locked after too many failed attempts. */
    public static final long FAILED_ATTEMPT_TIMEOUT_MS = 30000L;

    private static final String PREFS_NAME = "lock_settings";
    private static final String KEY_LOCK_TYPE = "lock_type";
    private static final String KEY_PATTERN = "lock_pattern";
    private static final String KEY_PASSWORD = "lock_password";

    private final SharedPreferences mPrefs;

    public LockPatternUtils(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public LockType getLockType() {
        return LockType.valueOf(mPrefs.getString(KEY_LOCK_TYPE, LockType.ANY.name()));
    }

    public void setLockType(LockType type) {
        mPrefs.edit().putString(KEY_LOCK_TYPE, type.name()).commit();
    }

    public boolean saveLockPattern(List<LockPatternView.Cell> pattern) {
        return mPrefs.edit().putString(KEY_PATTERN, hash(patternToString(pattern))).commit();
    }

    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        return hash(patternToString(pattern)).equals(mPrefs.getString(KEY_PATTERN, null));
    }

    public boolean saveLockPassword(String password) {
        return mPrefs.edit().putString(KEY_PASSWORD, hash(password)).commit();
    }

    public boolean checkPassword(String password) {
        return hash(password).equals(mPrefs.getString(KEY_PASSWORD, null));
    }

    public boolean savedPatternExists() {
        return mPrefs.contains(KEY_PATTERN);
    }

    public boolean savedPasswordExists() {
        return mPrefs.contains(KEY_PASSWORD);
    }

    /**
     * Forgets the pattern and the password; the lock type goes back to ANY.
     */
    public void clearLock() {
        mPrefs.edit().remove(KEY_PATTERN).remove(KEY_PASSWORD)
                .putString(KEY_LOCK_TYPE, LockType.ANY.name()).commit();
    }

    /**
     * @return the elapsedRealtime at which input may be taken again
     */
    public long setLockoutAttemptDeadline() {
        return SystemClock.elapsedRealtime() + FAILED_ATTEMPT_TIMEOUT_MS;
    }

    /**
     * One digit per cell, row * 3 + column, in the order drawn: the top row left to right is
     * "012".
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
