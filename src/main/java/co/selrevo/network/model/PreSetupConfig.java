/*
 * Immutable values received before setup: three global colors kept as strings and the title and
 * body texts for the phone verification layout. Every field is set only by the constructor, and
 * unlike the Response classes with isValid, nothing here checks for null.
 */
package co.selrevo.network.model;

@SuppressWarnings("UnusedDeclaration")
public class PreSetupConfig {
    public final String globalBackgroundColor;
    public final String globalTitleTextColor;
    public final String globalButtonBackgroundColor;
    public final String phoneVerificationLayoutTitleText;
    public final String phoneVerificationLayoutBodyText;

    public PreSetupConfig(String globalBackgroundColor, String globalTitleTextColor, String globalButtonBackgroundColor, String phoneVerificationLayoutTitleText, String phoneVerificationLayoutBodyText) {
        this.globalBackgroundColor = globalBackgroundColor;
        this.globalTitleTextColor = globalTitleTextColor;
        this.globalButtonBackgroundColor = globalButtonBackgroundColor;
        this.phoneVerificationLayoutTitleText = phoneVerificationLayoutTitleText;
        this.phoneVerificationLayoutBodyText = phoneVerificationLayoutBodyText;
    }
}
