/*
 * Forwards a page selected by swiping in the ViewPager to TabManager.selectTab, so the tab row
 * highlights the new page; scroll events are ignored.
 */
package com.valvalio.ayplus.game.ui;

import android.support.v4.view.ViewPager;

final class PageChangeListener
  implements ViewPager.OnPageChangeListener
{
  final TabManager owner;
  
  PageChangeListener(TabManager owner)
  {
    this.owner = owner;
  }
  
  public final void onPageScrollStateChanged(int state) {}
  
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
  
  public final void onPageSelected(int position)
  {
    // selectTab also sets the pager's current item, here to the page just selected.
    this.owner.selectTab(position);
  }
}
