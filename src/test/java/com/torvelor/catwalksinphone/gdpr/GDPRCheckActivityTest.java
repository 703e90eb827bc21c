package com.torvelor.catwalksinphone.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.torvelor.catwalksinphone.LoadingActivity;
import com.torvelor.catwalksinphone.Phone;
import com.torvelor.catwalksinphone.R;
import com.torvelor.catwalksinphone.adfree.AdFreeChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GDPRCheckActivityTest {

    private static void inCountry(String countryCode) {
        TelephonyManager tm = (TelephonyManager) Phone.context().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso(countryCode);
    }

    @After
    public void closeScreens() {
        Phone.closeAll();
    }

    private static GDPRCheckActivity start() {
        return Phone.open(GDPRCheckActivity.class, null);
    }

    private static void assertOpensLoading(GDPRCheckActivity activity) {
        assertEquals(LoadingActivity.class.getName(), Phone.nextStarted(activity));
    }

    @Test
    public void gdprCountryAsksOnceAndSavesTheAnswer() {
        inCountry("DE");
        // Disagree saves 1 and agree saves 0. Running 1 first and 0 last leaves agree saved, which
        // hasConsent confirms at the end.
        for (int answer : new int[] { 1, 0 }) {
            // Clearing the saved answer makes the second round show the dialog again.
            GDPRCheckActivity.resetConsentAnswer(Phone.context());
            GDPRCheckActivity activity = start();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(null, Phone.nextStarted(activity));
            dialog.findViewById(answer == 0 ? R.id.btn_consent_agree : R.id.btn_consent_disagree).performClick();
            assertEquals(answer, GDPRCheckActivity.getConsentAnswer(activity));
            List<ShadowLog.LogItem> sdk = ShadowLog.getLogsForTag("MoPub");
            assertEquals(answer == 0 ? "Consent granted" : "Consent revoked", sdk.get(sdk.size() - 1).msg);
            assertTrue(!dialog.isShowing());
            assertOpensLoading(activity);
        }
        // a saved answer skips the dialog
        Dialog last = ShadowDialog.getLatestDialog();
        assertOpensLoading(start());
        // The latest dialog is still the one from the loop, so no new dialog was shown.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertTrue(GDPRCheckActivity.hasConsent(Phone.context()));
    }

    @Test
    public void outsideGdprCountriesSavesTwoAndGoesOn_butAsksOnceInOne() {
        // Country codes appear in both cases across these tests ("us", "fr", "DE", "de").
        inCountry("us");
        assertOpensLoading(start());
        assertEquals(2, GDPRCheckActivity.getConsentAnswer(Phone.context()));
        assertEquals(false, GDPRCheckActivity.getSavedGdprCountry(Phone.context()));
        assertEquals(null, ShadowDialog.getLatestDialog());

        // A saved 2 from a non-GDPR country does not skip the dialog once the country becomes a
        // GDPR one, and the GDPR country flag is then saved as true.
        inCountry("fr");
        GDPRCheckActivity activity = start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, Phone.nextStarted(activity));
        assertTrue(GDPRCheckActivity.getSavedGdprCountry(activity));
    }

    @Test
    public void adFreeBuyerGoesStraightOn() {
        inCountry("de");
        Phone.context().getSharedPreferences(AdFreeChecker.PREFS_NAME, 0).edit()
                .putBoolean(AdFreeChecker.PREF_PURCHASED, true).commit();
        // a screen that finishes in onCreate is not started
        GDPRCheckActivity activity = Robolectric.buildActivity(GDPRCheckActivity.class).create().get();
        assertOpensLoading(activity);
        assertTrue(activity.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
        // -1 means no consent answer was saved.
        assertEquals(-1, GDPRCheckActivity.getConsentAnswer(activity));
    }
}
