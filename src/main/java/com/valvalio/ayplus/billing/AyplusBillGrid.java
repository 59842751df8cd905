/*
 * Shows a tabbed payment screen whose pages are built from the recharge reply string held in
 * AYPLUSBilling.rechargeParams, which is split on colons into the shared static billingParts
 * array. onCreate parses that reply and registers a BillGridListener with the billing module. It
 * then wires a ViewPager to PagerAdapter and BillTabUtil and adds a tab for each payment type
 * found. PagerAdapter.getItem maps each page index to a credit-card grid, an SMS grid or a
 * coupon-exchange page according to that page's type code. State is shared through static fields,
 * so onCreate must run before any fragment or static helper reads them.
 */
package com.valvalio.ayplus.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;

public final class AyplusBillGrid extends FragmentActivity implements
        TabHost.OnTabChangeListener {

    private ViewPager viewPager;
    private BillTabUtil tabsManager;
    static final String logTag = AyplusBillGrid.class.getName();
    private PagerAdapter pagerAdapter;
    /**
     * Starts false here, but onCreate sets it from the BILLING_AY_DOLLARS extra, which defaults to
     * true when absent; it decides whether the back key reports a cancel.
     */
    private boolean useAydDollars = false;
    /**
     * Set once in onCreate; SMS tabs and SmsFragment pages are produced only when it is true.
     */
    private boolean centiliEnabled = false;
    /**
     * Set by addPaymentTabs when any page has type code C, even if SMS is disabled; getItem needs
     * both this and centiliEnabled before it builds an SMS page.
     */
    private boolean smsAvailable = false;
    static AyplusBillGrid instance = null;
    /**
     * Static so the static helpers and nested fragments can reach the hosting activity; onCreate
     * assigns it before columnWidth or any fragment uses it.
     */
    static Activity activity = null;
    /**
     * Whole-number balance string shown in the header and on the coupon page; onCreate drops any
     * fraction so updateAydBalance can parse it with Integer.parseInt.
     */
    static String aydDollars = null;
    static String billingNotice;
    /**
     * Number of pages, taken from billingParts[2] by the PagerAdapter constructor; it stays 0 if
     * that field is empty.
     */
    private int pageCount = 0;
    static TextView availableAydView;
    /**
     * The recharge reply split on ':' with limit -1 so empty fields keep their positions: index 2
     * holds the page count, index 3 a '|'-separated list whose even entries are type codes, and
     * index 2*i+5 the backslash-separated item data for page i.
     */
    static String[] billingParts;
    static ProgressDialog progressDialog;
    /**
     * Created in onCreate and registered with the billing module; CouponFragment passes it when
     * requesting free promotion dollars.
     */
    static BillingResultListener appBillingListener = null;
    /**
     * Receives the user-cancel report from dispatchKeyEvent; it is set only through
     * setBillingListener, so that must be called before back is pressed in dollars mode.
     */
    static BillingResultListener billingListener;
    
    /**
     * Supplies one fragment per page; its count and the page types both come from billingParts, so
     * billingParts must be filled before it is constructed.
     */
    final class PagerAdapter extends FragmentPagerAdapter {

        private Activity activity = null;
        FragmentManager fragmentManager = null;

        public PagerAdapter(FragmentManager fm, Activity activity) {
            super(fm);
            this.activity = activity;
            this.fragmentManager = fm;
            // An empty count field leaves pageCount at 0, which gives the pager no pages; a
            // non-numeric value throws NumberFormatException.
            if (billingParts[2] != null
                    && !billingParts[2].equalsIgnoreCase("")) {
                AyplusBillGrid.this.pageCount = Integer.parseInt(billingParts[2]);
            }
            AYPLUSLog.logDebug(logTag, "my new page Adapter");
        }

        @Override
        public int getCount() {
            if (AyplusBillGrid.this.centiliEnabled) {
                return AyplusBillGrid.this.pageCount;
            } else {
                return AyplusBillGrid.this.pageCount;
            }
        }

        @Override
        public Fragment getItem(int index) {

            AYPLUSLog.logDebug(logTag, "MyPagerAdapter getItem:" + index);
            // Split on '|' with limit -1 so empty type codes keep their slots; page i's type code
            // sits at pData[2*i].
            String[] pData = billingParts[3].split("\\|", -1);

            // Example: for index 1 the type code is pData[2], and the item data is
            // billingParts[7], split on single backslashes.
            if (index < AyplusBillGrid.this.pageCount
                    && pData[index * 2].equalsIgnoreCase("I")) {
                return CreditCardFragment.newInstance(
                        "creditcardFragment, CreditCard",
                        billingParts[(index * 2) + 5].split("\\\\", -1),
                        billingParts[2]);

            } else if (index < AyplusBillGrid.this.pageCount
                    && AyplusBillGrid.this.centiliEnabled
                    && AyplusBillGrid.this.smsAvailable
                    && pData[index * 2].equalsIgnoreCase("C")) {
                // A C page becomes an SMS grid only when SMS is supported and addPaymentTabs has
                // seen a C page; otherwise it falls through to the coupon page.
                return SmsFragment.newInstance("SmsFragment, SMS",
                        billingParts[(index * 2) + 5].split("\\\\", -1),
                        billingParts[2]);
            } else {
                // Fallback for any other code, including a C page while SMS is disabled: a coupon
                // page with an empty three-slot code array.
                return CouponFragment.newInstance("CouponFragment, Coupon",
                        new String[3], billingParts[2]);
            }

        }

        /**
         * Delegates to CouponFragment, which posts an update only once a coupon view exists.
         */
        public static void refreshTotalAyd() {
            CouponFragment.refreshTotalAyd();
        }
    }

    /**
     * Splits the current screen width evenly across columnNumber tabs using integer division; for
     * example, 1080 px over 3 pages gives 360. columnNumber must not be zero.
     */
    private static int columnWidth(int columnNumber) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width;

        // Display.getSize exists from API 13; older releases fall back to the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            display.getSize(size);
            width = size.x;

        } else {

            width = display.getWidth();
        }

        return width / columnNumber;
    }
	
	/**
	 * Static setter for the listener that dispatchKeyEvent notifies when the user cancels.
	 */
	static void setBillingListener(BillingResultListener listener) {

        billingListener = listener;

    }
	
	private void addPaymentTabs() {

        String[] pData = billingParts[3].split("\\|", -1);
        for (int index = 0; index < Integer.parseInt(billingParts[2]); index++) {
            if ((pData[index * 2]).equalsIgnoreCase("I")) {

                this.tabsManager.addTab(activity
                        .getString(R.string.pay_method_creditcard),
                        R.drawable.prepaid_tagicon_creditcard);

            } else if ((pData[index * 2]).equalsIgnoreCase("C")) {
                // Recorded whether or not the tab is shown, because getItem checks it separately.
                smsAvailable = true;
                if (centiliEnabled) {
                    this.tabsManager.addTab(
                            activity.getString(R.string.pay_method_sms),
                            R.drawable.prepaid_tagicon_sms);
                }
            }
        }

    }

    /**
     * Consumes every back-key event, both down and up, so back never reaches the default handler;
     * all other keys pass through unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean result = false;
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // if in AydDollars mode

            if (action == KeyEvent.ACTION_UP && useAydDollars) {
                // Only on key release in dollars mode is the cancel reported to billingListener
                // and the activity closed; in any other mode back does nothing.
                billingListener
                        .onBillingStatus(
                                BillingResultListener.ACTION_TRANSACTION,
                                BillingResultListener.RESULT_USER_CANCELED, null);
                finish();
            }

            result = true;
            break;
        default:
            result = super.dispatchKeyEvent(event);
            break;
        }
        return result;

    }

    /**
     * Recomputes the tab width after a rotation or resize so the tabs still span the new screen
     * width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        int width = columnWidth(pagerAdapter.getCount());
        tabsManager.setTabWidth(width);
    }

    /**
     * The steps are ordered: billingParts and centiliEnabled must be set before the adapter and
     * tabs read them, and activity must be set before columnWidth uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ayplus_billing_fragment);
        Intent intent = getIntent();
        // Must be present, since the header code below dereferences it with no null check.
        aydDollars = intent.getStringExtra("BILLING_RECHARGE_CONFIRM");
        AYPLUSLog.logDebug(logTag,
                "AyplusBillGrid instance create success::Ayd:" + aydDollars);

        intent.getBooleanExtra("BILLING_RECHARGE_DIRECTLY", false);

        useAydDollars = intent.getBooleanExtra("BILLING_AY_DOLLARS", true);

        // Splits with limit -1 so trailing empty fields are kept and the fixed indices used by the
        // adapter stay valid.
        billingParts = AYPLUSBilling.rechargeParams.getReply().split(":",
                -1);
        
        centiliEnabled = Centili.isSupported();

        activity = this;

        // The same listener is registered both at module init and as the billing instance's app
        // listener.
        appBillingListener = new BillGridListener(this);
        AYPLUS.getInstance().initBillingModule(activity, appBillingListener);
        AYPLUS.getInstance().getBillingInstance()
                .setAppListener(appBillingListener);
        viewPager = (ViewPager) findViewById(R.id.bill_tab_viewpager);

        // Keeps up to four pages on each side alive instead of destroying them when they scroll
        // off screen.
        viewPager.setOffscreenPageLimit(4);
        LinearLayout tabWidget = (LinearLayout) findViewById(R.id.bill_tab_widget_layout);
        pagerAdapter = new PagerAdapter(
                getSupportFragmentManager(), activity);

        viewPager.setAdapter(pagerAdapter);

        // Uses the application context and an initial tab width of the screen width divided by the
        // page count.
        tabsManager = new BillTabUtil(activity.getApplicationContext(),
                viewPager, pagerAdapter, tabWidget,
                columnWidth(pagerAdapter.getCount()));

        // Runs after setAdapter and sets smsAvailable as a side effect.
        addPaymentTabs();

        tabsManager.updateVisibility();

        availableAydView = (TextView) findViewById(R.id.viewAvailableAYD);

        // Keeps only the integer part of a decimal balance, so "12.50" becomes "12" and later
        // Integer.parseInt calls on aydDollars succeed.
        if (!aydDollars.contains(".")) {
            availableAydView.setText(" " + aydDollars);
        } else {
            String[] amountParts = aydDollars.split("\\.", -1);
            AYPLUSLog.logDebug(logTag, " ayd:: after split::" + amountParts.length);
            if (amountParts.length > 0) {
                aydDollars = amountParts[0];
                availableAydView.setText(" " + aydDollars);
            }
        }

        // Selects the first tab once all tabs have been added.
        this.tabsManager.selectTab(0);

    }

    @Override
    public void onTabChanged(String tabId) {

        viewPager.setCurrentItem(0);

    }

    /**
     * Coupon-exchange page where the user picks an amount on a seek bar. Its views and current
     * amount are static, so all instances share one set and the static helpers update whichever
     * view was inflated last.
     */
    public static class CouponFragment extends Fragment {

        static TextView totalAppAydView;

        static TextView totalAydView;

        static SeekBar aydSeekBar;

        static TextView maxAydView;

        String[] couponCodes;

        TextView progressView;

        /**
         * Amount currently available for exchange, as a decimal integer string; it sets the seek
         * bar maximum and the displayed total.
         */
        static String currentAyd;

        /**
         * Public no-argument form that the framework needs to re-create the fragment; it skips the
         * amount reset and the promotion request.
         */
        public CouponFragment() {
        }

        /**
         * Used only by newInstance. It resets the amount to 0, shows an indeterminate, cancelable
         * progress dialog on the host activity and asks the billing module for free promotion
         * dollars, whose result goes to appBillingListener.
         */
        private CouponFragment(String[] couponArray) {

            currentAyd = "0";

            progressDialog = ProgressDialog.show(activity, "", null, true, true);
            AYPLUS.getInstance().getBillingInstance()
                    .getFreePromotionAYDollars(appBillingListener);
            couponCodes = couponArray;

        }

        /**
         * Stores the label, codes and page count as arguments; pageCount is the raw
         * billingParts[2] string.
         */
        public static CouponFragment newInstance(String text,
                String[] couponCodes, String pageCount) {

            CouponFragment fragmentInstance = new CouponFragment(couponCodes);
            Bundle bundle = new Bundle();
            bundle.putString("msg", text);
            bundle.putStringArray("coupon", couponCodes);
            bundle.putString("agent", pageCount);
            fragmentInstance.setArguments(bundle);
            return fragmentInstance;
        }

        /**
         * Posts to the view's message queue, so it can be called from any thread; it does nothing
         * until onCreateView has set totalAppAydView.
         */
        static void refreshTotalAyd() {

            AYPLUSLog.logDebug(logTag, "update app totalAydollars");

            if (totalAppAydView != null) {
                totalAppAydView.post(new BonusTextUpdater());
            }

        }

        /**
         * Records the new amount, then posts a MaxUpdater built from it; totalAydView must already
         * be inflated.
         */
        static void setAydProgress(final int aydValue) {

            currentAyd = Integer.toString(aydValue);
            totalAydView.post(new MaxUpdater(aydValue));

        }

        /**
         * Moves the difference between the old and new exchange amounts into the header balance.
         * Example: currentAyd 50, cAyd 30 and aydDollars 100 give exAyd 20, so aydDollars becomes
         * 120 and currentAyd becomes 30. All three strings must parse as integers.
         */
        static void updateAydBalance(final Activity activity, String cAyd) {

            final TextView tView = (TextView) activity
                    .findViewById(R.id.coupon_xchange_totalAyd);

            int exAyd = (Integer.parseInt(currentAyd) - Integer.parseInt(cAyd));
       
            aydDollars = (Integer.toString(Integer.parseInt(aydDollars)
                    + exAyd));
          
            currentAyd = cAyd;
            // Posted so the view update runs on the UI thread.
            tView.post(new GridViewUpdater(tView, cAyd));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.coupon_exchange_fragment,
                    container, false);
            try {

                // Looks up app_name by resource name in the host package, so the label shown is
                // that of whichever app runs this screen.
                Resources res = activity.getResources();
                CharSequence appName = res.getText(res.getIdentifier(
                        "app_name", "string", activity.getPackageName()));
                TextView appWidgetText = (TextView) v
                        .findViewById(R.id.coupon_xchange_apptextView);

                appWidgetText.setText(appName);

                ImageView appImageView = ((ImageView) v
                        .findViewById(R.id.coupon_xc_app_imageView));

                // getApplicationIcon throws NameNotFoundException for an unknown package; the
                // catch then logs it and skips the rest of this block.
                appImageView.setImageDrawable(activity.getPackageManager()
                        .getApplicationIcon(activity.getPackageName()));

                totalAppAydView = ((TextView) v
                        .findViewById(R.id.coupon_xchange_totalAppAyd));

                totalAppAydView.setText(" " + aydDollars + " ");

                totalAydView = ((TextView) v
                        .findViewById(R.id.coupon_xchange_totalAyd));
                totalAydView.setText(" " + currentAyd + " ");
            } catch (PackageManager.NameNotFoundException ne) {

                AYPLUSLog.logError(logTag,
                        "app image drawable exception e:" + ne);
            }

            aydSeekBar = ((SeekBar) v.findViewById(R.id.coupon_xc_seekBar));

            // The slider's range is 0 to currentAyd, so while currentAyd is still 0 the slider
            // cannot move.
            aydSeekBar.setMax(Integer.parseInt(currentAyd));

            aydSeekBar.setProgress(0);
            aydSeekBar.setThumbOffset(0);
            progressView = (TextView) v
                    .findViewById(R.id.coupon_xc_progress_text);
            progressView.setText("0");

            maxAydView = (TextView) v
                    .findViewById(R.id.coupon_xc_max_ayd_text);

            maxAydView.setText(currentAyd);

            aydSeekBar
                    .setOnSeekBarChangeListener(new ExchangeSeekBarListener(
                            this));
            Button cancelButton = (Button) v
                    .findViewById(R.id.coupon_xc_cancel_button);
            cancelButton.setOnClickListener(new CloseClickListener(this));

            Button confirmButton = (Button) v
                    .findViewById(R.id.coupon_xc_confirm_button);
            confirmButton
                    .setOnClickListener(new ExchangeConfirmListener(this));

            return v;
        }

        // Resets the support library's child fragment manager through
        // reflection once the fragment is detached.
        @Override
        public void onDetach() {
            super.onDetach();
            try {
                java.lang.reflect.Field childFragmentManager = Fragment.class
                        .getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * SMS payment page: it shows a C page's item data in a grid and, when the grid is empty, a
     * message chosen by whether an operator code is available.
     */
    public static class SmsFragment extends Fragment {

        String[] smsData;

        BillGridAdapter smsAdapter;
        int pageCount;

        /**
         * Framework re-creation path: it re-parses the reply and keeps the data of the last C
         * page, since later matches overwrite earlier ones; pageCount stays 0.
         */
        public SmsFragment() {

            String[] rechargeParts = AYPLUSBilling.rechargeParams.getReply()
                    .split(":", -1);

            int count = Integer.parseInt(rechargeParts[2]);

            String[] pData = rechargeParts[3].split("\\|", -1);
            AYPLUSLog.logDebug(logTag,
                    "SmsFragment Constructor::" + count + "," + pData[0]);
            for (int index = 0; index < count; index++) {
                if ((pData[index * 2]).equalsIgnoreCase("C")) {
                    smsData = rechargeParts[(index * 2) + 5].split("\\\\", -1);
                }
            }
        }

        /**
         * pageCount must be numeric, or Integer.parseInt throws.
         */
        private SmsFragment(String[] smsData, String pageCount) {

            this.smsData = smsData;
            this.pageCount = Integer.parseInt(pageCount);
        }

        public static SmsFragment newInstance(String text, String[] sData,
                String pageCount) {

            AYPLUSLog.logDebug(logTag, "smsFragement new Instance");
            SmsFragment fragmentInstance = new SmsFragment(sData, pageCount);

            Bundle bundle = new Bundle();
            bundle.putString("msg", text);
            bundle.putStringArray("smsdata", sData);
            bundle.putString("smsagent", pageCount);

            fragmentInstance.setArguments(bundle);

            return fragmentInstance;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.bill_payment_fragment,
                    container, false);

            GridView gridview = (GridView) v
                    .findViewById(R.id.bill_payment_gridview);
            smsAdapter = new BillGridAdapter(v.getContext(), smsData);

            gridview.setAdapter(smsAdapter);
            gridview.setOnItemClickListener(new CentiliItemClickListener(this));
            // An empty grid shows the overlay; an empty operator code selects the no-SIM text, and
            // any other code selects the no-records text.
            if (smsAdapter.getCount() == 0) {
                RelativeLayout noSimLayout = (RelativeLayout) v
                        .findViewById(R.id.bill_payment_nosim_layout);
                TextView txtview = (TextView) v
                        .findViewById(R.id.txtview_billgrid_no_sim);
                String operatorCode = AYPLUS.getInstance()
                        .getBillingInstance().getOperatorCode(activity);
                AYPLUSLog.logDebug(logTag,
                        "sms fragment no more records::" + operatorCode);
                if (operatorCode.equalsIgnoreCase("")) {
                    txtview.setText(R.string.pay_no_sim);
                } else {
                    txtview.setText(R.string.pay_no_ayd_selling_records);
                }

                noSimLayout.setVisibility(View.VISIBLE);
            }

            return v;
        }

        /**
         * Same reflective reset as CouponFragment; a missing field or denied access is rethrown as
         * an unchecked exception, so the detach fails instead of continuing.
         */
        @Override
        public void onDetach() {
            super.onDetach();
            try {
                java.lang.reflect.Field childFragmentManager = Fragment.class
                        .getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

    }

    public static class CreditCardFragment extends Fragment {

        String[] cardData;
        BillGridAdapter cardAdapter;
        int pageCount = 0;

        public CreditCardFragment() {

            String[] rechargeParts = AYPLUSBilling.rechargeParams.getReply()
                    .split(":", -1);
            int count = Integer.parseInt(rechargeParts[2]);

            String[] pData = rechargeParts[3].split("\\|", -1);
            for (int index = 0; index < count; index++) {
                AYPLUSLog.logDebug(logTag,
                        "creditCardFragement Constructor::" + count + ","
                                + pData[index]);
                if ((pData[index * 2]).equalsIgnoreCase("I")) {
                    cardData = rechargeParts[(index * 2) + 5].split("\\\\", -1);
                }
            }
        }

        private CreditCardFragment(String[] cardData, String pageCount) {

            this.cardData = cardData;
            this.pageCount = Integer.parseInt(pageCount);
        }

        static CreditCardFragment newInstance(String text, String[] cData,
                String pageCount) {

            CreditCardFragment fragmentInstance = new CreditCardFragment(cData,
                    pageCount);

            AYPLUSLog.logDebug(logTag, "ccFragement new instance");

            Bundle bundle = new Bundle();
            bundle.putString("msg", text);
            bundle.putStringArray("creditdata", cData);
            bundle.putString("ccagent", pageCount);
            fragmentInstance.setArguments(bundle);

            return fragmentInstance;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.bill_payment_fragment,
                    container, false);

            GridView gridview = (GridView) v
                    .findViewById(R.id.bill_payment_gridview);
            cardAdapter = new BillGridAdapter(v.getContext(), cardData);

            gridview.setAdapter(cardAdapter);
            gridview.setOnItemClickListener(new IabItemClickListener(this));

            if (cardAdapter.getCount() == 0) {
                RelativeLayout noSimLayout = (RelativeLayout) v
                        .findViewById(R.id.bill_payment_nosim_layout);
                TextView txtview = (TextView) v
                        .findViewById(R.id.txtview_billgrid_no_sim);
                txtview.setText(R.string.pay_no_ayd_selling_records);
                noSimLayout.setVisibility(View.VISIBLE);
            }

            return v;
        }

        /**
         * Clears the child fragment manager reference the same way as the other two pages.
         */
        @Override
        public void onDetach() {
            super.onDetach();
            try {
                java.lang.reflect.Field childFragmentManager = Fragment.class
                        .getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

}
