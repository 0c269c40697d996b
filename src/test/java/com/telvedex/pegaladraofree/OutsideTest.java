/*
 * Drives the app's broadcast receivers from outside by sending system intents through the
 * application context and checking what the app starts, posts or reports back. Each test first
 * resets shared state through Device.prepare. It then changes stored flags on the application
 * object between broadcasts, so one test covers both branches of a receiver. Every send is paired
 * with an idle step. nextActivity and the shadow's getNext calls take the oldest recorded start
 * off Robolectric's list, so each check sees only what had not yet been read.
 */
package com.telvedex.pegaladraofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvedex.pegaladraofree.app.CatchThiefApp;
import com.telvedex.pegaladraofree.broadcast.ConnectionChangeReceiver;
import com.telvedex.pegaladraofree.broadcast.NetworkListener;
import com.telvedex.pegaladraofree.service.PegaLadraoService;
import com.telvedex2.pegaladrao.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Boot, charger, screen-off and network broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class OutsideTest {

    /**
     * Cast from the Robolectric application, so the test configuration must make CatchThiefApp the
     * application class, or setUp fails with a ClassCastException.
     */
    private CatchThiefApp app;

    @Before
    public void setUp() throws Exception {
        app = (CatchThiefApp) RuntimeEnvironment.getApplication();
        Device.prepare(app);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Assertions read results only after this idle call that follows every broadcast.
        Device.idle(10);
    }

    private String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Gives null when nothing was started, so callers can assert that a broadcast opened no
        // activity at all.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void bootReopensAnArmedLockAndStartsAutoStartUnlessStoredOff() {
        // With default stored settings, a boot opens no lock screen but starts the service.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(nextActivity());
        assertEquals(PegaLadraoService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Arming the lock and storing auto-start off reverses both outcomes: the lock activity
        // opens and no service starts.
        app.setBlockStatus(true);
        app.setAutoInitOn(false);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(LockActivity.class.getName(), nextActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theChargerPostsANotificationThatOpensTheLockOnlyWhenNotArmed() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.setBlockStatus(true);
        broadcast(Intent.ACTION_POWER_CONNECTED);
        // While armed, the charger broadcast must post no notification at all.
        assertEquals(0, shadowOf(manager).size());

        app.setBlockStatus(false);
        broadcast(Intent.ACTION_POWER_CONNECTED);
        // The test expects the notification under id 1; the lookup yields null if the app posts
        // under any other id.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(app.getString(R.string.notification_content_title), shadowOf(notification).getContentTitle());
        // The saved intent inside the pending intent is what a tap would launch, so its component
        // must be the lock screen.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LockActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void whileAutoStartRunsTurningTheScreenOffOpensTheLock() {
        // The service is only created, not started, and the test expects screen-off to open the
        // lock while it exists; destroy later ends that effect.
        ServiceController<PegaLadraoService> service = Robolectric.buildService(PegaLadraoService.class).create();
        broadcast(Intent.ACTION_SCREEN_OFF);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        // The lock is started from a receiver rather than an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK must be set.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        app.setBlockStatus(true);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(nextActivity());

        app.setBlockStatus(false);
        service.destroy();
        broadcast(Intent.ACTION_SCREEN_OFF);
        // After destroy, screen-off opens nothing even though the lock has been disarmed again.
        assertNull(nextActivity());
    }

    @Test
    public void networkChangesReachTheListener() {
        final List<String> heard = new ArrayList<String>();
        // Registration goes through a static method, so the test unregisters before asserting and
        // leaves no listener behind for later tests.
        ConnectionChangeReceiver.registerNetworkListener(new NetworkListener() {
            public void onNetworkOn() {
                heard.add("on");
            }

            public void onNetworkOff() {
                heard.add("off");
            }
        });
        // Three broadcasts yield two callbacks. The first, with the default network, gives on. The
        // second, after the network is turned off, gives off. The third, with a wifi network still
        // CONNECTING, adds nothing, so a connecting network counts as neither on nor off.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        Device.setNetwork(app, false);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        ConnectionChangeReceiver.unregisterNetworkListener();
        assertEquals("[on, off]", heard.toString());
    }
}
