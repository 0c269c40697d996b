package com.telvedex.pegaladraofree.lock;

/**
 * Within a keyguard, there may be several screens that need a little
 * information about how to behave. This provides a simple interface that
 * the keyguard view can pass to each screen.
 */
public interface KeyguardScreen {

    /**
     * This screen is no longer in front of the user.
     */
    void onPause();

    /**
     * This view is going to become visible to the user.
     */
    void onResume();

    /**
     * This view is being removed; do cleanup.
     */
    void cleanUp();
    /**
     * 
     * @return Whether this screen must have
     *         the keyguard host give it a text input method.
     */
    boolean needsInput();

}
