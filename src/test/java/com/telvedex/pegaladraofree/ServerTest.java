/*
 * Exercises the screens that post data over the network and checks each result by reading the
 * files the receiving server writes under target/stub-server. Every test first marks the news
 * dialog as seen and stores a secret answer and the device account as the email, so the screens
 * open straight to the feature under test. The received helper polls a data folder for a file that
 * contains a given text. Tests put System.nanoTime into that text, so files left by earlier runs
 * cannot satisfy a check. The lock-screen tests save a four-cell pattern and set the lock type to
 * PATTERN before building LockActivity.
 */
package com.telvedex.pegaladraofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.telvedex.mobiloucosdatacommunication.Telvedex;
import com.telvedex.pegaladraofree.app.CatchThiefApp;
import com.telvedex.pegaladraofree.lock.LockPatternUtils;
import com.telvedex.pegaladraofree.lock.LockPatternUtils.LockType;
import com.telvedex.pegaladraofree.lock.LockPatternView;
import com.telvedex2.pegaladrao.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs that post through Telvedex to the feedback and recovery servers: the stand-in
 * (stubs/StubServer.java) must be running with its data in target/stub-server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * A relative path, so tests must run from the directory where the server keeps its data; it
     * matches the server's default data directory.
     */
    private static final File DATA = new File("target/stub-server");

    private CatchThiefApp app;

    @Before
    public void setUp() throws Exception {
        app = (CatchThiefApp) RuntimeEnvironment.getApplication();
        Device.prepare(app);
        app.alreadyShowChangeDialog();
        app.setSecretAnswer("Rex");
        app.setEmail(Device.ACCOUNT);
    }

    /** Waits for the server to keep a file under folder that holds text, and returns it. */
    private static String received(String folder, String text) throws Exception {
        // Up to 200 rounds, each with an idle step and a 50 ms sleep, so a missing file fails the
        // test after roughly ten seconds or more.
        for (int i = 0; i < 200; i++) {
            File[] files = new File(DATA, folder).listFiles();
            // listFiles returns null while the folder does not exist yet, which is treated like an
            // empty folder.
            if (files != null) {
                for (File file : files) {
                    String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    if (content.contains(text)) {
                        return content;
                    }
                }
            }
            Device.idle(10);
            Thread.sleep(50);
        }
        // Ends the wait as a test failure and names the text and folder searched.
        throw new AssertionError("the server got nothing with " + text + " in " + folder);
    }

    private static void send(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edit_hint_content)).setText(text);
        dialog.findViewById(R.id.hint_btn_send).performClick();
    }

    @Test
    public void feedbackFromTheSettingsScreenReachesTheServer() throws Exception {
        BlockActivity activity = Robolectric.buildActivity(BlockActivity.class).setup().get();
        activity.findViewById(R.id.btnFeedback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A text that is too short is refused with a toast and the dialog stays open, so the same
        // dialog is reused for the real send.
        send(dialog, "short");
        assertEquals(app.getString(R.string.toast_hint_miss_message), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        String text = "Settings feedback " + System.nanoTime();
        send(dialog, text);
        String kept = received("feedback", text);
        // The server keeps one key=value line per field, so each check matches the start of one
        // field line.
        assertTrue(kept.contains("application_name=Pega Ladrao"));
        assertTrue(kept.contains("author=" + Device.ACCOUNT));
        assertTrue(kept.contains("version=" + app.getString(R.string.app_version)));
    }

    @Test
    public void feedbackSentOfflineArrivesWhenTelvedexNextStartsOnline() throws Exception {
        // With the network off, both sends below are expected to be held rather than delivered.
        Device.setNetwork(app, false);
        String text = "Offline feedback " + System.nanoTime();
        BlockActivity activity = Robolectric.buildActivity(BlockActivity.class).setup().get();
        activity.findViewById(R.id.btnFeedback).performClick();
        send(ShadowDialog.getLatestDialog(), text);
        activity.findViewById(R.id.btnFeedback).performClick();
        send(ShadowDialog.getLatestDialog(), "Second " + text);

        Device.setNetwork(app, true);
        // Constructing a new instance with the network back on is what the test expects to deliver
        // the held feedback.
        new Telvedex(app);
        received("feedback", "Second " + text);
        // The leading newline ties the match to the start of the feedback line. The second
        // message's line reads feedback=Second followed by the text, so a search for the bare text
        // would also find the second message's file.
        received("feedback", "\nfeedback=" + text);
    }

    @Test
    public void notLikingTheAppSendsFeedbackFromTheLockScreen() throws Exception {
        LockPatternUtils lock = app.getLockUtils();
        lock.saveLockPattern(Device.cells(0, 1, 2, 5));
        lock.setLockType(LockType.PATTERN);
        // The returned values are discarded; these calls matter only for advancing the stored
        // count.
        app.getCountInit();
        app.getCountInit(); // the third count asks for a like
        LockActivity activity = Robolectric.buildActivity(LockActivity.class).setup().get();
        Device.idle(10);
        Device.draw((LockPatternView) activity.findViewById(R.id.lock_pattern), 0, 1, 2, 5);
        // The negative button of the like prompt leads to the feedback dialog that the next step
        // fills in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle(10);

        String text = "Lock screen feedback " + System.nanoTime();
        send(ShadowDialog.getLatestDialog(), text);
        received("feedback", text);
        // Sending the feedback is also expected to finish the lock screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMailedCodeTypedInTheFooterResetsTheLock() throws Exception {
        LockPatternUtils lock = app.getLockUtils();
        lock.saveLockPattern(Device.cells(0, 1, 2, 5));
        lock.setLockType(LockType.PATTERN);
        // A fresh address on each run keeps the outbox search from matching mail left by earlier
        // runs.
        app.setEmail("recover." + System.nanoTime() + "@example.com");
        LockActivity activity = Robolectric.buildActivity(LockActivity.class).setup().get();
        Device.idle(10);
        // Reporting too many secret-question attempts is what makes menu item 1 available.
        activity.reportExceedSecretQuestionAttempts();
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(1));
        shadowOf(activity).clickMenuItem(1);
        assertEquals("The unlock code was sent to " + app.getEmail() + " email.", ShadowToast.getTextOfLatestToast());

        String mail = received("outbox", "To: " + app.getEmail());
        // The unlock code is taken as the first standalone eight-digit number in the mail.
        Matcher code = Pattern.compile("\\b(\\d{8})\\b").matcher(mail);
        assertTrue(mail, code.find());
        EditText footer = (EditText) activity.findViewById(R.id.editUnlockCode);
        // Picks an eight-digit value that surely differs from the real code, so the wrong-code
        // case cannot succeed by chance.
        footer.setText("00000000".equals(code.group(1)) ? "11111111" : "00000000");
        activity.findViewById(R.id.btnConfirmCode).performClick();
        // A wrong code leaves the lock type unchanged.
        assertEquals(LockType.PATTERN, lock.getLockType());

        footer.setText(code.group(1));
        activity.findViewById(R.id.btnConfirmCode).performClick();
        // The right code clears the lock type to ANY and opens the settings screen.
        assertEquals(LockType.ANY, lock.getLockType());
        assertEquals(BlockActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
