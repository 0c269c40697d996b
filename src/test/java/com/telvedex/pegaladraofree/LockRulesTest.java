/*
 * Checks LockPatternUtils storage and matching, and LockPatternView touch handling. A second
 * LockPatternUtils on the same application must read what the first saved. Patterns match only in
 * the drawn order, passwords are case-sensitive, and clearing forgets both secrets and resets the
 * type to ANY. The grid test draws on a 300-pixel view and records the patterns reported to its
 * listener.
 */
package com.telvedex.pegaladraofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import com.telvedex.pegaladraofree.lock.LockPatternUtils;
import com.telvedex.pegaladraofree.lock.LockPatternUtils.LockType;
import com.telvedex.pegaladraofree.lock.LockPatternView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLockSurvivesARestartAndClearingForgetsBoth() {
        LockPatternUtils lock = new LockPatternUtils(app);
        assertEquals(LockType.ANY, lock.getLockType());
        // With nothing saved, no pattern matches.
        assertFalse(lock.checkPattern(Device.cells(0, 1, 2, 5)));
        lock.saveLockPattern(Device.cells(0, 1, 2, 5));
        lock.saveLockPassword("pw");
        lock.setLockType(LockType.PATTERN);

        // A new instance has no state of its own, so what it returns must come from storage.
        LockPatternUtils restarted = new LockPatternUtils(app);
        assertEquals(LockType.PATTERN, restarted.getLockType());
        assertTrue(restarted.checkPattern(Device.cells(0, 1, 2, 5)));
        assertFalse("order counts", restarted.checkPattern(Device.cells(5, 2, 1, 0)));
        assertTrue(restarted.checkPassword("pw"));
        assertFalse(restarted.checkPassword("PW"));

        restarted.clearLock();
        assertEquals(LockType.ANY, restarted.getLockType());
        assertFalse(restarted.savedPatternExists());
        assertFalse(restarted.savedPasswordExists());
        // The deadline is elapsedRealtime plus 30000 ms. Robolectric's clock does not move between
        // the two calls, so the difference is exactly 30000.
        assertEquals(30000, restarted.setLockoutAttemptDeadline() - SystemClock.elapsedRealtime());
    }

    @Test
    public void theGridAddsPassedOverCellsAndTakesNoInputWhileDisabled() {
        LockPatternView view = new LockPatternView(app);
        // A 300×300 layout gives 100-pixel cells, so Device.press aims at centers such as cell 2
        // at (250, 50).
        view.layout(0, 0, 300, 300);
        final List<List<LockPatternView.Cell>> detected = new ArrayList<List<LockPatternView.Cell>>();
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() {
            }

            public void onPatternCleared() {
            }

            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                detected.add(pattern);
            }
        });
        // The drag jumps over 1 (from 0 to 2), 5 (from 2 to 8) and 7 (from 8 to 6), and each
        // skipped cell is added. patternToString writes every cell as row*3+column, giving
        // "0125876".
        Device.draw(view, 0, 2, 8, 6);
        assertEquals("0125876", LockPatternUtils.patternToString(detected.get(0)));

        // Neither a disabled view nor one with input disabled reports a pattern, so the list still
        // holds only the first drawing.
        view.setEnabled(false);
        Device.draw(view, 0, 1, 2);
        view.setEnabled(true);
        view.disableInput();
        Device.draw(view, 0, 1, 2);
        assertEquals(1, detected.size());
    }
}
