// Stand-in for the ad consent library (com.google.ads.consent), which no registry serves: a plain
// dialog with the privacy policy's address and the offered options.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private ConsentFormListener listener;
    private boolean personalized;
    private boolean nonPersonalized;

    private ConsentForm(Context context, URL privacyUrl) {
        this.context = context;
        this.privacyUrl = privacyUrl;
    }

    public static class Builder {
        private final ConsentForm form;

        public Builder(Context context, URL privacyUrl) {
            form = new ConsentForm(context, privacyUrl);
        }

        public Builder withListener(ConsentFormListener listener) {
            form.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            form.personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            form.nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return form;
        }
    }

    /** Loads the form, which needs the privacy policy's address. */
    public void load() {
        // In this stub load() answers at once on the calling thread, while the library loads its
        // form in a web view and calls back once the page has loaded.
        if (privacyUrl == null) {
            listener.onConsentFormError("No privacy policy URL");
        } else {
            listener.onConsentFormLoaded();
        }
    }

    /** Shows the form; a pick stores the status and closes it. */
    public void show() {
        // The form here is a plain AlertDialog that shows the address only as text; the library
        // displays its own consent page.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Ads and your data")
                .setMessage("Privacy policy: " + privacyUrl)
                .setCancelable(false);
        if (personalized) {
            dialog.setPositiveButton("Personalized ads", pick(ConsentStatus.PERSONALIZED));
        }
        if (nonPersonalized) {
            dialog.setNegativeButton("Non-personalized ads", pick(ConsentStatus.NON_PERSONALIZED));
        }
        dialog.show();
        listener.onConsentFormOpened();
    }

    private DialogInterface.OnClickListener pick(final ConsentStatus status) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConsentInformation.getInstance(context).setConsentStatus(status);
                listener.onConsentFormClosed(status, false);
            }
        };
    }
}
