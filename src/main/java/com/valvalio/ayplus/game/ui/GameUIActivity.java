/*
 * Hosts the leaderboard and achievement screens in a ViewPager whose pages are managed by
 * TabManager. onCreate reads intent extras (action, time and social scope, leaderboard id), binds
 * two title bars, sets the starting level from action, then calls setupState. setupState either
 * rebuilds tabs from fragments stored by onSaveInstanceState, or builds them fresh for the level:
 * 0 a single leaderboard list, 1 three score tabs (personal, friends, world) for one leaderboard,
 * 2 a single achievement page. The level field decides which title bar shows and what handleBack
 * does; GameUiLeaderboardListener and BackKeyClickListener are each given this activity.
 */
package com.valvalio.ayplus.game.ui;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.game.leaderboard.Leaderboard;
import com.valvalio.ayplus.game.leaderboard.Score;

import java.io.Serializable;

public class GameUIActivity extends FragmentActivity {
    private static final String tag = GameUIActivity.class.getName();
    
    private ViewPager          tabViewPager   = null;
    private FragmentTabAdapter pagerAdapter   = null;
    private LinearLayout       tabLayout      = null;
    private TabManager         tabController  = null;
    
    private RelativeLayout titleBar  = null;
    private ImageView      backKey   = null;
    private TextView       titleText = null;
    private ImageView      titleIcon = null;

    private RelativeLayout scoreTitleBar  = null;
    private ImageView      scoreBackKey   = null;
    private TextView       scoreNameText = null;
    private ImageView      scoreIcon     = null;
    
    private Leaderboard leaderboard = null;
    private String      leaderboardName    = null;
    private String      leaderboardIconUrl = null;
    /**
     * Taken from the leaderboard; 0 selects one default icon id for the score title bar and any
     * other value the other.
     */
    private int         formatType       = 0;
    /**
     * Set only from saved state here; handleBack closes the activity from level 1 when it is below
     * 2, otherwise it returns to the list.
     */
    int     leaderboardCount = 0;
    // LEVEL表示詳細ページの階層
    // 0 : top level
    // 1 : score
    // 2 : achievement
    private int level       = 0;
    
    private BitmapLoader imageLoader = null;

    // ACTION : 0 = leaderboard, 1 = achievement
    private int action = 0;

    // LEVEL==0で使用するleaderboardId (null: すべてのlbを表示する, それ以外: 単一lbを表示する)
    private String leaderboardId   = null;
    private Score.TIME_SCOPE timeScope = Score.TIME_SCOPE.LIFE;
    /**
     * Passed to selectTab after the three score tabs are added in the order personal, friends,
     * world.
     */
    private int socialScope = 0;
    
    private boolean isAroundMe = false;
    
    /**
     * One instance is handed to every LeaderboardListFragment this activity creates or restores.
     */
    private LeaderboardListFragment.OnLeaderBoardObjListener listener = new GameUiLeaderboardListener(this);

    /**
     * Levels 0 and 2 close the activity. At level 1 a leaderboardCount of 0 or 1 closes it; 2 or
     * more resets to level 0 and rebuilds the list with a null bundle so the fresh path of
     * setupState runs.
     */
    final void handleBack() {
        if (level == 0) {
            finish();
        }
        else if (level == 1) {
            if (leaderboardCount < 2) finish();
            else {
                setLevel(0);
                setupState(null, null, true);
            }
        }
        else if (level == 2) {
            finish();
        }
    }
    
    /**
     * Only 1 is kept; any other value, 2 included, becomes 0.
     */
    final void setLevel(final int value) {
        switch (value) {
            case 1:  this.level = value; break;
            default: this.level = 0;     break;
        }
    }
    
