/*
 * Handles the result of a server achievement load for AchievementFragment. A successful non-empty
 * result replaces the achievements stored in GameDataBase, tagged with the fragment's user key and
 * locale, and is then shown. A successful empty result clears the stored achievements and hides
 * the list and header. A failed result, or an exception while storing or showing, hides the
 * spinner. Unless cached data is already on screen, it also swaps the list for the error layout
 * that holds the retry button.
 */
package com.valvalio.ayplus.game.ui;

import android.view.View;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.game.AYPLUSGame;
import com.valvalio.ayplus.game.achievement.AchievementCollection;
import com.valvalio.ayplus.game.achievement.OnAchievementLoadedListener;

final class AchievementLoadListener implements OnAchievementLoadedListener {

    final AchievementFragment fragment;

    AchievementLoadListener(AchievementFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onAchievementLoaded(final int resultCode, final AchievementCollection collection) {
        if (resultCode == AYPLUSGame.RSP_STATUS_OK) {
            AYPLUSLog.logInfo(AchievementFragment.TAG, "Load success! size : " + collection.getCount());
            try {
                // Stored achievements are cleared even when nothing came back.
                if (collection.getCount() == 0) {
                    if (this.fragment.context != null) {
                        if (this.fragment.database == null) {
                            this.fragment.database = new GameDataBase(this.fragment.context);
                        }
                        GameDataBase.DatabaseHelper db = this.fragment.database.getHelper();
                        GameDataBase.clearAchievements(db);
                    }

                    // With nothing to show, the header, list and spinner are hidden and the error
                    // layout is not shown.
                    this.fragment.headerView.setVisibility(View.GONE);
                    this.fragment.listView.setHeaderDividersEnabled(false);
                    this.fragment.progressBar.setVisibility(View.GONE);
                    this.fragment.listView.setVisibility(View.GONE);
                } else {
                    if (this.fragment.context != null) {
                        if (this.fragment.database == null) {
                            this.fragment.database = new GameDataBase(this.fragment.context);
                        }

                        GameDataBase.DatabaseHelper db = this.fragment.database.getHelper();
                        // Clearing before saving leaves the cache holding only this result.
                        GameDataBase.clearAchievements(db);
                        GameDataBase.saveAchievements(db, collection, this.fragment.userKey, this.fragment.locale);
                    }

                    // Shown after saving, with the fragment's current needsRefresh as the
                    // adapter's refreshing flag.
                    this.fragment.showAchievements(collection);
                }
            } catch (Exception e) {
                this.fragment.progressBar.setVisibility(View.GONE);
                // When fromDatabase is true, cached data is on screen, so it is left in place
                // rather than replaced by the error layout.
                if (!this.fragment.fromDatabase) {
                    this.fragment.headerView.setVisibility(View.GONE);
                    this.fragment.listView.setVisibility(View.GONE);
                    this.fragment.infoLayout.setVisibility(View.VISIBLE);
                }
                e.printStackTrace();
                AYPLUSLog.logInfo(AchievementFragment.TAG, "Load Error!");
            }
        } else {
            this.fragment.progressBar.setVisibility(View.GONE);
            // Same handling as an exception: cached data on screen is kept, otherwise the error
            // layout is shown.
            if (!this.fragment.fromDatabase) {
                this.fragment.headerView.setVisibility(View.GONE);
                this.fragment.listView.setVisibility(View.GONE);
                this.fragment.infoLayout.setVisibility(View.VISIBLE);
            }
            AYPLUSLog.logInfo(AchievementFragment.TAG, "Load Error!");
        }
    }
}
