package com.telvedex.pegaladraofree.lock;

/**
 * Used by keyguard view to report various things.
 *
 */
public interface KeyguardViewCallback {

    /**
     * Request the wakelock be poked for the default amount of time.
     */
    void pokeWakelock();

    /**
     * Request the wakelock be poked for at least {@code millis} milliseconds.
     * 
     * @param millis
     *            milliseconds requested
     */
    void pokeWakelock(int millis);

    /**
     * Report that the keyguard is done.
     * 
     * @param authenticated
     *            Whether the user securely got past the keyguard.
     */
    void keyguardDone(boolean authenticated);

    /**
     * Report that the keyguard is done drawing.
     */
    void keyguardDoneDrawing();

}