    final void setupState(final Bundle state, final Leaderboard l, final boolean isAroundMe) {
        // The restore path runs only for a bundle written by onSaveInstanceState, which always
        // sets this flag; a first launch has a null bundle and takes the fresh path.
        if (state != null && state.getBoolean("STATE_HAVE_FRAGMENT", false)) {
            AYPLUSLog.logDebug(tag, "onCreate have savedInstanceState");
            
            // 1.getfragment
            final int count    = state.getInt("STATE_FRAGMENT_COUNT");
            this.level         = state.getInt("STATE_LEVEL");
            leaderboardCount   = state.getInt("STATE_LEADERBOARD_COUNT");
            pagerAdapter.setNeedsRefresh(true);
            
            // Fragments are looked up under score_fragment0 up to count-1; a missing one is
            // skipped, so fewer tabs than count can come back.
            for(int i=0; i<count; i++) {
                final Fragment fg = getSupportFragmentManager().getFragment(state, "score_fragment" + i);
                if (fg != null) {
                    // Only a LeaderboardFragment supplies a title and icon; any other fragment
                    // gets an empty title and -1.
                    String title = "";
                    int resId = -1;
                    if (fg instanceof LeaderboardFragment) {
                        title = ((LeaderboardFragment)fg).getTitle();
                        resId = ((LeaderboardFragment)fg).getResId();
                    }
                    
                    // The fragment retains its instance across recreation, so its listener and
                    // layouts were those of the previous activity. They are reattached to this one.
                    if (fg instanceof LeaderboardListFragment) {
                        ((LeaderboardListFragment)fg).setListener(listener);
                        ((LeaderboardListFragment)fg).setLayouts(titleBar, scoreTitleBar);
                    }
                    AYPLUSLog.logDebug(tag, "fg.getTitle() : " + title);
                    tabController.addTab(title, resId, fg);
                }
            }
            
            // 2.LEADERBOARD_OBJ
            if(this.level != 0) {
                leaderboard = (Leaderboard)state.getSerializable("STATE_LEADERBOARD");
                if (leaderboard != null) {
                    leaderboardName    = leaderboard.getName();
                    leaderboardIconUrl = leaderboard.getIconUrl();
                    formatType         = leaderboard.getFormatType();
                }
                
                // If the saved leaderboard is null, the name, icon URL and formatType keep their
                // current values.
                scoreNameText.setText(leaderboardName);
                final int defaultId = (formatType == 0) ? 68 : 69;
                imageLoader.getBitmap(scoreIcon, leaderboardIconUrl, defaultId, false);
            }
            
            tabController.refresh();
        }
        else {
            pagerAdapter.setNeedsRefresh(false);
            
            // The fresh path branches on level, which onCreate sets from action and setLevel
            // changes later.
            switch(level) {
                case 1: {
                    leaderboard = l;
                    if (leaderboard != null) {
                        leaderboardName    = l.getName();
                        leaderboardIconUrl = l.getIconUrl();
                        formatType         = l.getFormatType();
                    }
                    
                    // Screen height in pixels, from getSize on API 13 and later, from the older
                    // getHeight below that.
                    final Display display = getWindowManager().getDefaultDisplay();
                    Point size = null;
                    int   height   = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                        size = new Point();
                        display.getSize(size);
                        height = size.y;
                        size   = null;
                    }
                    else {
                        height = display.getHeight();
                    }
                    
                    final float titleHeight = getResources().getDimension(R.dimen.aygame_title_height);
                    final float tabHeight   = getResources().getDimension(R.dimen.aygame_tab_height);
                    final float itemHeight  = getResources().getDimension(R.dimen.aygame_score_item_height);
                    // Number of score rows that fit below the title and tab bars, truncated; e.g.
                    // height 1280 with 96, 80 and 110 px gives (1280-96-80)/110 = 10.03, so 10.
                    final int itemCount = (int)((height - titleHeight - tabHeight)/itemHeight);
                    
                    scoreNameText.setText(leaderboardName);
                    final int defaultId = (formatType == 0) ? 68 : 69;
                    imageLoader.getBitmap(scoreIcon, leaderboardIconUrl, defaultId, false);
                    
                    tabController.clearTabs();
                    tabController.addLeaderboardTab(this.isAroundMe, getString(R.string.aygame_personal_lb), 
                            R.drawable.rank_detail_tagicon_presonal, leaderboard, timeScope,
                            Score.SOCIAL_SCOPE.SELF, itemCount);
                    tabController.addLeaderboardTab(this.isAroundMe, getString(R.string.aygame_friend_lb),
                            R.drawable.rank_detail_tagicon_group, leaderboard, timeScope,
                            Score.SOCIAL_SCOPE.FRIENDS, itemCount);
                    tabController.addLeaderboardTab(this.isAroundMe, getString(R.string.aygame_world_lb),
                            R.drawable.rank_detail_tagicon_global, leaderboard, timeScope,
                            Score.SOCIAL_SCOPE.WHOLE, itemCount);
                    tabController.refresh();
                    
                    tabController.selectTab(socialScope);
                    break;
                }
                case 0: {
                    // As in the restore path, the list fragment gets the shared listener and both
                    // title bars.
                    final LeaderboardListFragment fg = LeaderboardListFragment.newInstance(isAroundMe, leaderboardId);
                    fg.setListener(listener);
                    fg.setLayouts(titleBar, scoreTitleBar);
                    tabController.clearTabs();
                    tabController.addTab("", -1, fg);
                    tabController.refresh();
                    break;
                }
                case 2: {
                    final AchievementFragment fg = AchievementFragment.newInstance();
                    tabController.clearTabs();
                    tabController.addTab("", -1, fg);
                    tabController.refresh();
                    break;
                }
                default: break;
            }
        }
        
