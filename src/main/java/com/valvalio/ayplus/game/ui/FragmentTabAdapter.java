/*
 * Supplies the view pager's pages from a list of fragments kept in the order they were added, so
 * list index equals page index. TabManager fills the list through addFragment and clearFragments,
 * and getItemPosition reads a one-shot refresh flag whenever the pager re-checks its pages after
 * notifyDataSetChanged.
 */
package com.valvalio.ayplus.game.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

final class FragmentTabAdapter extends FragmentStatePagerAdapter
{
  private static final String logTag = FragmentTabAdapter.class.getName();
  
  private ArrayList fragments = new ArrayList();
  private boolean needsRefresh = false;
  
  FragmentTabAdapter(FragmentManager fragmentManager)
  {
    super(fragmentManager);
    this.fragments.clear();
  }
  
  final void clearFragments()
  {
    this.fragments.clear();
  }
  
  final void addFragment(Fragment fragment)
  {
    this.fragments.add(fragment);
  }
  
  public final void setNeedsRefresh(boolean needsRefresh)
  {
    this.needsRefresh = needsRefresh;
  }
  
  public final int getCount()
  {
    return this.fragments.size();
  }
  
  /**
   * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
   */
  public final Fragment getItem(int position)
  {
    return (Fragment)this.fragments.get(position);
  }
  
  public final int getItemPosition(Object object)
  {
    int result;
    // POSITION_NONE makes the pager recreate every page
    if (!this.needsRefresh)
    {
      result = POSITION_NONE;
    }
    else
    {
      // The flag covers one call only: it is cleared here, so every later call returns
      // POSITION_NONE until setNeedsRefresh(true) is called again.
      this.needsRefresh = false;
      result = super.getItemPosition(object);
    }
    return result;
  }
}
