/*
 * Builds and drives a row of tabs above a ViewPager whose pages come from a FragmentTabAdapter.
 * addTab inflates a tab view, tags it with its page index and adds the matching fragment to the
 * adapter, so tabViews and the adapter's list grow in step. refresh then shows or hides the row
 * and tells the adapter its data changed. Clicks on tabs and page swipes both end in selectTab,
 * which moves the pager and restyles every tab.
 */
package com.valvalio.ayplus.game.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.ayplus.R;
import com.valvalio.ayplus.game.leaderboard.Leaderboard;
import com.valvalio.ayplus.game.leaderboard.Score;

import java.util.ArrayList;

final class TabManager
{
  private static final String logTag = TabManager.class.getName();
  
  ViewPager viewPager = null;
  private FragmentTabAdapter adapter = null;
  private LinearLayout tabContainer = null;
  private Context context = null;
  /**
   * Inflated tab views; index i belongs to the adapter's page i.
   */
  private ArrayList tabViews = new ArrayList();
  /**
   * Width in pixels for every tab; used by addTab and reapplied by setTabWidth.
   */
  private int tabWidth = 0;
  private View.OnClickListener tabClickListener = new TabClickListener(this);
  private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);
  
  TabManager(Context context, ViewPager viewPager, FragmentTabAdapter adapter, LinearLayout tabContainer, int tabWidth)
  {
    this.context = context;
    this.viewPager = viewPager;
    this.adapter = adapter;
    this.tabContainer = tabContainer;
    // Registering here makes each page selected by swiping update the tab styles.
    this.viewPager.setOnPageChangeListener(this.pageChangeListener);
    this.tabWidth = tabWidth;
    this.tabViews.clear();
  }
  
  final void refresh()
  {
    // A single page, or none, needs no tab row.
    if (this.adapter.getCount() < 2) {
      this.tabContainer.setVisibility(View.GONE);
    } else {
      this.tabContainer.setVisibility(View.VISIBLE);
    }
    // Makes the pager ask getItemPosition about its pages and reload them as the adapter answers.
    this.adapter.notifyDataSetChanged();
  }
  
  /**
   * Loops over adapter.getCount(), so tabViews must hold at least that many views; a position
   * outside the list throws at the final get.
   */
  public final void selectTab(int position)
  {
    this.viewPager.setCurrentItem(position);
    int count = this.adapter.getCount();
    for (int index = 0; index < count; index++)
    {
      ((View)this.tabViews.get(index)).setSelected(false);
      View tabView = (View)this.tabViews.get(index);
      TextView nameView = (TextView)tabView.findViewById(R.id.tab_name);
      ImageView iconView = (ImageView)tabView.findViewById(R.id.tab_icon);
      View grayLine = tabView.findViewById(R.id.tab_grayline);
      // the last tab has no separator line
      if (index == count - 1) {
        grayLine.setVisibility(View.GONE);
      }
      if (index != position)
      {
        nameView.setTextColor(this.context.getResources().getColor(R.color.aygame_tab_name_color));
        // Unselected icons are drawn at 102 of 255 (40%), the selected one at full alpha.
        iconView.setAlpha(102);
      }
      else
      {
        nameView.setTextColor(Color.BLACK);
        iconView.setAlpha(255);
      }
    }
    ((View)this.tabViews.get(position)).setSelected(true);
  }
  
  /**
   * refresh must follow so the pager picks up the new page.
   */
  final void addTab(String name, int iconRes, Fragment fragment)
  {
    View tabView = LayoutInflater.from(this.context).inflate(R.layout.tab_item, null);
    TextView nameView = (TextView)tabView.findViewById(R.id.tab_name);
    nameView.setText(name);
    ImageView iconView = (ImageView)tabView.findViewById(R.id.tab_icon);
    // An iconRes of -1 keeps whatever icon the tab_item layout declares.
    if (iconRes != -1) {
      iconView.setImageResource(iconRes);
    }
    // Height comes from the aygame_tab_height dimension resource, truncated to whole pixels.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.tabWidth, (int)this.context.getResources().getDimension(R.dimen.aygame_tab_height));
    tabView.setLayoutParams(layoutParams);
    tabView.setOnClickListener(this.tabClickListener);
    // The tag is the adapter's count before this tab's fragment is added, so it equals the new
    // page's index: with two tabs present, the third gets position 2.
    tabView.setTag(new TabTag(this.adapter.getCount()));
    this.tabContainer.addView(tabView);
    this.tabViews.add(tabView);
    // Adding the fragment last keeps the count read above from including it.
    this.adapter.addFragment(fragment);
  }
  
  /**
   * Adds a tab whose page is a LeaderboardFragment built with the same name and icon.
   */
  final void addLeaderboardTab(boolean isAroundMe, String name, int iconRes, Leaderboard leaderboard, Score.TIME_SCOPE timeScope, Score.SOCIAL_SCOPE socialScope, int pageSize)
  {
    addTab(name, iconRes, LeaderboardFragment.newInstance(isAroundMe, name, iconRes, leaderboard, timeScope, socialScope, pageSize));
  }
  
  /**
   * Stores each page's fragment in outState under "score_fragment" followed by its index, e.g.
   * "score_fragment0" for the first page. Any exception stops the loop silently, and the method
   * returns true in every case.
   */
  final boolean saveFragments(Bundle outState, FragmentManager fragmentManager)
  {
    try
    {
      for (int i = 0; i < this.adapter.getCount(); i++) {
        fragmentManager.putFragment(outState, "score_fragment" + i, this.adapter.getItem(i));
      }
    }
    catch (Exception ignored) {}
    return true;
  }
  
  /**
   * Empties the adapter, the row and tabViews together so their indices stay aligned; refresh is
   * needed for the pager to drop its pages.
   */
  final void clearTabs()
  {
    this.adapter.clearFragments();
    this.tabContainer.removeAllViews();
    this.tabViews.clear();
  }
  
  /**
   * Stores the width for later addTab calls and applies it, with the resource height, to every
   * existing tab view.
   */
  public final void setTabWidth(int tabWidth)
  {
    this.tabWidth = tabWidth;
    int count = this.adapter.getCount();
    for (int index = 0; index < count; index++)
    {
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.tabWidth, (int)this.context.getResources().getDimension(R.dimen.aygame_tab_height));
      ((View)this.tabViews.get(index)).setLayoutParams(layoutParams);
    }
  }
  
  /**
   * Attached to each tab view as its tag; position is the page index that TabClickListener passes
   * to selectTab.
   */
  final class TabTag
  {
    public int position = 0;
    
    public TabTag(int position)
    {
      this.position = position;
    }
  }
}
