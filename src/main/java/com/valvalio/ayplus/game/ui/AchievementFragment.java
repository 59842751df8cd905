/*
 * Shows the current player's achievements in a list, with a header giving the unlocked count and
 * percentage, and prefers a local GameDataBase cache over the server. onCreate fetches the game,
 * the social user, the default locale and the context. onActivityCreated wires the list, header
 * and adapter, and onResume calls loadData whenever the adapter is empty. loadData shows the
 * cached collection when its stored user and locale match and then lets AchievementUpdateListener
 * decide on a reload; otherwise it asks the server through AchievementLoadListener. The listeners
 * reach back into package-private fields, and showAchievements is the shared path that fills the
 * adapter and reveals the list.
 */
package com.valvalio.ayplus.game.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.game.AYPLUSGame;
import com.valvalio.ayplus.game.achievement.AchievementCollection;
import com.valvalio.ayplus.game.achievement.OnAchievementLoadedListener;
import com.valvalio.ayplus.game.achievement.OnNotifyAchievementUpdateListener;
import com.valvalio.ayplus.social.AYPLUSPerson;
import com.valvalio.ayplus.social.AYPLUSSocial;

import java.util.Locale;

/**
 * Fragment that holds a ListView of a player's achievements.
 */
public final class AchievementFragment extends Fragment {

    /**
     * ログ用タグ
     */
    static final String TAG = AchievementFragment.class.getName();

    /**
     * Singleton obtained in onCreate and used there to reach the game and social instances.
     */
    private AYPLUS app = null;

    /**
     * Starts server loads and update checks; stays null if onCreate failed before assigning it.
     */
    AYPLUSGame game = null;

    /**
     * ListView
     */
    ListView listView = null;

    /**
     * 実績用Adapter
     */
    private AchievementAdapter adapter = null;

    /**
     * Progress Bar
     */
    ProgressBar progressBar = null;

    /**
     * エラー情報表示Layout
     */
    View infoLayout = null;

    /**
     * The header's overall progress bar, set to the unlocked percentage in showAchievements.
     */
    private AchievementProgressBar mainProgressBar = null;

    /**
     * List header inflated in onActivityCreated, hidden while there is nothing to show and made
     * visible by showAchievements.
     */
    View headerView = null;

    private TextView headerTitle = null;

    private TextView mainProgressText = null;

    /**
     * Created lazily by loadData or AchievementLoadListener, whichever needs it first.
     */
    GameDataBase database = null;

    /**
     * True when the list on screen came from the cache; AchievementLoadListener then keeps that
     * list visible on a failed server load instead of showing the error layout.
     */
    boolean fromDatabase = false;

    /**
     * Passed to the adapter as its refreshing flag; set true before a server load and reset by
     * AchievementUpdateListener after it compares update times.
     */
    boolean needsRefresh = false;

    private AYPLUSSocial social = null;

    private AYPLUSPerson currentUser = null;

    /**
     * Uid and SNS type concatenated; compared with the user id stored in the database and saved
     * with new achievements. It stays null without a current user, which rules out the cache.
     */
    String userKey = null;

    /**
     * Last collection read from the database, kept so AchievementUpdateListener can compare it
     * against server update times.
     */
    AchievementCollection cachedCollection = null;

    /**
     * Default locale as a string such as "ja_JP"; a cache saved under a different locale is not
     * used.
     */
    String locale = null;

    Context context = null;

    /**
     * Each listener is built once with this fragment and reused for every request.
     */
    OnNotifyAchievementUpdateListener updateListener = new AchievementUpdateListener(this);

    OnAchievementLoadedListener loadListener = new AchievementLoadListener(this);

    /**
     * Retry Listener
     */
    private View.OnClickListener retryListener = new RetryClickListener(this);

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public AchievementFragment() {
    }

    /**
     * 実績Fragmentのインスタンスを取得する.
     *
     * @return Achievement Fragment
     */
    static final AchievementFragment newInstance() {
        return new AchievementFragment();
    }

    /**
     * 実績を表示するメソッド.
     *
     * @param collection - the loaded collection of achievements
     */
    final void showAchievements(AchievementCollection collection) {
        // Needs the adapter and header views created in onActivityCreated.
        adapter.updateItems(collection, needsRefresh);
        adapter.notifyDataSetChanged();
        int size = adapter.getCount();
        int unlockSize = adapter.getUnlockedCount();
        if (headerTitle != null) {
            // The format string receives the total count first and the unlocked count second.
            String title = String.format(getResources().getString(R.string.aygame_medals_percent), size, unlockSize);
            headerTitle.setText(title);
        }
        // Overall percentage: 5 unlocked of 8 gives 62.5, rounded to 63; an empty list gives 0/0 =
        // NaN, which rounds to 0.
        double percent = Math
            .round(Double.valueOf(unlockSize).doubleValue() / Double.valueOf(size).doubleValue() * 100);
        mainProgressText.setText(AchievementAdapter.formatPercent(percent));
        mainProgressBar.setProgress((int) percent);

        // Only here are the header, its dividers and the list revealed and the loading spinner
        // hidden.
        headerView.setVisibility(View.VISIBLE);
        listView.setHeaderDividersEnabled(true);

        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

    }

