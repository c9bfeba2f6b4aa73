/*
 * Shows the referral program from the stored ReferralConfig: title, body and referral link, plus
 * actions to copy the link, share it through the system chooser and open the terms URL. The screen
 * closes at once when there is no config or referrals are inactive. A caller can pass its own
 * layout through "rflo", in which case the theme colors are not applied. The copy and share
 * actions are logged with AnalyticsLogger.
 */
package co.selrevo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.selrevo.network.model.Config;
import co.selrevo.network.model.ReferralConfig;
import co.selrevo.persist.SharedPrefs;
import co.selrevo.util.AnalyticsLogger;
import co.selrevo.util.SelrevoUtils;

public class ReferralActivity extends AppCompatActivity {

    private TextView titleView;
    private TextView bodyView;
    private TextView linkTextView;
    private TextView linkView;
    private TextView shareOtherView;
    private TextView termsView;

    private ReferralConfig referralConfig;
    private int textColor;
    /**
     * True when "rflo" gave a nonzero layout id; applyTheme is then skipped.
     */
    boolean launchedFromFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        referralConfig = SharedPrefs.getReferralConfig();
        // Finishes before setContentView, so no layout is inflated and no views are looked up.
        if (referralConfig == null || !referralConfig.referralActive) {
            finish();
            return;
        }

        int referralLayout = getIntent().getIntExtra("rflo", 0);
        launchedFromFlow = (referralLayout != 0);
        // A custom layout must contain every view id looked up below.
        setContentView(launchedFromFlow ? referralLayout : R.layout.selrevo_activity_referral);

        titleView = (TextView) findViewById(R.id.selrevo_title);
        bodyView = (TextView) findViewById(R.id.selrevo_body);
        linkTextView = (TextView) findViewById(R.id.selrevo_link_text);
        linkView = (TextView) findViewById(R.id.selrevo_link);
        shareOtherView = (TextView) findViewById(R.id.selrevo_share_other);
        termsView = (TextView) findViewById(R.id.selrevo_terms_and_conditions);

        titleView.setText(referralConfig.title);
        bodyView.setText(referralConfig.body);
        linkTextView.setText(referralConfig.referralLinkTitle);
        linkView.setText(referralConfig.referralLink);

        SelrevoUtils.styleActionBar(this, "Refer and Earn");

        if (!launchedFromFlow)
            applyTheme();

        linkView.setText(referralConfig.referralLink);
        ((View) linkView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap target is the link's parent container; the event is logged, then a
                // plain-text clip is put on the primary clipboard and a toast confirms it.
                AnalyticsLogger.logEvent(v.getContext(), "Share", "Copy", 1L);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Referral link", referralConfig.referralLink + "copy");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ReferralActivity.this, "Link copied", Toast.LENGTH_LONG).show();
            }
        });

        ((View) shareOtherView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(v.getContext(), "Share", "Generic", 1L);
                // Sends the share text and the link as plain text through a chooser, so the user
                // picks the app that receives it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, referralConfig.referralLinkShareText + "\n\n" + referralConfig.referralLink + "generic_share");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share your code"));
            }
        });

        // The terms link is shown only when a URL is configured; INVISIBLE keeps its space when it
        // is hidden.
        if (referralConfig.termsAndConditionsURL != null) {
            termsView.setVisibility(View.VISIBLE);
            termsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the URL in whatever app handles ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(referralConfig.termsAndConditionsURL));
                    startActivity(intent);
                }
            });
        } else {
            termsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Colors come from the stored Config as hex RGB strings made opaque with 0xff000000, falling
     * back to Config.DEFAULT when a value is null or cannot be parsed; the background is set on
     * the window's root view.
     */
    private void applyTheme() {
        Config config = SharedPrefs.getConfig();
        int backgroundColor;
        try {
            backgroundColor = (0xff000000 | Integer.parseInt(config.globalBackgroundColor, 16));
        } catch (NumberFormatException | NullPointerException npe) {
            backgroundColor = (0xff000000 | Integer.parseInt(Config.DEFAULT.globalBackgroundColor, 16));
        }

        titleView.getRootView().setBackgroundColor(backgroundColor);

        textColor = SelrevoUtils.getTextColorFor(backgroundColor);

        ((ImageView) findViewById(R.id.selrevo_present)).setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        bodyView.setTextColor(textColor);

        int shareOtherBackgroundColor;
        try {
            shareOtherBackgroundColor = (0xff000000 | Integer.parseInt(SharedPrefs.getConfig().globalButtonBackgroundColor, 16));
        } catch (NumberFormatException | NullPointerException npe) {
            shareOtherBackgroundColor = (0xff000000 | Integer.parseInt(Config.DEFAULT.globalButtonBackgroundColor, 16));
        }
        // The share row's parent acts as the button, so it takes the button color and its text and
        // icon take the matching contrasting color.
        SelrevoUtils.setViewBackgroundColor((View) shareOtherView.getParent(), shareOtherBackgroundColor);

        int shareOtherTextColor = SelrevoUtils.getTextColorFor(shareOtherBackgroundColor);
        shareOtherView.setTextColor(textColor);
        shareOtherView.setTextColor(shareOtherTextColor);
        ((ImageView) findViewById(R.id.selrevo_ic_share)).setColorFilter(shareOtherTextColor, PorterDuff.Mode.SRC_ATOP);

        // The terms link uses the highlight color derived from the background.
        int termsTextColor = SelrevoUtils.getHighlightColor(backgroundColor);
        termsView.setTextColor(termsTextColor);

        // The title gets its own configured color, parsed with the same fallback as the other
        // colors.
        int titleTextColor;
        try {
            titleTextColor = (0xff000000 | Integer.parseInt(SharedPrefs.getConfig().globalTitleTextColor, 16));
        } catch (NumberFormatException | NullPointerException npe) {
            titleTextColor = (0xff000000 | Integer.parseInt(Config.DEFAULT.globalTitleTextColor, 16));
        }
        titleView.setTextColor(titleTextColor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
