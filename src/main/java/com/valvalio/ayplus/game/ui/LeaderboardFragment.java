/*
 * Shows one leaderboard in a list, fetching scores from the game instance and rendering them
 * through a ScoreAdapter. newInstance packs the leaderboard and scopes into the arguments,
 * onCreate reads them back and looks up the current user, onActivityCreated wires a new adapter to
 * the views, and onResume starts a request whenever that adapter is empty. Replies arrive at one
 * of three listener objects, which fill the adapter and switch between the progress bar, the list
 * and the info layout that holds the retry button. Paging runs from the adapter through
 * LoadMoreBridge into loadPage, which moves the offset field that ScoresListener later passes back
 * to the adapter.
 */
package com.valvalio.ayplus.game.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.game.AYPLUSGame;
import com.valvalio.ayplus.game.leaderboard.Leaderboard;
import com.valvalio.ayplus.game.leaderboard.OnScoresLoadedListener;
import com.valvalio.ayplus.game.leaderboard.Score;
import com.valvalio.ayplus.game.leaderboard.ScoreCollection;
import com.valvalio.ayplus.social.AYPLUSPerson;

import java.io.Serializable;

public final class LeaderboardFragment extends Fragment
{
    private static final String TAG = LeaderboardFragment.class.getName();
    private AYPLUS app = null;
    private AYPLUSGame game = null;
    /**
     * Offset for the request made from onResume; it is only assigned here, so that request always
     * starts at 0.
     */
    private int startOffset = 0;
    /**
     * Rows per request; onCreate replaces the default with the "count" argument, and loadPage
     * steps offset by this amount.
     */
    private int pageSize = 25;
    private ListView listView = null;
    private Score.TIME_SCOPE timeScope = null;
    private Score.SOCIAL_SCOPE socialScope = null;
    private ScoreAdapter adapter = null;
    private String title = null;
    private int resId = -1;
    /**
     * Package-private because LoadMoreBridge reads it to skip paging for around-me lists.
     */
    boolean aroundMe = false;
    /**
     * Package-private together with infoLayout because ReloadClickListener toggles both.
     */
    ProgressBar progressBar = null;
    /**
     * Start of the most recently requested page, e.g. 0, 25, 50 with pageSize 25; ScoresListener
     * hands it to setScores, which replaces the list at 0 and appends otherwise.
     */
    private int offset = 0;
    View infoLayout = null;
    /**
     * The format type of this fragment's own leaderboard, set in newInstance and again in onCreate,
     * so a restored fragment has it too.
     */
    private int formatType = 0;

    private ScoresListener scoresListener = new ScoresListener();
    private FriendsScoresListener friendsListener = new FriendsScoresListener();
    private WholeScoresListener wholeListener = new WholeScoresListener();
    /**
     * Overall rank from the SELF request, held until FriendsScoresListener puts it into the
     * summary row.
     */
    private long selfRank = 0;
    private Leaderboard leaderboard = null;
    private AYPLUSPerson currentUser = null;
    private String userName = null;
    private String userThumbnail = null;
    private ScoreAdapter.OnLoadMoreListener loadMoreListener = new LoadMoreBridge(this);
    private View.OnClickListener retryListener = new ReloadClickListener(this);

    public LeaderboardFragment() {}

    /**
     * Sets title, resId and formatType directly as well, so getTitle and getResId work before
     * onCreate runs. The leaderboard must implement Serializable or the cast throws
     * ClassCastException.
     */
    static final LeaderboardFragment newInstance(boolean aroundMe, String title, int resId, Leaderboard leaderboard, Score.TIME_SCOPE timeScope, Score.SOCIAL_SCOPE socialScope, int pageSize)
    {
        LeaderboardFragment leaderboardFragment = new LeaderboardFragment();

        leaderboardFragment.title = title;
        leaderboardFragment.resId = resId;
        leaderboardFragment.formatType = leaderboard.getFormatType();
        Bundle arguments = new Bundle(3);
        arguments.putBoolean("isAroundMe", aroundMe);
        arguments.putSerializable("timeScope", timeScope);
        arguments.putSerializable("socialScope", socialScope);
        arguments.putSerializable("leaderboardObj", (Serializable) leaderboard);
        arguments.putInt("count", pageSize);
        arguments.putString("title", title);
        arguments.putInt("resId", resId);
        leaderboardFragment.setArguments(arguments);

        return leaderboardFragment;
    }

