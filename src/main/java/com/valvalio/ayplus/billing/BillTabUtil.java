/*
 * Keeps a row of tab views in step with a ViewPager of billing pages. addTab inflates each tab,
 * gives it a TabTag holding its add order, and appends it to both the container and tabViews. A
 * tap reaches selectTab through TabClickListener and a swipe reaches it through
 * PageChangeListener; selectTab then moves the pager and restyles every tab. updateVisibility
 * hides the whole row while the adapter has no pages, and setTabWidth resizes tabs that were
 * already added.
 */
package com.valvalio.ayplus.billing;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;

import java.util.ArrayList;

class BillTabUtil {

    private static final String logTag = BillTabUtil.class.getName();

    ViewPager pager=null;
    AyplusBillGrid.PagerAdapter  pagerAdapter=null;

    private LinearLayout tabContainer=null;
    private Context context = null;

    /**
     * Raw list of the inflated tab views in add order; entries are cast back to View on each read,
     * and selectTab compares each list index i with the requested page position.
     */
    private ArrayList tabViews = new ArrayList();
    /**
     * Pixel width given to each tab, starting as the screen width passed to the constructor;
     * addTab applies it to new tabs and setTabWidth to existing ones.
     */
    private int tabWidth = 0;
    /**
     * Counter for TabTag indexes; it only grows, so tabs get 0, 1, 2 in the order they are added.
     */
    private int nextTagIndex = 0;
    final class TabTag{
        public int index = 0;

        public TabTag(int tabIndex){
            index = tabIndex;
        }
    }
    
    private View.OnClickListener tabClickListener = new TabClickListener(this);

    BillTabUtil(Context context, ViewPager pager, AyplusBillGrid.PagerAdapter adapter, LinearLayout tabContainer, int screenWidth) {
        this.context = context;
        this.pager = pager;
        this.pagerAdapter = adapter;
        this.tabContainer = tabContainer;

        // pageChangeListener is declared further down, but field initializers run before this
        // constructor body, so it is already set here.
        this.pager.setOnPageChangeListener(pageChangeListener);
        tabWidth = screenWidth;
        tabViews.clear();
        AYPLUSLog.logDebug(logTag, "BillTabUtil Constructor");
    }

    /**
     * update tab visibility according to current data.
     */
    final void updateVisibility() {

        int cnt = pagerAdapter.getCount();
        // A count of zero or less hides the container rather than showing an empty row.
        if (cnt <= 0) {
            tabContainer.setVisibility(View.GONE);
            return;
        }

        tabContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Styles the tabs there are; a page without a tab (the coupon page) leaves none selected.
     */
    public final void selectTab(int position) {
        AYPLUSLog.logDebug("BillTabUtil", "setSelectIndexx::"+ position);
        pager.setCurrentItem(position);
        int tabCount = tabViews.size();
        // Example with three tabs and position 1: tab 1 gets black text and full alpha, tabs 0 and
        // 2 get bill_tab_name_color text and alpha 102 of 255, and tab 2 loses its gray line. A
        // position past the last tab leaves every tab in the dimmed style.
        for (int i = 0; i < tabCount; i++) {
            ((View) tabViews.get(i)).setSelected(false);
            View tab= (View) tabViews.get(i);

            TextView tabNameTextView = (TextView) tab.findViewById(R.id.tab_name);
            ImageView tabImageView = (ImageView) tab.findViewById(R.id.tab_icon);
            View  grayLine = tab.findViewById(R.id.tab_grayline);
            // The divider of the last tab is hidden on every call; nothing in this class makes it
            // visible again.
            if(i==(tabCount-1))
            {
                grayLine.setVisibility(View.GONE);
            }
            if (i != position)
            {
                tabNameTextView.setTextColor(context.getResources().getColor(R.color.bill_tab_name_color));
                tabImageView.setAlpha(102);
            }
            else
            {
                tabNameTextView.setTextColor(Color.BLACK);
                tabImageView.setAlpha(255);
            }
        }
        // Set current selected tab.
        if (position < tabCount) ((View) tabViews.get(position)).setSelected(true);

    }

    /**
     * Inflates a tab view and appends it to the tab container.
     */
    final void addTab(String tabName, int imageId)
    {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with a null root drops the layout parameters of the layout's root element,
            // so the size is set explicitly below.
            View v = inflater.inflate(R.layout.tab_item, null);
            TextView tabNameTextView = (TextView) v.findViewById(R.id.tab_name);
            tabNameTextView.setText(tabName);
            ImageView tabImageView = (ImageView) v.findViewById(R.id.tab_icon);
            if(imageId != -1) {
                tabImageView.setImageResource(imageId);
            }

            v.setLayoutParams(new RelativeLayout.LayoutParams(tabWidth, (int)context.getResources().getDimension(R.dimen.bill_tab_height)));
            v.setOnClickListener(tabClickListener);
            // TabClickListener reads this index to pick the page, so it must follow the order in
            // which tabs are added.
            v.setTag(new TabTag(nextTagIndex++));
            tabContainer.addView(v);
            tabViews.add(v);
        } catch (Exception e) {
            // Any exception while building or adding the tab is logged and swallowed, so the
            // caller never sees it.
            AYPLUSLog.logError(logTag, "Exception:e"+e);
        }
    }

    public final void setTabWidth(int width)
    {
        this.tabWidth = width;
        for(int i = 0; i < tabViews.size(); i++)
            ((View)tabViews.get(i)).setLayoutParams(new LinearLayout.LayoutParams(this.tabWidth, (int)context.getResources().getDimension(R.dimen.bill_tab_height)));
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);
}
