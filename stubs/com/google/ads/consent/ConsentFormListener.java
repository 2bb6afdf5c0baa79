// Stand-in for the ad consent library (com.google.ads.consent), which no registry serves.
package com.google.ads.consent;

public interface ConsentFormListener {
    /** The form has loaded. */
    void a();

    /** The form was opened. */
    void b();

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    void onConsentFormError(String reason);
}
