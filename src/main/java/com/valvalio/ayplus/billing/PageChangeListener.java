/*
 * Forwards ViewPager page selection to BillTabUtil so the tab row follows swipes; scroll callbacks
 * are ignored.
 */
package com.valvalio.ayplus.billing;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener
{
    final BillTabUtil tabUtil;

    PageChangeListener(BillTabUtil util)
    {
        tabUtil = util;
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public final void onPageScrolled(int position, float positionoffset, int positionOffsetPixels)
    {
    }

    @Override
    public final void onPageSelected(int position)
    {
        tabUtil.selectTab(position);
        // Selecting the page at position 2 also calls the adapter's static refreshTotalAyd.
        if (2 == position)
        {
            AyplusBillGrid.PagerAdapter.refreshTotalAyd();
        }
    }
}
