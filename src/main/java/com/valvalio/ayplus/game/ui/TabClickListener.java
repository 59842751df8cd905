/*
 * Turns a click on a tab view into a page change through TabManager.selectTab, using the TabTag
 * that addTab stores on each view.
 */
package com.valvalio.ayplus.game.ui;

import android.view.View;

final class TabClickListener
  implements View.OnClickListener
{
  final TabManager owner;
  
  TabClickListener(TabManager owner)
  {
    this.owner = owner;
  }
  
  public final void onClick(View view)
  {
    // Views without a TabTag are ignored.
    if ((view.getTag() instanceof TabManager.TabTag))
    {
      TabManager.TabTag tag = (TabManager.TabTag)view.getTag();
      // Clicking the tab already shown does nothing.
      if (this.owner.viewPager.getCurrentItem() != tag.position) {
        this.owner.selectTab(tag.position);
      }
    }
  }
}
