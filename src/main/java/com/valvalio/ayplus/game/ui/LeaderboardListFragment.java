/*
 * Retained Android list fragment that shows leaderboards for one key, either all of them or a
 * single id. onCreate reads the arguments and takes the game and the locale, onActivityCreated
 * wires the list, adapter and retry view, and onResume calls loadData while the adapter is empty.
 * loadData either shows the cached DB list and asks the server whether it changed, or starts a
 * server load. The listener objects built with this fragment receive the replies, and picks go to
 * OnLeaderBoardObjListener.
 */
package com.valvalio.ayplus.game.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.game.AYPLUSGame;
import com.valvalio.ayplus.game.leaderboard.Leaderboard;
import com.valvalio.ayplus.game.leaderboard.LeaderboardCollection;
import com.valvalio.ayplus.game.leaderboard.OnLeaderboardLoadedListener;
import com.valvalio.ayplus.game.leaderboard.OnNotifyLeaderboardUpdateListener;

import java.util.Locale;

/**
 * Lists leaderboards. It shows the local DB copy when one exists for the current locale. Otherwise
 * it fetches from the server through the game instance.
 */
public final class LeaderboardListFragment extends Fragment {
    static final String tag   = LeaderboardListFragment.class.getName();
    
    /**
     * Taken in onCreate from the arguments newInstance gives this instance alone, so they also
     * come back when the fragment is restored.
     */
    private boolean isAroundMe = false;
    String leaderboardId = null;
    
    private AYPLUS     ayplus = null;
    AYPLUSGame game   = null;
    
    /**
     * Assigned in onActivityCreated, as are adapter and progressBar; null before it.
     */
    ListView        listView    = null;
    LeaderboardAdapter adapter     = null;
    ProgressBar     progressBar = null;
    
    View                 infoLayout    = null;
    
    private RelativeLayout       contentLayout = null;
    private RelativeLayout       retryLayout   = null;
    
    /**
     * Null until setListener is called.
     */
    OnLeaderBoardObjListener listener = null;
    
    /**
     * Created on first use by loadData when a context exists, then reused by later calls.
     */
    GameDataBase          gameDataBase  = null;
    // Data loaded flag : whether is loaded from the DB
    boolean               loadedFromDb  = false;
    /**
     * True once loadData has started a server load; showCollection passes it to the adapter.
     */
    boolean               loading       = false;
    /**
     * Locale string at onCreate time, such as "en_US", compared with the DB locale in loadData.
     */
    String                defaultLocale = null;
    /**
     * Holds the result of the last DB lookup in loadData, which may be null.
     */
    LeaderboardCollection collection    = null;
    /**
     * DB key: "AllLB" for the full list, otherwise the leaderboard id.
     */
    String                leaderboardKey = null;
    // Set by LeaderboardUpdateListener when the server holds newer leaderboards than the DB
    boolean               isUpdate      = false;
    Context               context       = null;
    
    /**
     * Built once per instance with this fragment; because the instance is retained, the same
     * objects survive activity recreation.
     */
    OnNotifyLeaderboardUpdateListener updateListener = new LeaderboardUpdateListener(this);
    
    OnLeaderboardLoadedListener loadedListener = new LeaderboardLoadListener(this);
    
    /**
     * Row clicks go to LeaderboardItemClickListener, built with this fragment.
     */
    AdapterView.OnItemClickListener itemClickListener = new LeaderboardItemClickListener(this);
    
    private View.OnClickListener retryClickListener = new LeaderboardRefreshClickListener(this);
    
    public LeaderboardListFragment() {
    }

    /**
     * The public no-argument constructor above must stay for the framework; this factory is the
     * way to pass the two values in.
     */
    public static LeaderboardListFragment newInstance(final boolean isAroundMe, final String leaderboardId) {
        final LeaderboardListFragment instance = new LeaderboardListFragment();
        final Bundle arguments = new Bundle(2);
        arguments.putBoolean("isAroundMe", isAroundMe);
        arguments.putString("leaderboardId", leaderboardId);
        instance.setArguments(arguments);
        return instance;
    }
    
    /**
     * The adapter receives the loading flag along with the data. The spinner is hidden once data
     * is shown.
     */
    final void showCollection(final LeaderboardCollection collection) {
        // Needs onActivityCreated to have run, because adapter, listView and progressBar are
        // assigned only there.
        adapter.setLeaderboards(collection, loading);
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
        showContent(true);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
    
    /**
     * Hides the spinner when a single leaderboard is opened directly instead of the list.
     */
    final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }
    