    final String getTitle()
    {
        return title;
    }

    /**
     * True advances offset by one page before requesting; false repeats the current offset, which
     * is how a retry reloads a failed page. Failures are only printed.
     */
    final void loadPage(boolean loadMore) {
        if (loadMore) {
            offset += pageSize;
        }

        try {
            requestScores(offset);
        } catch (Exception e) {
           e.printStackTrace();
        }

    }

    /**
     * SELF first loads the user's overall score, and WholeScoresListener then chains the friends
     * request; around-me loads the page around the user; any other scope loads the page at start.
     */
    private void requestScores(int start) throws Exception {
        if (socialScope.equals(Score.SOCIAL_SCOPE.SELF)) {
            AYPLUSLog.logInfo(TAG, "SELF =");
            // get my own score first
            game.loadScores(wholeListener, leaderboard, timeScope, Score.SOCIAL_SCOPE.SELF, 0, 1);
        } else if (aroundMe) {
            // Around-me takes no start offset, which is why LoadMoreBridge never pages these
            // lists.
            game.loadAroundMeScores(scoresListener, leaderboard, timeScope, socialScope, pageSize);
        } else{
            game.loadScores(scoresListener, leaderboard, timeScope, socialScope, start, pageSize);
        }
    }

    public final int getResId() {
        return resId;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        AYPLUSLog.logInfo(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Needs the view inflated in onCreateView; getView() is null before that.
        progressBar = (ProgressBar)( this.getView().findViewById(R.id.score_progressbar) );

        listView = (ListView)( this.getView().findViewById(R.id.fg_list) );
        // A new adapter is built each time the view is created, so with the retained instance a
        // recreated view starts empty and onResume fetches again.
        adapter = new ScoreAdapter(this.getActivity(), pageSize);
        adapter.setLoadMoreListener(loadMoreListener);

        listView.setAdapter(adapter);

        if (socialScope.equals(Score.SOCIAL_SCOPE.SELF)) {
            // disable the showing of footer dividers in ListView
            listView.setFooterDividersEnabled(false);
        } else {
            listView.setFooterDividersEnabled(true);
        }
        infoLayout = this.getView().findViewById(R.id.fg_info_layout);
        this.getView().findViewById(R.id.fg_retry).setOnClickListener(retryListener);

        // The spinner stays up until the first reply arrives.
        if (adapter.getCount() <= 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AYPLUSLog.logInfo(TAG, "onCreate, savedInstanceState =" + savedInstanceState);
        // The leaderboard must be present in the arguments, since getFormatType is called on it
        // right away.
        leaderboard = (Leaderboard)( getArguments().get("leaderboardObj") );
        formatType = leaderboard.getFormatType();
        aroundMe = getArguments().getBoolean("isAroundMe");
        timeScope = (Score.TIME_SCOPE)( getArguments().get("timeScope") );
        socialScope = (Score.SOCIAL_SCOPE)( getArguments().get("socialScope") );
        pageSize = getArguments().getInt("count");
        title = getArguments().getString("title");
        resId = getArguments().getInt("resId");

        AYPLUSLog.logInfo(TAG, "count =" + pageSize);
        try {
            // If any lookup throws, e.g. there is no current user, the hosting activity is
            // finished and the fields after the failing call stay null.
            app = AYPLUS.getInstance();
            game = app.getGameInstance();
            currentUser = app.getSocialInstance().getCurrentUser();
            userName = currentUser.getName();
            userThumbnail = currentUser.getThumbnailUrl();
        } catch (Exception e) {
            AYPLUSLog.logInfo(TAG, "e =" + e.getMessage());
            this.getActivity().finish();
        }

        // Keeps this instance and its fields when the activity is recreated, so onCreate does not
        // run again then.
        this.setRetainInstance(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        AYPLUSLog.logInfo(TAG, "onCreateView");
        return inflater.inflate(R.layout.game_fragment, container, false);
    }

    @Override
    public final void onDestroy() {
        AYPLUSLog.logInfo(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        AYPLUSLog.logInfo(TAG, "onPause");
        super.onPause();
    }

    @Override
    public final void onResume() {
        AYPLUSLog.logInfo(TAG, "onResume");
        super.onResume();

        // Fetches only when nothing is shown yet, so returning to a filled list does not reload
        // it. Clearing hasMore and offset makes the reply replace rows from the top.
        if (adapter.getCount() <= 0) {
            adapter.resetHasMore();
            offset = 0;
            if (leaderboard != null) {
                try {
                    if (adapter.getCount() <= 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }

                    AYPLUSLog.logInfo(TAG, "mSocialScope =" + socialScope);
                    requestScores(startOffset);
                } catch (Exception e) {
                    AYPLUSLog.logInfo(TAG, "getDataFromServer, ERROR!");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Second step of the SELF chain: combines the one-row friends reply with selfRank into the
     * single summary row.
     */
    private final class FriendsScoresListener implements OnScoresLoadedListener
    {
        private boolean cancelled = false;

        @Override
        public final void onScoresLoaded(int resultCode, ScoreCollection scores) {
            if (cancelled) {
                return;
            }
            if (resultCode == AYPLUSGame.RSP_STATUS_OK) {
                adapter.addUserScore(formatType, userName, userThumbnail, selfRank, scores, timeScope);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                // With rows on screen, a failure moves the footer to its retry view, if the last
                // row is a footer. With no rows, the whole list is swapped for infoLayout.
                if (adapter.getCount() > 0) {
                    adapter.setLoading(true);
                } else {
                    listView.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                }
                AYPLUSLog.logInfo(TAG, "Load friends Error!");
            }
        }
    }

    private final class ScoresListener implements OnScoresLoadedListener
    {
        private boolean cancelled = false;

        @Override
        public final void onScoresLoaded(int resultCode, ScoreCollection scores) {
            if  (cancelled) {
                return;
            }
            if (resultCode == AYPLUSGame.RSP_STATUS_OK) {
                AYPLUSLog.logInfo(TAG, "onScoresLoaded, mScoreAdpter =" + adapter);
                // At offset 0 this replaces the list; a later offset appends after the old footer
                // is dropped.
                adapter.setScores(aroundMe, scores, offset);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                // Failure handling is the same as in the other listeners.
                if (adapter.getCount() > 0) {
                    adapter.setLoading(true);
                } else {
                    listView.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                }
                AYPLUSLog.logInfo(TAG, "Load Error!");
            }
        }
    }

    /**
     * First step of the SELF chain: loads the user's own overall score.
     */
    private final class WholeScoresListener implements OnScoresLoadedListener
    {
        private boolean cancelled = false;

        @Override
        public final void onScoresLoaded(int resultCode, ScoreCollection scores) {
            if (cancelled) {
                return;
            }
            if (resultCode == AYPLUSGame.RSP_STATUS_OK) {
                try{
                    // Exactly one score means the user is ranked. Its rank is kept and a one-row
                    // friends around-me request follows, and FriendsScoresListener handles the
                    // reply.
                    if (scores.getCount() == 1) {
                        Score score = scores.get(0);
                        selfRank = score.getRank();
                        game.loadAroundMeScores(friendsListener, leaderboard, timeScope, Score.SOCIAL_SCOPE.FRIENDS, 1);
                    } else {// 没有数据的情况
                        // No single score: the summary uses the cached user name and thumbnail
                        // with -1 for both ranks, so both rank fields render empty.
                        adapter.addUserScore(formatType, userName, userThumbnail, -1, scores, timeScope);
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        infoLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                if (adapter.getCount() > 0) {
                    adapter.setLoading(true);
                } else {
                    listView.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                }
                AYPLUSLog.logInfo(TAG, "Load whole Error!");
            }
        }
    }
}
