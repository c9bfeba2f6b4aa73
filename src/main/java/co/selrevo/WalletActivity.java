/*
 * Shows a wallet screen: a balance header above up to three pull-to-refresh list tabs in a
 * ViewPager, for redeemables, transactions and offers. Each tab appears unless the stored Config
 * sets its flag to false. A pull-to-refresh only queues a request. The result comes back as a
 * local broadcast, which makes the matching tab rebuild its adapter from data cached in
 * SharedPrefs. A recharge status kept in SharedPrefs drives a snackbar on every resume and may
 * start a server status check, whose outcome is written back and shown again. Tapping a redeemable
 * leads to a phone-number prompt, a confirmation and a server redemption, or opens
 * RechargeActivity; tapping an offer turns its link into an Intent.
 */
package co.selrevo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.selrevo.network.NetworkCalls;
import co.selrevo.network.model.Config;
import co.selrevo.network.model.DeprecatedGetRedeemables;
import co.selrevo.network.model.DeprecatedRedeemable;
import co.selrevo.network.model.DeprecatedRequestRecharge;
import co.selrevo.network.model.GetOffers;
import co.selrevo.network.model.GetTransactions;
import co.selrevo.network.model.Identity;
import co.selrevo.network.model.Offer;
import co.selrevo.network.model.RedeemGigatoCoupon;
import co.selrevo.network.model.RequestItem;
import co.selrevo.network.model.RequestQueue;
import co.selrevo.network.model.Transaction;
import co.selrevo.persist.SharedPrefs;
import co.selrevo.persist.WalletInfo;
import co.selrevo.util.AnalyticsLogger;
import co.selrevo.util.SelrevoUtils;
import co.selrevo.util.PagerSlidingTabStrip;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletActivity extends AppCompatActivity
{
    /**
     * True only when the launching intent carries a nonzero "rl" int. It makes layouts come from
     * extras, and it keeps the item layout's own text colors instead of forcing black.
     */
    boolean fromRecharge;
    private String rechargeId;
    private View progressBar;
    private ViewPager viewPager;
    private Snackbar pendingSnackbar;
    /**
     * Starts at -1, so the first updateRechargeStatus call sees a change from any stored status
     * other than -1 and fills the redeemables list then.
     */
    private long lastRechargeStatus = -1;
    private BroadcastReceiver balanceReceiver;
    private OnClickListener refreshClickListener;
    /**
     * Kept current by the tab strip's page listener. While a horizontal swipe is in progress the
     * refresh layouts report that the list can scroll up, which stops a pull-to-refresh from
     * starting in the middle of a swipe.
     */
    private boolean pageIdle = true;

    /**
     * Order here matches the order of the local title list and the pager positions.
     */
    List<View> tabViews;
    View redeemablesTab;
    ListView redeemablesList;
    CustomSwipeRefreshLayout redeemablesRefresh;
    View transactionsTab;
    ListView transactionsList;
    CustomSwipeRefreshLayout transactionsRefresh;
    View offersTab;
    ListView offersList;
    CustomSwipeRefreshLayout offersRefresh;

    private TextView balanceText;
    private Snackbar statusSnackbar;
    /**
     * Optional titles from the "tt" extra, indexed 0, 1 and 2 for the rewards, history and offers
     * tabs whichever tabs are enabled. The array needs an entry at the index of every enabled tab.
     */
    String [] tabTitles;
    PagerSlidingTabStrip tabStrip;
    private int textColor;
    /**
     * Item layout used by all three adapters; it is the "wi" extra only when fromRecharge is true.
     */
    private int itemLayoutRes;
    private int rechargeListIndex;
    private int sourceIndex;

    @Override
    protected void onResume() {
        super.onResume();
        balanceText.setText(SelrevoUtils.buildBalanceText());
        updateRechargeStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Example: extras {rl:3, si:1} give fromRecharge true, rechargeListIndex 3 and sourceIndex
        // 1, with default layouts unless "wl" or "wi" are present. With no "rl" extra every value
        // falls back to the defaults and 0.
        Bundle extras = getIntent().getExtras();
        fromRecharge = (extras != null && extras.getInt("rl", 0) != 0);
        setContentView(fromRecharge ? extras.getInt("wl", R.layout.selrevo_activity_wallet) : R.layout.selrevo_activity_wallet);
        itemLayoutRes = (fromRecharge ? extras.getInt("wi", R.layout.selrevo_wallet_item) : R.layout.selrevo_wallet_item);
        rechargeListIndex = (fromRecharge ? extras.getInt("rl", 0) : 0);
        sourceIndex = (fromRecharge ? extras.getInt("si", 0) : 0);
        if (extras != null) tabTitles = extras.getStringArray("tt");

        Config config = SharedPrefs.getConfig();

        refreshClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRecharge();
            }
        };

        // Timestamps are UTC milliseconds, so with the device's current zone set here they show as
        // the local day and month.
        dateFormat.setTimeZone(Calendar.getInstance().getTimeZone());

        balanceText = (TextView) findViewById(R.id.selrevo_walletBalance);
        viewPager = (ViewPager) findViewById(R.id.selrevo_viewPager);
        // A limit of 2 on each side keeps all three pages attached, so no list is torn down while
        // another tab is in view.
        viewPager.setOffscreenPageLimit(2);
        progressBar = findViewById(R.id.progressbar);

        tabViews = new ArrayList<>();
        List<String> tabTitles = new ArrayList<>();

        // A null config or a null flag counts as shown; only an explicit false hides the tab.
        if (config == null || config.walletLayoutShowRedeemables == null || config.walletLayoutShowRedeemables) {
            redeemablesTab = getLayoutInflater().inflate(R.layout.selrevo_wallet_tab, null);
            redeemablesList = (ListView) redeemablesTab.findViewById(R.id.selrevo_list);
            redeemablesRefresh = (CustomSwipeRefreshLayout) redeemablesTab.findViewById(R.id.selrevo_swipeRefreshLayout);
            redeemablesRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner keeps turning until a REDEEMABLES_UPDATED broadcast reaches the
                    // receiver and stops it. The getIpRecord result is discarded and any exception
                    // from it is ignored.
                    RequestQueue.put(RequestItem.RequestType.GET_REDEEMABLES, new DeprecatedGetRedeemables.Request());
                    try {
                        SharedPrefs.getIpRecord();
                    } catch (Exception ex) {
                    }
                }
            });
            redeemablesRefresh.setCanChildScrollUpCallback(new CustomSwipeRefreshLayout.CanChildScrollUpCallback() {
                @Override
                public boolean canScrollUp() {
                    // Returning true suppresses pull-to-refresh. That happens while the pager is
                    // mid-swipe, while Selrevo.state is not OK, or while the list is not at its
                    // top.
                    return !pageIdle || Selrevo.state != Selrevo.State.OK || ViewCompat.canScrollVertically(redeemablesList, -1);
                }
            });
            // No adapter is set for this tab here. It is filled by updateRechargeStatus on the
            // first onResume, because the status starts at -1.
            tabViews.add(redeemablesTab);
            // this.tabTitles is the field from the extras; the local list of the same name shadows
            // it inside onCreate.
            tabTitles.add(this.tabTitles == null ? "Rewards" : this.tabTitles[0]);
        }

        if (config == null || config.walletLayoutShowTransactions == null || config.walletLayoutShowTransactions) {
            transactionsTab = getLayoutInflater().inflate(R.layout.selrevo_wallet_tab, null);
            transactionsList = (ListView) transactionsTab.findViewById(R.id.selrevo_list);
            transactionsRefresh = (CustomSwipeRefreshLayout) transactionsTab.findViewById(R.id.selrevo_swipeRefreshLayout);
            transactionsRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    RequestQueue.put(RequestItem.RequestType.GET_TRANSACTIONS, new GetTransactions.Request());
                }
            });
            transactionsRefresh.setCanChildScrollUpCallback(new CustomSwipeRefreshLayout.CanChildScrollUpCallback() {
                @Override
                public boolean canScrollUp() {
                    return !pageIdle || Selrevo.state != Selrevo.State.OK || ViewCompat.canScrollVertically(transactionsList, -1);
                }
            });
            // Loads whatever SharedPrefs has cached; with no cached list the ListView stays empty
            // until the first broadcast.
            updateTabAdapter(transactionsTab);
            tabViews.add(transactionsTab);
            tabTitles.add(this.tabTitles == null ? "History" : this.tabTitles[1]);
        }

        if (config == null || config.walletLayoutShowOffers == null || config.walletLayoutShowOffers) {
            offersTab = getLayoutInflater().inflate(R.layout.selrevo_wallet_tab, null);
            offersList = (ListView) offersTab.findViewById(R.id.selrevo_list);
            offersRefresh = (CustomSwipeRefreshLayout) offersTab.findViewById(R.id.selrevo_swipeRefreshLayout);
            offersRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    RequestQueue.put(RequestItem.RequestType.GET_OFFERS, new GetOffers.Request());
                }
            });
            offersRefresh.setCanChildScrollUpCallback(new CustomSwipeRefreshLayout.CanChildScrollUpCallback() {
                @Override
                public boolean canScrollUp() {
                    return !pageIdle || Selrevo.state != Selrevo.State.OK || ViewCompat.canScrollVertically(offersList, -1);
                }
            });
            updateTabAdapter(offersTab);
            tabViews.add(offersTab);
            tabTitles.add(this.tabTitles == null ? "Offers" : this.tabTitles[2]);
        }

        // With every tab disabled by config there is nothing to show, so the activity closes.
        if (tabViews.size() == 0) {
            finish();
        } else {
            if (tabViews.size() == 1) {
                // A single tab needs no tab strip, so the strip is hidden.
                findViewById(R.id.selrevo_tabs).setVisibility(View.GONE);
            }

            TabPagerAdapter adapter = new TabPagerAdapter(tabViews, tabTitles);
            viewPager.setAdapter(adapter);

            // applyColors reads tabStrip, so it has to be assigned before that call.
            tabStrip = (PagerSlidingTabStrip) findViewById(R.id.selrevo_tabs);
            tabStrip.setTextSize(SelrevoUtils.dpToPx(14));
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Only SCROLL_STATE_IDLE counts as idle; dragging and settling both block
                    // pull-to-refresh.
                    pageIdle = (state == ViewPager.SCROLL_STATE_IDLE);
                }
            });

            SelrevoUtils.styleActionBar(this, null);

            // With fromRecharge the layout from the extras keeps its own colors; otherwise the
            // colors come from config.
            if (!fromRecharge) applyColors();

            // Every recognised action first redraws the balance. Each list action then stops that
            // tab's spinner and rebuilds its adapter. A null tab means the tab is disabled, so its
            // case does nothing.
            balanceReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        TextView balanceText = (TextView) findViewById(R.id.selrevo_walletBalance);
                        balanceText.setText(SelrevoUtils.buildBalanceText());
                        switch (action) {
                            case "co.selrevo.action.WALLET_INFO_UPDATED":
                                balanceText.setText(SelrevoUtils.buildBalanceText());
                                break;
                            case "co.selrevo.action.REDEEMABLES_UPDATED":
                                if (redeemablesTab == null) break;
                                redeemablesRefresh.setRefreshing(false);
                                updateTabAdapter(redeemablesTab);
                                break;
                            case "co.selrevo.action.TRANSACTIONS_UPDATED":
                                if (transactionsTab == null) break;
                                transactionsRefresh.setRefreshing(false);
                                updateTabAdapter(transactionsTab);
                                break;
                            case "co.selrevo.action.EVENTS_UPDATED":
                                if (offersTab == null) break;
                                offersRefresh.setRefreshing(false);
                                updateTabAdapter(offersTab);
                                break;
                        }
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter("co.selrevo.action.WALLET_INFO_UPDATED");
            intentFilter.addAction("co.selrevo.action.REDEEMABLES_UPDATED");
            intentFilter.addAction("co.selrevo.action.TRANSACTIONS_UPDATED");
            intentFilter.addAction("co.selrevo.action.EVENTS_UPDATED");
            // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
            // arrive. It stays registered until onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(balanceReceiver, intentFilter);

            if (extras != null) {
                // A non-empty "NDM" extra is shown once, as a plain dialog, when the activity is
                // created.
                String ndm = extras.getString("NDM");
                if (!SelrevoUtils.isEmptyString(ndm)) {
                    new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog))
                            .setMessage(ndm)
                            .setPositiveButton("Dismiss", null)
                            .create().show();
                }
            }
        }
    }

    private void updateTabAdapter(View adapterView) {
        // The tab views are compared by identity to pick which cached list to load. A null cached
        // list leaves the current adapter in place.
        if (adapterView == redeemablesTab) {
            List<DeprecatedRedeemable> data = SharedPrefs.getRedeemables();
            if (data != null) redeemablesList.setAdapter(new RedeemableAdapter(this, data));
        }
        else if (adapterView == transactionsTab) {
            List<Transaction> data = SharedPrefs.getTransactions();
            if (data != null) transactionsList.setAdapter(new TransactionAdapter(this, data));
        }
        else if (adapterView == offersTab) {
            List<Offer> data = SharedPrefs.getOffers();
            if (data != null) offersList.setAdapter(new OfferAdapter(this, data));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the destroyed activity gets no more
        // broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(balanceReceiver);
    }

    private void applyColors() {
        Config config = SharedPrefs.getConfig();

        int backgroundColor;
        try {
            // The config string is read as hex RRGGBB and the alpha is forced opaque. For example,
            // "1a2b3c" gives 0x1a2b3c | 0xff000000 = 0xff1a2b3c. A missing config or an unparsable
            // string falls back to the Config.DEFAULT value.
            backgroundColor = Integer.parseInt(config.globalBackgroundColor, 16) | 0xff000000;
        } catch (NumberFormatException | NullPointerException e) {
            backgroundColor = Integer.parseInt(Config.DEFAULT.globalBackgroundColor, 16) | 0xff000000;
        }
        findViewById(R.id.selrevo_root).setBackgroundColor(backgroundColor);
        tabStrip.setBackgroundColor(backgroundColor);

        // The text color is derived from the chosen background, and the body, balance and tab
        // labels use it.
        textColor = SelrevoUtils.getTextColorFor(backgroundColor);
        ((TextView)findViewById(R.id.selrevo_body)).setTextColor(textColor);
        ((TextView)findViewById(R.id.selrevo_walletBalance)).setTextColor(textColor);
        tabStrip.setTextColor(textColor);

        int tabStripGradientColorStart;
        try {
            // Same hex parsing and fallback as the background, applied to walletLayoutTabColor for
            // the tab indicator.
            tabStripGradientColorStart = Integer.parseInt(config.walletLayoutTabColor, 16) | 0xff000000 ;
        } catch (NumberFormatException | NullPointerException e) {
            tabStripGradientColorStart = Integer.parseInt(Config.DEFAULT.walletLayoutTabColor, 16) | 0xff000000;
        }
        tabStrip.setTabIndicatorColor(tabStripGradientColorStart);

        int tabStripGradientColorEnd;
        try {
            tabStripGradientColorEnd = Integer.parseInt(config.walletLayoutTabColor, 16) | 0xff000000 ;
        } catch (NumberFormatException | NullPointerException e) {
            tabStripGradientColorEnd = Integer.parseInt(Config.DEFAULT.walletLayoutTabColor, 16) | 0xff000000;
        }
        tabStrip.setTabIndicatorColor(tabStripGradientColorEnd);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The action-bar home button behaves like back. Any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Static, so every instance shares it. It holds the uptime in milliseconds of the last
     * recharge status check, and automatic checks are spaced by at least 600000 ms (ten minutes).
     */
    static long lastRechargeCheckTime;
    /**
     * "dd-MMM" formats as, for example, "05-Mar". Both the transaction and the offer adapters use
     * it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM");

    OnClickListener redeemableClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set by RedeemableAdapter only on rows that are not pending, and only
            // those rows carry this listener.
            DeprecatedRedeemable redeemable = (DeprecatedRedeemable) v.getTag();
            switch (redeemable.type) {
                // Type 1 asks for a phone number and type 2 opens RechargeActivity with the
                // redeemable id as "r". Any other type ignores the tap.
                case 1:
                    AnalyticsLogger.logEvent(v.getContext(), "Rewards", "Partner Coupon", 1L);
                    promptPhoneNumber(redeemable);
                    break;
                case 2:
                    AnalyticsLogger.logEvent(v.getContext(), "Rewards", "Recharge", 1L);
                    Intent intent = new Intent(WalletActivity.this, RechargeActivity.class);
                    intent.putExtra("r", redeemable.id);
                    // The list and source indexes are passed on only when this screen itself was
                    // opened with them.
                    if (fromRecharge) {
                        intent.putExtra("rl", rechargeListIndex);
                        intent.putExtra("si", sourceIndex);
                    }
                    startActivity(intent);
                    break;
            }
        }
    };

    OnClickListener offerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Offer offer = (Offer) v.getTag();
            // Offers with no tap URI do nothing when tapped.
            if (!SelrevoUtils.isEmptyString(offer.eventTapActionUri)) {
                openLink(offer.eventTapActionUri);
            }
        }
    };

    /**
     * The resource id 0 passed to the superclass is never used, because getView inflates
     * itemLayoutRes itself. Recycled rows are reused and fully overwritten.
     */
    class TransactionAdapter extends ArrayAdapter<Transaction> {

        public TransactionAdapter(Context context, List<Transaction> transactions) {
            super(context, 0, transactions);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            Transaction transaction = getItem(pos);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(itemLayoutRes, parent, false);
            }

            TextView name = ((TextView) convertView.findViewById(R.id.selrevo_itemName));
            name.setText(transaction.displayName);
            TextView amount = ((TextView) convertView.findViewById(R.id.selrevo_itemAmount));
            amount.setText(SelrevoUtils.buildCurrencyText(transaction.value));
            TextView description = ((TextView) convertView.findViewById(R.id.selrevo_itemDescription));
            // A timestamp of 0 means no date, so the description line is hidden.
            if (transaction.timeMillisecondsInUtc != 0) {
                description.setVisibility(View.VISIBLE);
                description.setText(dateFormat.format(transaction.timeMillisecondsInUtc));
            } else {
                description.setVisibility(View.GONE);
            }

            // Outside fromRecharge the text is forced black; inside it the item layout's colors
            // stay.
            if (!fromRecharge) {
                name.setTextColor(Color.BLACK);
                amount.setTextColor(Color.BLACK);
                description.setTextColor(Color.BLACK);
            }

            return convertView;
        }
    }

    class OfferAdapter extends ArrayAdapter<Offer> {

        public OfferAdapter(Context context, List<Offer> offers) {
            super(context, 0, offers);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            Offer offer = getItem(pos);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(itemLayoutRes, parent, false);
            }

            TextView name = ((TextView) convertView.findViewById(R.id.selrevo_itemName));
            name.setText(offer.displayName);
            TextView value = ((TextView) convertView.findViewById(R.id.selrevo_itemAmount));
            value.setText(SelrevoUtils.buildCurrencyText(offer.rewardValue));
            TextView description = ((TextView) convertView.findViewById(R.id.selrevo_itemDescription));
            // Example: a short description "Install app" with an end time gives "Install app -
            // Expires 05-Mar"; an end time of 0 shows the description alone.
            if (offer.endTimeMillisecondsUTC != 0) {
                description.setText(offer.shortDescription + " - Expires " + dateFormat.format(offer.endTimeMillisecondsUTC));
            } else {
                description.setText(offer.shortDescription);
            }

            if (!fromRecharge) {
                name.setTextColor(Color.BLACK);
                value.setTextColor(Color.BLACK);
                description.setTextColor(Color.BLACK);
            }

            // The tag lets the shared offerClickListener find which offer was tapped.
            convertView.setTag(offer);
            convertView.setOnClickListener(offerClickListener);

            return convertView;
        }
    }

    class RedeemableAdapter extends ArrayAdapter<DeprecatedRedeemable> {

        public RedeemableAdapter(Context context, List<DeprecatedRedeemable> redeemables) {
            super(context, 0, redeemables);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            DeprecatedRedeemable redeemable = getItem(pos);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(itemLayoutRes, parent, false);
            }

            // items are dimmed and disabled while a recharge is pending
            boolean pendingRecharges = SharedPrefs.getLastSyncTime() == 1;

            TextView name = ((TextView) convertView.findViewById(R.id.selrevo_itemName));
            name.setText(redeemable.displayName);
            // In fromRecharge the base color is read from the view itself, and a recycled row may
            // already carry the dimmed alpha.
            int baseNameColor = (fromRecharge ? name.getTextColors().getDefaultColor() : Color.BLACK);
            // & binds tighter than |. Pending keeps the RGB and sets alpha 0x80, so black
            // 0xff000000 becomes 0x80000000. Not pending forces alpha 0xff, which also restores a
            // recycled row that was dimmed before.
            name.setTextColor(pendingRecharges ? baseNameColor & 0x00ffffff | 0x80000000 : baseNameColor | 0xff000000);

            TextView amount = ((TextView) convertView.findViewById(R.id.selrevo_itemAmount));
            if (redeemable.type == 1) {
                amount.setText(SelrevoUtils.buildCurrencyText(redeemable.value));
                int baseAmountColor = (fromRecharge ? amount.getTextColors().getDefaultColor() : Color.BLACK);
                amount.setTextColor(pendingRecharges ? baseAmountColor & 0x00ffffff | 0x80000000 : baseAmountColor | 0xff000000);
            } else {
                // Only type 1 shows an amount; other types clear it so a recycled row shows no
                // stale value.
                amount.setText(null);
            }

            TextView description = ((TextView) convertView.findViewById(R.id.selrevo_itemDescription));
            description.setText(redeemable.shortDescription);
            int baseDescrColor = (fromRecharge ? description.getTextColors().getDefaultColor() : Color.BLACK);
            description.setTextColor(pendingRecharges ? baseDescrColor & 0x00ffffff | 0x80000000 : baseDescrColor | 0xff000000);

            // Pending rows drop both tag and listener, so taps do nothing. They must be cleared
            // because a recycled row may still hold them from a clickable item.
            if (pendingRecharges) {
                convertView.setTag(null);
                convertView.setOnClickListener(null);
            } else {
                convertView.setTag(redeemable);
                convertView.setOnClickListener(redeemableClickListener);
            }

            return convertView;
        }
    }

    /**
     * The pages are views inflated in advance. instantiateItem only attaches the view, and the
     * view itself is the key, so isViewFromObject compares by identity.
     */
    class TabPagerAdapter extends PagerAdapter {

        private List<View> tabViews;
        private List<String> tabTitles;

        public TabPagerAdapter(List <View> tabViews, List <String> tabTitles) {
            this.tabViews = tabViews;
            this.tabTitles = tabTitles;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View tab = tabViews.get(position);
            container.addView(tab);
            return tab;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return tabViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    /**
     * OK stays disabled until the raw text has at least 10 characters. The click handler trims
     * before checking again, so input such as "   12345  " enables the button but a tap does
     * nothing. Replacing the button's listener after show keeps the dialog from closing on its
     * own, so only a valid number dismisses it.
     */
    public void promptPhoneNumber(final DeprecatedRedeemable redeemable) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup dialogLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.selrevo_dialog_enter_phone_number, null);
        builder.setTitle("Enter phone number").setView(dialogLayout)
                .setPositiveButton("OK", null).setNegativeButton("Cancel", null);

        final EditText phoneInput = (EditText) dialogLayout.findViewById(R.id.selrevo_phoneNumberEditText);
        final AlertDialog dialog = builder.create();
        // The dialog's buttons exist only after show, so getButton must come after this call.
        dialog.show();

        final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        okButton.setEnabled(false);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneInput.getText().toString().trim();
                if (phoneNumber.length() >= 10) {
                    dialog.dismiss();
                    confirmRedeem(redeemable, phoneNumber);
                }
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                okButton.setEnabled(s.length() >= 10);
            }
        });

        phoneInput.requestFocus();
    }

    private void confirmRedeem(final DeprecatedRedeemable redeemable, final String phoneNumber) {
        // A value equal to the balance is allowed; only a larger value stops here, with a toast
        // and no dialog.
        if (redeemable.value > WalletInfo.getInstance().walletBalance) {
            Toast.makeText(this, "Insufficient balance", Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog))
                .setTitle("Redeem " + redeemable.displayName + "?")
                .setMessage("Phone number: " + phoneNumber + "\n\nAre you sure?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitRedemption(redeemable, phoneNumber);
                    }
                })
                .create()
                .show();
    }

    /**
     * Three forms are handled: "referrals" in any case opens the referral screen; a leading "*"
     * broadcasts the rest of the string as the OFFER extra; anything else is parsed as name=value
     * pairs joined by "&" into an Intent.
     */
    private void openLink(String href) {
        if (href.equalsIgnoreCase("referrals")) {
            Selrevo.startDefaultReferralActivity(this);
        } else if (href.startsWith("*")) {
                SelrevoUtils.sendBroadcastExtra("co.selrevo.action.EVENT_USER_SELECTED_OFFER", "OFFER", href.substring(1));
        }
        else {
            Intent intent = new Intent("android.intent.action.VIEW");

            String packageName = null;
            String className = null;

            // href is a list of intent parameters: name=value&name=value..., each part URL-encoded
            for (String param : href.split("&")) {
                // Parts that do not split into exactly two pieces are skipped. split drops
                // trailing empty strings, so "key=" gives one piece and is skipped, just like
                // "a=b=c" or "flag".
                String [] paramAndValue = param.split("=");
                if (paramAndValue.length == 2) {
                    String name = paramAndValue[0];
                    String value = paramAndValue[1];
                    try {
                        // Decoding happens after splitting, so an encoded "&" or "=" inside a
                        // value survives. If decoding is refused, the raw strings are used.
                        name = URLDecoder.decode(name, "UTF-8");
                        value = URLDecoder.decode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // Example: "action=a.b.C&category=x.y&k=v" gives action a.b.C, category x.y
                    // and a string extra k="v". Keys are matched ignoring case.
                    if (name.equalsIgnoreCase("action")) {
                        intent.setAction(value);
                    } else if (name.equalsIgnoreCase("flowType")) {
                        // Intent.setType clears the data and setData clears the type, so when both
                        // "flowType" and "data" are given, the one that comes later wins.
                        intent.setType(value);
                    } else if (name.equalsIgnoreCase("data")) {
                        intent.setData(Uri.parse(value));
                    } else if (name.equalsIgnoreCase("category")) {
                        intent.addCategory(value);
                    } else if (name.equalsIgnoreCase("packageName")) {
                        packageName = value;
                    } else if (name.equalsIgnoreCase("className")) {
                        className = value;
                    } else {
                        intent.putExtra(name, value);
                    }
                }
            }

            // An explicit component is set only when both the package name and the class name are
            // present.
            if (packageName != null && className != null) intent.setClassName(packageName, className);

            try {
                ResolveInfo resolved = getPackageManager().resolveActivity(intent, 0);
                // The intent is dropped when it resolves to an activity of this app that is not
                // exported; otherwise it is started.
                if (resolved != null && resolved.activityInfo != null
                        && getPackageName().equals(resolved.activityInfo.packageName)
                        && !resolved.activityInfo.exported) {
                    return;
                }
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    private void submitRedemption(final DeprecatedRedeemable redeemable, final String phoneNumber) {
        // The pager is disabled and the progress bar shown for the duration of the request;
        // showResult undoes both.
        viewPager.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        if (Identity.appUserId == null || phoneNumber == null || "+91" == null) return;

        Identity identity = new Identity();
        // The "+91" string is put in front of the entered digits; for example, "0123456789" is
        // sent as "+910123456789".
        RedeemGigatoCoupon.Request request = new RedeemGigatoCoupon.Request(identity, ("+91")+ phoneNumber, redeemable.id);

        NetworkCalls.serverCall.redeemGigatoCoupon(request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                showResult(response.isSuccessful());
                // On an HTTP error the failure toast is shown first, then the response goes to the
                // shared error handling.
                if (!response.isSuccessful()) SelrevoService.handleErrorConditions(response, "redeemGigatoCoupon");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                showResult(false);
            }

            // Both callback paths end here, so the UI is restored whether the request succeeded or
            // failed. Only success starts a wallet info update.
            private void showResult(boolean success) {
                viewPager.setEnabled(true);
                progressBar.setVisibility(View.GONE);

                if (success) {
                    SelrevoService.startUpdateWalletInfo();
                    Toast.makeText(WalletActivity.this, redeemable.displayName + " Redemption Succeeded", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WalletActivity.this, redeemable.displayName + " Redemption Failed", Toast.LENGTH_LONG).show();
                }
            }
        } );
    }

    /**
     * Reads the stored status and replaces any current snackbar. Status 1 gets a Refresh action, 2
     * and 3 show the stored message or a default, and any other value shows nothing. The
     * redeemables list is rebuilt only when the status changed, since its dimming depends on that
     * status.
     */
    private void updateRechargeStatus() {
        long lastRequestStatus = lastRechargeStatus;

        lastRechargeStatus = SharedPrefs.getLastSyncTime();

        if (pendingSnackbar != null) pendingSnackbar.dismiss();

        // 1 = pending, 2 = failed, 3 = succeeded
        switch ((int) lastRechargeStatus) {
            case 1:
                pendingSnackbar = Snackbar.make(findViewById(R.id.selrevo_root), "Recharge Pending", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Refresh", refreshClickListener)
                        .setActionTextColor(0xffff5722);
                pendingSnackbar.show();
                break;
            case 2:
            case 3:
                String message = SharedPrefs.getLastRequestMessage();
                if (message == null) {
                    message = lastRechargeStatus == 3 ? "Recharge Succeeded" : "Recharge Failed";
                }
                pendingSnackbar = Snackbar.make(findViewById(R.id.selrevo_root), message, Snackbar.LENGTH_INDEFINITE)
                        .setAction("Dismiss", refreshClickListener)
                        .setActionTextColor(0xffff5722);
                pendingSnackbar.show();
                break;
        }

        if (lastRechargeStatus != lastRequestStatus) {
            updateTabAdapter(redeemablesTab);
        }

        // Example: with the last check at uptime 1000000 ms, a resume at 1500000 (500000 elapsed)
        // does nothing, while one at 1600000 starts a check.
        if (lastRechargeStatus == 1 && android.os.SystemClock.uptimeMillis() - lastRechargeCheckTime >= 600000) {
            startRechargeCheck();
        }
    }

    /**
     * Both snackbar actions call this. While pending it checks now; otherwise it clears the stored
     * status and request reference, so the result snackbar does not come back on the next resume.
     */
    private void refreshRecharge() {
        lastRechargeStatus = SharedPrefs.getLastSyncTime();

        if (lastRechargeStatus == 1) {
            startRechargeCheck();
        } else {
            SharedPrefs.clearLastSyncTime();
            SharedPrefs.setLastRequestRef((String)null);
            lastRechargeStatus = 0;
        }
    }

    private void startRechargeCheck() {
        rechargeId = SharedPrefs.getLastRequestRef();
        // The time is recorded before the request, so resumes during the call or after a network
        // failure do not start another check for ten minutes.
        lastRechargeCheckTime = android.os.SystemClock.uptimeMillis();
        if (statusSnackbar != null) statusSnackbar.dismiss();
        statusSnackbar = Snackbar.make(findViewById(R.id.selrevo_root), "Checking recharge status...", Snackbar.LENGTH_INDEFINITE);
        statusSnackbar.show();
        // Each call is signed with the SHA-1 hex of the secret key followed by a fresh random
        // UUID, and that UUID is sent as the request id.
        String requestId = java.util.UUID.randomUUID().toString();
        String hash = SelrevoUtils.sha1Hex(Identity.secretKey + requestId);
        NetworkCalls.serverCall.checkRechargeStatus(rechargeId, Identity.appUserId, Identity.accessKey, hash, requestId).enqueue(new Callback<DeprecatedRequestRecharge.Response>() {
            @Override
            public void onResponse(Call<DeprecatedRequestRecharge.Response> call, Response<DeprecatedRequestRecharge.Response> response) {
                if (statusSnackbar != null) statusSnackbar.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    // The wallet instance is replaced only when the returned balance differs from
                    // the current one.
                    if (response.body().walletBalance != null && WalletInfo.getInstance().walletBalance != response.body().walletBalance.intValue()) {
                        WalletInfo.setInstance(new WalletInfo(response.body().walletBalance));
                    }
                    // Code 0 stores status 3 (succeeded) with the server message. The listed codes
                    // leave the status pending and restart the ten-minute wait. Any other code
                    // stores status 2 (failed). An HTTP error or an empty body changes nothing
                    // stored.
                    switch (response.body().statusCode) {
                        case 0: {
                            SharedPrefs.setLastSyncTime(3L);
                            SharedPrefs.setLastRequestMessage(response.body().statusMessage);
                            updateRechargeStatus();
                            break;
                        }
                        case 2:
                        case 3:
                        case 7:
                        case 8:
                        case 23:
                        case 24:
                        case 31:
                            updateRechargeStatus();
                            lastRechargeCheckTime = android.os.SystemClock.uptimeMillis();
                            break;
                        default: {
                            // failed
                            SharedPrefs.setLastSyncTime(2L);
                            SharedPrefs.setLastRequestMessage(response.body().statusMessage);
                            updateRechargeStatus();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<DeprecatedRequestRecharge.Response> call, Throwable t) {
                // On a network failure only the checking snackbar goes away; the stored status
                // stays pending.
                if (statusSnackbar != null) statusSnackbar.dismiss();
            }
        });
    }
}
