/*
 * Drives the lock-configuration activity through its screens. The intent's lock type picks a
 * pattern or password screen, and each secret must be entered twice. Only a matching second entry
 * is saved through the app's LockPatternUtils, after which the activity finishes with RESULT_OK.
 * If a lock already exists, its confirmation screen comes first. The helpers treat the first child
 * of the configure container as the current screen and look it up again on every call, so they
 * always see the screen showing after the last step.
 */
package com.telvedex.pegaladraofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvedex.pegaladraofree.app.CatchThiefApp;
import com.telvedex.pegaladraofree.app.Extras;
import com.telvedex.pegaladraofree.lock.ConfirmPatternLockScreen;
import com.telvedex.pegaladraofree.lock.LockPatternUtils;
import com.telvedex.pegaladraofree.lock.LockPatternUtils.LockType;
import com.telvedex.pegaladraofree.lock.LockPatternView;
import com.telvedex.pegaladraofree.lock.PasswordConfigureScreen;
import com.telvedex.pegaladraofree.lock.PatternConfigureScreen;
import com.telvedex2.pegaladrao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigureLockTest {

    private CatchThiefApp app;
    private LockPatternUtils lock;
    private ConfigureLockActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (CatchThiefApp) RuntimeEnvironment.getApplication();
        Device.prepare(app);
        // The lock utilities come from the app, so the test reads the same stored lock that the
        // activity writes.
        lock = app.getLockUtils();
    }

    private void open(int type) {
        // The lock type travels under the "EXTRA_LOCK_TYPE" key. The 10 ms idle runs work posted
        // during setup before the first lookup.
        activity = Robolectric.buildActivity(ConfigureLockActivity.class,
                new Intent(app, ConfigureLockActivity.class).putExtra("EXTRA_LOCK_TYPE", type)).setup().get();
        Device.idle(10);
    }

    private View screen() {
        // The child changes as the flow moves on, so it is fetched fresh each time rather than
        // cached.
        return ((ViewGroup) activity.findViewById(R.id.configure_content)).getChildAt(0);
    }

    private View view(int id) {
        return screen().findViewById(id);
    }

    private String text() {
        return ((TextView) view(R.id.txtConfigure)).getText().toString();
    }

    /**
     * Draws the pattern, presses Next, then draws the same cells again as the confirmation. The
     * pattern view is looked up again after Next rather than reused.
     */
    private void drawTwice(int... cells) {
        Device.draw((LockPatternView) view(R.id.lock_pattern), cells);
        view(R.id.btnNext).performClick();
        Device.draw((LockPatternView) view(R.id.lock_pattern), cells);
    }

    @Test
    public void aPatternDrawnTwiceIsSaved() {
        open(Extras.LOCK_PATTERN);
        assertTrue(screen() instanceof PatternConfigureScreen);
        // Cells 0, 4, 8 form the diagonal from top-left, then 5 is the right middle cell.
        drawTwice(0, 4, 8, 5);
        assertEquals(app.getString(R.string.txt_configure_pattern_finish), text());
        view(R.id.btnNext).performClick();

        assertEquals(LockType.PATTERN, lock.getLockType());
        // cells(0, 4, 8, 5) gives row/column cells (0,0), (1,1), (2,2), (1,2), the same order as
        // drawn.
        assertTrue(lock.checkPattern(Device.cells(0, 4, 8, 5)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShortPatternOrAMismatchIsRefused() {
        open(Extras.LOCK_PATTERN);
        // Three cells are refused as too short and Next stays disabled, while the four-cell
        // drawing below is accepted.
        Device.draw((LockPatternView) view(R.id.lock_pattern), 0, 1, 2);
        assertEquals(app.getString(R.string.txt_configure_pattern_small), text());
        assertFalse(view(R.id.btnNext).isEnabled());

        Device.press((LockPatternView) view(R.id.lock_pattern), 0, 1, 2, 5); // held past the clear
        Device.idle(2500);
        Device.lift(view(R.id.lock_pattern));
        // Once the finger lifts, the four-cell pattern counts and Next is enabled.
        assertTrue(view(R.id.btnNext).isEnabled());
        view(R.id.btnNext).performClick();
        // Only the last cell differs from the first drawing, yet the screen returns to the
        // first-drawing prompt and nothing is stored.
        Device.draw((LockPatternView) view(R.id.lock_pattern), 0, 1, 2, 4);
        assertEquals(app.getString(R.string.txt_configure_pattern_first), text());
        assertFalse(view(R.id.btnNext).isEnabled());
        assertFalse(lock.savedPatternExists());

        // Cancel ends with RESULT_CANCELED and leaves the type at ANY, the no-lock state.
        view(R.id.btnCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(LockType.ANY, lock.getLockType());
    }

    @Test
    public void aPasswordTypedTwiceIsSaved() {
        open(Extras.LOCK_PASSWORD);
        assertTrue(screen() instanceof PasswordConfigureScreen);
        // The first call is the entry and the second is the confirmation; each one clicks Next.
        type("s3cret");
        type("s3cret");

        assertEquals(LockType.PASSWORD, lock.getLockType());
        assertTrue(lock.checkPassword("s3cret"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anEmptyPasswordOrAMismatchStartsOver() {
        open(Extras.LOCK_PASSWORD);
        // An empty entry is refused with a toast before any confirmation is asked for.
        type("");
        assertEquals(app.getString(R.string.txt_configure_password_empty), ShadowToast.getTextOfLatestToast());
        type("s3cret");
        // After the mismatch the flow starts over, so the next "other" is a new first entry, not a
        // confirmation. That is why the activity stays open and no password is stored.
        type("other");
        assertEquals(app.getString(R.string.txt_configure_password_mismatch), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.txt_configure_password_first), text());
        type("other");
        assertFalse(activity.isFinishing());
        assertFalse(lock.savedPasswordExists());
    }

    /**
     * Sets the text and then clicks Next, the same steps for both first entry and confirmation.
     */
    private void type(String password) {
        ((EditText) view(R.id.editTxtPassword)).setText(password);
        view(R.id.btnNext).performClick();
    }

    @Test
    public void changingAskForTheCurrentLockFirst() {
        // A saved pattern with type PATTERN is an existing lock, so asking for a password lock
        // shows the pattern confirmation first.
        lock.saveLockPattern(Device.cells(2, 4, 6, 7));
        lock.setLockType(LockType.PATTERN);
        open(Extras.LOCK_PASSWORD);
        assertTrue(screen() instanceof ConfirmPatternLockScreen);
        Device.draw((LockPatternView) view(R.id.lock_pattern), 0, 1, 2, 5);
        // A wrong pattern keeps the confirmation screen, so the current lock guards the change.
        assertTrue(screen() instanceof ConfirmPatternLockScreen);
        Device.draw((LockPatternView) view(R.id.lock_pattern), 2, 4, 6, 7);
        assertTrue(screen() instanceof PasswordConfigureScreen);
        type("1234");
        type("1234");
        assertEquals(LockType.PASSWORD, lock.getLockType());
        // Switching to a password removes the stored pattern.
        assertFalse(lock.savedPatternExists());
    }
}