    /**
     * load data.
     */
    final void loadData() {
        String dbUserId = null;
        String dbLocale = null;

        // Without a context the database is skipped, dbUserId stays null, and the server path is
        // taken.
        if (context != null) {
            AYPLUSLog.logInfo(TAG, "check collection in DB.");
            if (database == null) {
                database = new GameDataBase(context);
            }
            GameDataBase.DatabaseHelper helper = database.getHelper();
            cachedCollection = GameDataBase.loadCollection(helper);
            // The stored user id is at index 0 and the stored locale at index 1.
            String[] dbInfo = GameDataBase.loadUserInfo(helper);
            dbUserId = dbInfo[0];
            dbLocale = dbInfo[1];
        }

        if (currentUser != null) {
            userKey = currentUser.getUid() + currentUser.getSnsType();
        }
        AYPLUSLog.logInfo(TAG, "get collection");
        AYPLUSLog.logInfo(TAG, "[DB] userid =" + dbUserId + ", dblocale =" + dbLocale);
        AYPLUSLog.logInfo(TAG, "[Intent] userid =" + userKey + "mDefaultLocale =" + locale);
        // The cache is used only if it exists and was saved for the same user key and locale; a
        // null userKey never matches.
        if (cachedCollection != null && dbUserId != null && dbUserId.equals(userKey) && dbLocale != null &&
            dbLocale.equals(locale)) {
            AYPLUSLog.logInfo(TAG, "db load");
            // Cached data is shown at once, and the update check that follows may replace it
            // through a server load.
            showAchievements(cachedCollection);
            fromDatabase = true;
            try {
                game.notifyAchievementUpdate(updateListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                AYPLUSLog.logInfo(TAG, "First load from server or no in DB or change locale.");
                // fromDatabase and needsRefresh are set only after loadAchievements returns, so if
                // it throws they keep their previous values.
                this.game.loadAchievements(this.loadListener);
                fromDatabase = false;
                // Makes the adapter pass refreshing=true to BitmapLoader when this result is
                // shown.
                needsRefresh = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        AYPLUSLog.logInfo(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        progressBar = (ProgressBar) getView().findViewById(R.id.score_progressbar);

        listView = (ListView) getView().findViewById(R.id.fg_list);

        // The header is a separate layout added to the list, so it scrolls with the rows.
        headerView = LayoutInflater.from(context).inflate(R.layout.achievement_head_info, null);

        headerTitle = (TextView) headerView.findViewById(R.id.achm_head_title);
        mainProgressText = (TextView) headerView.findViewById(R.id.achm_main_progress_text);

        mainProgressBar = (AchievementProgressBar) headerView.findViewById(R.id.achm_main_progressbar);

        infoLayout = getView().findViewById(R.id.fg_info_layout);
        getView().findViewById(R.id.fg_retry).setOnClickListener(retryListener);
        // The spinner stays visible until showAchievements or a listener hides it.
        progressBar.setVisibility(View.VISIBLE);

        // The adapter and header are attached only when a context is available.
        if (context != null) {
            this.adapter = new AchievementAdapter(context);
            listView.addHeaderView(headerView);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AYPLUSLog.logInfo(TAG, "onCreate, savedInstanceState =" + savedInstanceState);
        // Any failure while getting the SDK instances or the user finishes the hosting activity.
        try {
            app = AYPLUS.getInstance();
            game = app.getGameInstance();
            social = app.getSocialInstance();
            currentUser = social.getCurrentUser();
            locale = Locale.getDefault().toString();
            context = getActivity();
        } catch (Exception e) {
            AYPLUSLog.logError(TAG, "e =" + e.getMessage());
            getActivity().finish();
        }
        // The instance is retained across configuration changes, so fields such as
        // cachedCollection, userKey and needsRefresh survive while the views and adapter are
        // rebuilt in onActivityCreated.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        AYPLUSLog.logInfo(TAG, "onCreateView");
        // Taken again here: onCreate may have thrown before assigning it, and the retained
        // instance now belongs to the activity it is shown in.
        context = getActivity();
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
        // A freshly built adapter is empty, so after the view is recreated the header is hidden
        // and loadData runs again.
        if (adapter.getCount() == 0) {
            headerView.setVisibility(View.GONE);
        }
        listView.setHeaderDividersEnabled(false);
        // Loading happens only when nothing is shown yet; returning to a filled list does not
        // reload.
        if (adapter.getCount() <= 0) {
            loadData();
        }
    }
}