        // Title bar visibility follows level; level 2 shows titleBar and leaves scoreTitleBar as
        // it already is.
        if (level == 0) {
            titleBar.setVisibility(View.VISIBLE);
            scoreTitleBar.setVisibility(View.GONE);
        }
        else if (level == 1) {
            titleBar.setVisibility(View.GONE);
            scoreTitleBar.setVisibility(View.VISIBLE);
        }
        else if (level == 2) {
            titleBar.setVisibility(View.VISIBLE);
        }
        
    }
    
    /**
     * Returns a third of the screen width, e.g. 1080 px gives 360, so three tabs fill the width.
     */
    private int getColumnWidth() {
        //スクリーンサイズに応じて、タブの幅を指定
        final Display display = getWindowManager().getDefaultDisplay();
        Point size    = null;
        int   columnW = 0;
        
        //スクリーンサイズの横幅
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            size = new Point();
            display.getSize(size);
            columnW = size.x;
            size    = null;
        }
        else {
            columnW = display.getWidth();
        }  
        
        columnW = columnW/3;
        return columnW;
    }

    @Override  
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Back is consumed on both press and release but acted on only at ACTION_UP, so one press
        // calls handleBack once; other keys take the default dispatch.
        boolean flag = true;
        
        final int keyAction = event.getAction();  
        final int keyCode   = event.getKeyCode();
        
        switch (keyCode) {  
            case KeyEvent.KEYCODE_BACK: {
                if (keyAction == KeyEvent.ACTION_UP) this.handleBack();
                break;
            }
            default: {
                flag = super.dispatchKeyEvent(event);
                break;
            }
        } 
        
        return flag;
    }

    /**
     * Recomputes the tab width from the current screen width, which can differ after the
     * configuration changes.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);
        tabController.setTabWidth(getColumnWidth());
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gameui_layout);
        
        // The extras bundle must be present or the next line throws; a missing timescope leaves
        // timeScope null, and missing ints read as 0, meaning action leaderboard and socialScope
        // 0.
        final Bundle b = getIntent().getExtras();
        isAroundMe = b.getBoolean("isAroundMe");
        timeScope = (Score.TIME_SCOPE)b.get("timescope");
        socialScope = b.getInt("socialscope");
        action = b.getInt("action");
        
        leaderboardId = b.getString("leaderboardId");
        AYPLUSLog.logInfo(tag, "mLeaderboardId=" + leaderboardId);
      
        tabLayout     = (LinearLayout)       findViewById(R.id.lb_tab_widget_layout);
        tabViewPager  = (ViewPager)          findViewById(R.id.lb_tab_viewpager);
        pagerAdapter  = new FragmentTabAdapter(getSupportFragmentManager());
        tabViewPager.setAdapter(pagerAdapter);
        
        titleBar  = (RelativeLayout)findViewById(R.id.aygame_title);
        backKey   = (ImageView)     findViewById(R.id.aygame_back_key);
        titleText = (TextView)      findViewById(R.id.aygame_name);
        titleIcon = (ImageView)     findViewById(R.id.aygame_icon);
        backKey.setOnClickListener(new BackKeyClickListener(this));
        
        scoreTitleBar  = (RelativeLayout)findViewById(R.id.lbscore_title);
        scoreIcon      = (ImageView)     findViewById(R.id.lbscoreui_icon);
        scoreNameText  = (TextView)      findViewById(R.id.lbui_name);
        scoreBackKey   = (ImageView)     findViewById(R.id.lb_score_back);
        scoreBackKey.setOnClickListener(new BackKeyClickListener(this));
        
        // action 0 starts at level 0 and action 1 at level 2; any other value keeps level 0 and
        // sets no title text or icon.
        if(action == 0) {
            level = 0;
            titleText.setText(getString(R.string.aygame_leaderboard));
            titleIcon.setImageResource(R.drawable.title_rank);
        }
        else 
        if(action == 1) {
            level = 2;
            titleText.setText(getString(R.string.aygame_achievement));
            titleIcon.setImageResource(R.drawable.title_medal);
        }
        
        // Keeps up to four pages alive on each side of the current one, so all three score tabs
        // stay alive while swiping.
        tabViewPager.setOffscreenPageLimit(4);
        tabController = new TabManager(this, tabViewPager, pagerAdapter, tabLayout, getColumnWidth());
        
        imageLoader   = new BitmapLoader(getApplication(), 1);
        
        // setupState uses pagerAdapter, tabController, the title views and imageLoader, so it runs
        // only after all are created; selectTab(0) then shows the first page.
        setupState(savedInstanceState, null, false);
        tabController.selectTab(0);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so these values overwrite what setupState read from the same keys;
        // the fragments themselves are restored only in setupState.
        level       = savedInstanceState.getInt("STATE_LEVEL");
        leaderboardCount = savedInstanceState.getInt("STATE_LEADERBOARD_COUNT");
        leaderboard     = (Leaderboard)savedInstanceState.get("STATE_LEADERBOARD");
    }
    
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager manager = getSupportFragmentManager();
        // TabManager writes the fragments into the bundle; setupState reads them back under the
        // score_fragment keys.
        tabController.saveFragments(outState, manager);
        manager = null;
        
        outState.putBoolean("STATE_HAVE_FRAGMENT", true);
        outState.putInt("STATE_LEVEL", level);
        // Tells setupState how many score_fragment entries to look for.
        outState.putInt("STATE_FRAGMENT_COUNT"   , pagerAdapter.getCount());
        outState.putInt("STATE_LEADERBOARD_COUNT", leaderboardCount);
        // A null leaderboard is stored as null and comes back as null, leaving the name and icon
        // fields unchanged on restore.
        outState.putSerializable("STATE_LEADERBOARD", (Serializable) leaderboard);
    }
}
