/*
 * Holds the referral screen settings and turns the active flag into an Android broadcast via
 * SelrevoUtils.sendBroadcastExtra. Call isValid first: broadcastReferralStatus unboxes
 * referralActive, so a null flag throws NullPointerException.
 */
package co.selrevo.network.model;

import co.selrevo.util.SelrevoUtils;

@SuppressWarnings("UnusedDeclaration")
public class ReferralConfig {
    public final Boolean referralActive;
    public final String title;
    public final String body;
    public final String referralLinkTitle;
    public final String referralLinkShareText;
    public final String referralLink;
    public final String preferredAppPackagename1;
    public final String preferredAppPackagename2;
    public final String termsAndConditionsURL;

    public ReferralConfig(Boolean referralActive, String title, String body, String referralLinkTitle, String referralLinkShareText, String referralLink, String preferredAppPackagename1, String preferredAppPackagename2, String termsAndConditionsURL) {
        this.referralActive = referralActive;
        this.title = title;
        this.body = body;
        this.referralLinkTitle = referralLinkTitle;
        this.referralLinkShareText = referralLinkShareText;
        this.referralLink = referralLink;
        this.preferredAppPackagename1 = preferredAppPackagename1;
        this.preferredAppPackagename2 = preferredAppPackagename2;
        this.termsAndConditionsURL = termsAndConditionsURL;
    }

    public void broadcastReferralStatus() {
        // True sends the referrals-active action with no extras; false delegates to
        // broadcastReferralInactiveStatus, so the inactive action string lives in one place.
        if (referralActive) {
            SelrevoUtils.sendBroadcastExtra("co.selrevo.action.EVENT_REFERRALS_ACTIVE", null, null);
        } else {
            broadcastReferralInactiveStatus();
        }
    }

    /**
     * Static, so it can be called with no ReferralConfig instance; both extras passed are null.
     */
    public static void broadcastReferralInactiveStatus() {
        SelrevoUtils.sendBroadcastExtra("co.selrevo.action.EVENT_REFERRALS_INACTIVE", null, null);
    }

    public boolean isValid() {
        // Only the flag is required; every text and link may still be null in a valid config.
        return referralActive != null;
    }
}