    /**
     * The layouts come only from setLayouts. Until that is called, both branches do nothing.
     */
    private void showContent(final boolean flag) {
        // Only contentLayout is tested; setLayouts sets both layouts together.
        if (flag) {
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.INVISIBLE);
            }
        }
        else {
            if (contentLayout != null) {
                contentLayout.setVisibility(View.INVISIBLE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Cached data is used only when a collection exists and the stored locale equals the current
     * default. For example, DB "en_US" on a "ja_JP" device goes to the server.
     */
    final void loadData() {
        String newDefaultLocale = null;
        // Without a context, newDefaultLocale stays null, so the server branch is always taken.
        if (context != null) {
            AYPLUSLog.logInfo(tag, "check collection in DB.");
            
            if (gameDataBase == null)
                gameDataBase = new GameDataBase(context);
            
            // One helper serves both reads below.
            final GameDataBase.DatabaseHelper dbh = gameDataBase.getHelper();
            AYPLUSLog.logInfo(tag, " LBId = " + leaderboardKey);
            // Overwritten on every check, so an earlier value is replaced by the current DB
            // contents or by null.
            collection  = GameDataBase.getCollection(dbh, leaderboardKey);
            // The locale of the newest saved row, whatever key it was saved under.
            newDefaultLocale = GameDataBase.getLocale(dbh);
            AYPLUSLog.logInfo(tag, " collection = " + collection);
            AYPLUSLog.logInfo(tag, " dblocale = " + newDefaultLocale);
            AYPLUSLog.logInfo(tag, " mDefaultLocale = " + defaultLocale);
        }

        // To make sure Leaderboard data is appropriated with game,
        // We must Check current locale and in db Locale
        if (collection == null || newDefaultLocale == null || !newDefaultLocale.equals(defaultLocale)) {
            // Exceptions from the game calls are printed and swallowed, leaving loading and
            // loadedFromDb as they were, so onResume tries again while the list is empty.
            try {
                AYPLUSLog.logInfo(tag, "First load from server or not in DB or change locale");
                // A null id fetches every leaderboard. Otherwise only that one is fetched.
                if (leaderboardId == null)
                    game.loadLeaderboards(loadedListener);
                else  // leaderboardId != null
                    game.loadLeaderboard(loadedListener, leaderboardId); 
                // These flags change only if the load call returned without throwing.
                loadedFromDb = false;
                // The next showCollection call passes this flag on to the adapter.
                loading = true;
                
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
        else {
            AYPLUSLog.logInfo(tag, "db load");
            // With a single leaderboardId the cached collection is not shown here. Only the update
            // request below follows.
            if( leaderboardId == null )
                showCollection(collection);
            
            // Set whether or not the list was shown, since both cases took their data from the DB.
            loadedFromDb = true;
            try {
                // This asks for an update after cached data is shown. A failure leaves the cached
                // list in place.
                game.notifyLeaderboardUpdate(updateListener);
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The parameter infoLayout becomes contentLayout; it is not the infoLayout field found in
     * onActivityCreated.
     */
    public final void setLayouts(final RelativeLayout infoLayout, final RelativeLayout retryLayout) {
        this.contentLayout = infoLayout;
        this.retryLayout   = retryLayout;
    }
    
    public final void setListener(final OnLeaderBoardObjListener listener) {
        this.listener = listener;
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        AYPLUSLog.logInfo(tag, "onActivityCreated");
        
        super.onActivityCreated(savedInstanceState);
        
        // getView is non-null here because onCreateView has already returned the inflated layout.
        progressBar = (ProgressBar)getView().findViewById(R.id.score_progressbar); 
        
        // context is set in onCreate and again in onCreateView, both earlier in the lifecycle, so
        // the adapter is normally created here, on the current activity.
        listView = (ListView)getView().findViewById(R.id.fg_list);
        if (context != null) {
            adapter = new LeaderboardAdapter(context);
            // The adapter is bound before any data; rows appear only after showCollection.
            listView.setAdapter(adapter);
        }
        
        listView.setOnItemClickListener(itemClickListener);
        
        infoLayout  = getView().findViewById(R.id.fg_info_layout);
        final View retry = getView().findViewById(R.id.fg_retry);
        // Tapping retry runs retryClickListener, built once with this fragment.
        retry.setOnClickListener(retryClickListener);
        
        // The around-me view starts without the spinner.
        if(!isAroundMe) {
            // The spinner stays until showCollection or hideProgress hides it.
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AYPLUSLog.logInfo(tag, "onCreate, savedInstanceState =" + savedInstanceState);
        // Requires the arguments from newInstance; getArguments returns null otherwise, and this
        // line throws outside the try below.
        isAroundMe    = getArguments().getBoolean("isAroundMe");
        leaderboardId = getArguments().getString("leaderboardId");
        
        try {
            // If the SDK or game instance cannot be obtained, the hosting activity is closed.
            ayplus          = AYPLUS.getInstance();
            game            = ayplus.getGameInstance();
            // Taken once; while the instance is retained, a locale change leaves this value as it
            // was, so loadData keeps comparing against the first locale.
            defaultLocale   = Locale.getDefault().toString();
            context         = this.getActivity();
            
            if (leaderboardId == null)
                leaderboardKey = "AllLB"; // null -> all
            else 
                leaderboardKey = leaderboardId;
        }
        catch(Exception e) {
            AYPLUSLog.logInfo(tag, "e =" + e.getMessage());
            // finish does not stop this method, so onCreate still returns normally and the retain
            // call below still runs.
            this.getActivity().finish();
        }
        
        // A retained fragment survives activity recreation without onCreate running again, so
        // game, collection and leaderboardKey are computed once.
        this.setRetainInstance(true);
    }
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        AYPLUSLog.logInfo(tag, "onCreateView");
        // The instance is retained, so the activity it now belongs to is taken again here.
        context = this.getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.game_fragment, container, false);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public final void onDestroy() {
        AYPLUSLog.logInfo(tag, "onDestroy");
        
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public final void onPause() {
        AYPLUSLog.logInfo(tag, "onPause");
        
        super.onPause();
    }

    @Override
    public final void onResume() {
        AYPLUSLog.logInfo(tag, "onResume");
        // adapter is assigned in onActivityCreated, which runs before onResume.
        super.onResume();
         
        // Data loads only while the list is empty, so resuming with rows already shown does not
        // refetch.
        if (adapter.getCount() <= 0)
            loadData();
    }
    
    /**
     * Called back when the user picks a leaderboard, with that leaderboard and the number of
     * leaderboards in the list.
     */
    public static interface OnLeaderBoardObjListener {
        void toLeaderBoardObj(final Leaderboard leaderboard, final int leaderboardCount);
    }
}
