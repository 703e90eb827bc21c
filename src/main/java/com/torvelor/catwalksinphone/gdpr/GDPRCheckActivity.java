/*
 * Decides at launch whether the user must be asked for ad-tracking consent under GDPR, then always
 * ends by opening LoadingActivity. Ad-free builds skip straight on; others first guess the country
 * from the phone's telephony ISO code, save that guess and start MoPub. Either MoPub's init
 * callback or a 5-second timer settles the GDPR status, and the mopubTimedOut flag stops a late
 * callback from acting after the timer has fired. Outside GDPR, answer code 2 is stored; inside,
 * the consent dialog is shown unless answer 0 or 1 is already stored. One shared-preferences file
 * holds the country flag and the answer codes (-1 none, 0 agreed, 1 disagreed, 2 not GDPR), which
 * the public static helpers read.
 */
package com.torvelor.catwalksinphone.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.torvelor.catwalksinphone.LoadingActivity;
import com.torvelor.catwalksinphone.R;
import com.torvelor.catwalksinphone.CatLog;
import com.torvelor.catwalksinphone.adfree.AdFreeChecker;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GDPRCheckActivity extends Activity implements ConsentListener {

    /**
     * Messages cycled into loadingText by LoadingTextTask every half second while the activity is
     * started.
     */
    String [] loadingTexts;
    TextView loadingText;
    Timer loadingTimer;

    /**
     * Lowercase two-letter ISO codes, matched exactly against the lowercased result of
     * getCountryCode.
     */
    private static final String [] gdprCountries = new String[] {
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "gb"
            };


    /**
     * Static, so it holds only the most recently built dialog; each buildConsentDialog call
     * replaces it.
     */
    private static ConsentDialog dialog;
    boolean isGdprCountry = false;
    /**
     * Written by the timeout task on the Timer thread and read in resolveGdprStatus, so a MoPub
     * callback arriving after the timeout does nothing.
     */
    boolean mopubTimedOut = false;
    Timer mopubTimeoutTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdprcheck);

        // check if adfree version
        if(AdFreeChecker.isAdFree(this)){
            // The ad-free path neither stores a country flag nor records any consent answer.
            continueToApp();
            finish();
            return;
        }

        loadingTexts = getResources().getStringArray(R.array.loading_txt);
        loadingText = (TextView) findViewById(R.id.txt_loading_gdpr);

        // Only a first guess; resolveGdprStatus overwrites it when MoPub reports a definite
        // answer.
        isGdprCountry = isInGdprCountry(); // check if user is from EU country.
        saveGdprCountry(this, isGdprCountry);

        CatLog.log("Are we are in GDPR country?=" + isGdprCountry);

        // Init mopub. To check if user is from GDPR country.
        initMopub();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh Timer is made on each start because a cancelled java.util.Timer cannot schedule
        // new tasks.
        loadingTimer = new Timer();
        // First text after 500 ms, then one every 500 ms.
        loadingTimer.schedule(new LoadingTextTask(),500,500);
    }

    @Override
    protected void onStop() {
        if(loadingTimer != null){
            loadingTimer.cancel();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mopubTimeoutTimer != null){
            mopubTimeoutTimer.cancel();
        }
        mopubTimeoutTimer = null;
    }

    @Override
    public void onBackPressed() {
        // Back is disabled on this screen.
    }

    /**
     * Lookup if we are in GDPR country.
     */
    private boolean isInGdprCountry() {
        String countryCode = getCountryCode(this);
        if (countryCode != null) {
            for (int i = 0; i < gdprCountries.length; i++) {
                // Exact match, so a null or unknown code falls through to false.
                if (countryCode.compareTo(gdprCountries[i]) == 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Init Mopub.
     * To be able to know if we show GDPR consent management.
     */
    private void initMopub() {
        // When the SDK is already initialized, neither the callback nor the timeout timer is
        // created, and the status is resolved at once.
        if (!MoPub.isSdkInitialized()) {
            CatLog.log("Initializing mopub...");
            String mopubMediationPhoneId;

            mopubMediationPhoneId = getString(R.string.mopub_banner_phone_id);

            MoPub.initializeSdk(GDPRCheckActivity.this, new SdkConfiguration.Builder(mopubMediationPhoneId)
                    .withLegitimateInterestAllowed(false)
                    .build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    resolveGdprStatus();
                }
            });

            // Check if mopub takes a lof of time to respond (if we cant access it)
            mopubTimeoutTimer = new Timer();
            // One-shot timeout; if it fires first, MopubTimeoutTask decides using only the
            // telephony guess.
            mopubTimeoutTimer.schedule(new MopubTimeoutTask(), 5000);
        } else {
            CatLog.log("Mopub already initialized.");
            resolveGdprStatus();
        }
    }

    private void resolveGdprStatus() {
        if(!mopubTimedOut){
            // Cancelling stops the timeout task from also running, so only one path continues to
            // the app.
            if(mopubTimeoutTimer != null) mopubTimeoutTimer.cancel();

            final PersonalInfoManager mgr = MoPub.getPersonalInformationManager();

            // gdprApplies returns a Boolean; null means MoPub cannot tell, and the telephony guess
            // is kept.
            if (mgr.gdprApplies() != null) {
                boolean gdprApplies = mgr.gdprApplies();
                CatLog.log("Are we are in GDPR country by Mopub? " + gdprApplies);
                isGdprCountry = gdprApplies;
                saveGdprCountry(this, isGdprCountry);
            }
            if (isGdprCountry) {
                checkConsentForGdpr();
            } else {
                continueWithoutConsent();
            }
        }
    }

    private void continueWithoutConsent() {
        saveConsentAnswer(this, 2); // 2 - not in a GDPR country
        continueToApp();
    }

    private void checkConsentForGdpr() {
        CatLog.log("We are in GDPR country for sure! Cheecking consent=" + getConsentAnswer(this));

        int consentAnswer = getConsentAnswer(this);
        // -1 - not answered yet, 2 - saved while not in a GDPR country
        if (consentAnswer == -1 || consentAnswer == 2) {
            showConsentDialog(this, this);
        } else { // We have GDPR consent saved. Continue
            continueToApp();
        }
    }


    public static void showConsentDialog(final Activity activity, final ConsentListener listener) {
        // The dialog must be built on the UI thread, but MopubTimeoutTask calls this from the
        // Timer thread, so that case is posted with runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            buildConsentDialog(activity, listener);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buildConsentDialog(activity, listener);
                }
            });
        }
        // From a background thread this logs before the posted build has run.
        CatLog.log("Building GDPR dialog...");
    }

    private static void buildConsentDialog(final Activity activity, final ConsentListener listener) {

        dialog = new ConsentDialog(activity);

        dialog.setPositiveButton(activity.getString(R.string.gdpr_dialog_button_agree), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConsentAnswer(0); // 0 - agreed
            }
        });

        dialog.setNegativeButton(activity.getString(R.string.gdpr_dialog_button_disagree), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConsentAnswer(1); // 1 - disagreed
            }
        });

        dialog.setMessage(activity.getString(R.string.gdpr_consent_msg), activity.getString(R.string.gdpr_consent_decline_msg));
        CatLog.log("GDPR dialog show...");
        // Skips showing when the activity is already finishing; the dialog is still stored in the
        // static field.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }


    @Override
    public void onConsentAnswer(int answer) {
        // Answer 0 grants consent in MoPub; any other value revokes it.
        saveConsentAnswer(this, answer);
        PersonalInfoManager mgr = MoPub.getPersonalInformationManager();
        if (mgr != null) {
            if (answer == 0) {
                mgr.grantConsent();
            } else {
                mgr.revokeConsent();
            }
        }
        continueToApp();
    }

    private void continueToApp(){
        CatLog.log("continuing to app...");
        Intent tempIntent = new Intent(GDPRCheckActivity.this, LoadingActivity.class);
        // NEW_TASK with CLEAR_TASK empties the current task, so this screen is not left behind
        // LoadingActivity.
        tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(tempIntent);
    }


    /**
     * Get country code.
     * Example: ro - for romania
     */
    public static String getCountryCode(Context context) {
        // Any exception, such as no TelephonyManager, returns null, which isInGdprCountry treats
        // as not a GDPR country.
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // get country code by sim
            String simCountry = tm.getSimCountryIso();
            // CDMA phones use the SIM country and all others the network country; if the chosen
            // one is unusable, null is returned without trying the other.
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                // The length check rejects null, empty and malformed codes.
                if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                    CatLog.log("User country by simCountry=" + simCountry.toLowerCase(Locale.US));
                    return simCountry.toLowerCase(Locale.US);
                }

            } else {
                String networkCountry = tm.getNetworkCountryIso();// get networkCountry country code
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    CatLog.log("User country by networkCountry=" + networkCountry.toLowerCase(Locale.US));
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    private void saveGdprCountry(Context context, boolean isGdprCountry) {
        SharedPreferences sp = context.getSharedPreferences("shared_gdpr_info_catwalksinphone", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean("shared_gdpr_info.isgdprcountry", isGdprCountry);

        // commit writes synchronously, so the flag is stored before the next step reads it.
        edit.commit();

    }

    public static boolean getSavedGdprCountry(Context context) {
        SharedPreferences sp = context.getSharedPreferences("shared_gdpr_info_catwalksinphone", Context.MODE_PRIVATE);
        // Defaults to false when nothing was saved, for example on the ad-free path.
        return sp.getBoolean("shared_gdpr_info.isgdprcountry", false);
    }

    private void saveConsentAnswer(Context c, int optinState) {
        final SharedPreferences sp = c.getSharedPreferences("shared_gdpr_info_catwalksinphone", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sp.edit();

        edit.putInt("shared_gdpr_info.consentAnswer", optinState);
        // The time of each answer is stored with the answer; resetConsentAnswer does not clear it.
        edit.putLong("shared_gdpr_info.consentAnswer_time", System.currentTimeMillis());
        CatLog.log("Saving in memory consent answer=" + ConsentAnswers.describe(optinState));
        edit.commit();
    }

    public static int getConsentAnswer(Context c) {

        final SharedPreferences sp = c.getSharedPreferences("shared_gdpr_info_catwalksinphone", Context.MODE_PRIVATE);
        CatLog.log("Getting from memory consent answer=" + ConsentAnswers.describe(sp.getInt("shared_gdpr_info.consentAnswer", -1)));
        // -1 when no answer was ever saved or after resetConsentAnswer.
        return sp.getInt("shared_gdpr_info.consentAnswer", -1);
    }

    public static boolean hasConsent(Context c){

        // Returns false for 1 (disagreed) and -1 (never answered).
        int ca = getConsentAnswer(c);
        // 0 - agreed, 2 - not in a GDPR country
        if(ca == 0 ||
                ca == 2){
            return true;
        }
        else
            return false;
    }


    public static void resetConsentAnswer(Context c) {
        final SharedPreferences sp = c.getSharedPreferences("shared_gdpr_info_catwalksinphone", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sp.edit();
        // After this, the next checkConsentForGdpr sees -1 and shows the dialog again.
        edit.putInt("shared_gdpr_info.consentAnswer", -1);
        edit.commit();
    }

    //----------------------------------------------------------------------------------------------
    //---- Timers

    class MopubTimeoutTask extends TimerTask {

        @Override
        public void run() {

            CatLog.log("Initializing mopub timeout... We are not checking gdpr country from mopub.");

            // Set before deciding, so a MoPub callback that arrives later is ignored.
            mopubTimedOut = true;

            // Uses only the telephony-based value, since MoPub gave no answer in time.
            if (isGdprCountry) {
                checkConsentForGdpr();
            } else {
                continueWithoutConsent();
            }

        }
    }

    class LoadingTextTask extends TimerTask {

        /**
         * Starts at -1 so that the first tick shows text 0.
         */
        private int textIndex = -1;

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Wraps to the start: with 3 texts, index 2 becomes 3, which is greater than
                    // 2, so it resets to 0.
                    textIndex++;
                    if(textIndex > loadingTexts.length -1){
                        textIndex = 0;
                    }
                    loadingText.setText(loadingTexts[textIndex]);
                }
            });
        }
    }
}
