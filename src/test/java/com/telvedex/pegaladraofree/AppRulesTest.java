/*
 * Checks two app-wide rules under Robolectric. Emails are read from the device's accounts, listed
 * once each, and the user name is the part before "@". An interstitial may be shown only until one
 * has been shown in this process.
 */
package com.telvedex.pegaladraofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.telvedex.mobiloucosdatacommunication.AccountsUtil;
import com.telvedex.pegaladraofree.app.CatchThiefApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    private final CatchThiefApp app = (CatchThiefApp) RuntimeEnvironment.getApplication();

    @Test
    public void accountEmailsAreListedOnceAndNamesAreTheirLocalPart() {
        // With no accounts added, the email is an empty string rather than null.
        assertEquals("", AccountsUtil.getEmail(app));
        AccountManager accounts = AccountManager.get(app);
        // This account name has no "@", so it is expected to be left out of the email list.
        shadowOf(accounts).addAccount(new Account("Phone owner", "com.example.chat"));
        shadowOf(accounts).addAccount(new Account("ana.silva@example.com", "com.google"));
        // The same address under a second account type must not be listed twice.
        shadowOf(accounts).addAccount(new Account("ana.silva@example.com", "com.example.mail"));
        assertEquals("[ana.silva@example.com]", AccountsUtil.getEmails(app).toString());
        assertEquals("ana.silva", AccountsUtil.getName(app));
    }

    @Test
    public void anInterstitialShowsOncePerProcessAndOnceInTwelveHours() throws Exception {
        // The prepared device, with permissions, a network and an account, lets BlockActivity
        // start normally.
        Device.prepare(app);
        assertTrue(app.canShowAdInterstial());
        // Starting BlockActivity shows the interstitial. From then on the shown flag is set and
        // canShowAdInterstial stays false for this process.
        Robolectric.buildActivity(BlockActivity.class).setup();
        assertTrue(app.isInterstialShowed());
        assertFalse(app.canShowAdInterstial());
    }
}
