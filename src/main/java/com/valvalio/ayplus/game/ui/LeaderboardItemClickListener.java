/*
 * Forwards a tap on a leaderboard row to the fragment's listener, passing the row's leaderboard
 * and the size of the whole collection; with no listener set the tap does nothing.
 */
package com.valvalio.ayplus.game.ui;

import android.view.View;
import android.widget.AdapterView;

final class LeaderboardItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final LeaderboardListFragment fragment;

    LeaderboardItemClickListener(LeaderboardListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        LeaderboardAdapter.ItemData itemdata = (LeaderboardAdapter.ItemData) fragment.adapter.getItem(position);
        if (fragment.listener != null) {
            fragment.listener.toLeaderBoardObj(itemdata.leaderboard, itemdata.count);
        }
    }
}
