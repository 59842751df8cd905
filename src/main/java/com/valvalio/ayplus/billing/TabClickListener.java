/*
 * Turns a tap on a tab view into a page change: views without a TabTag are ignored, and tapping
 * the tab of the page already shown does nothing.
 */
package com.valvalio.ayplus.billing;

import android.view.View;

final class TabClickListener implements View.OnClickListener
{
    final BillTabUtil tabUtil;

    TabClickListener(BillTabUtil util)
    {
        tabUtil = util;
    }

    @Override
    public final void onClick(View v)
    {
        if (v.getTag() instanceof BillTabUtil.TabTag)
        {
            BillTabUtil.TabTag tab = (BillTabUtil.TabTag) v.getTag();
            if (tabUtil.pager.getCurrentItem() != tab.index)
            {
                tabUtil.selectTab(tab.index);
            }
        }
    }
}
