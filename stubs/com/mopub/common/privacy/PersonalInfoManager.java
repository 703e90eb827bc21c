// Stand-in for the MoPub ad SDK, which is not served here: the consent state. Whether GDPR applies is
// decided by MoPub's ad server, which is not here, so it is not known and the app's own country check stands.
package com.mopub.common.privacy;

import android.util.Log;

public class PersonalInfoManager {

    public Boolean gdprApplies() {
        return null;
    }

    /**
     * Only logs, where MoPub records the consent status.
     */
    public void grantConsent() {
        Log.i("MoPub", "Consent granted");
    }

    public void revokeConsent() {
        Log.i("MoPub", "Consent revoked");
    }
}
