/*
 * Forwards the adapter's load-more call to the fragment's loadPage and passes the pending flag
 * through, except for around-me lists, which load as one block.
 */
package com.valvalio.ayplus.game.ui;

final class LoadMoreBridge implements ScoreAdapter.OnLoadMoreListener
{
    final LeaderboardFragment fragment;

    LoadMoreBridge(LeaderboardFragment leaderboardFragment)
    {
        fragment = leaderboardFragment;
    }

    @Override
    public final void onLoadMore(boolean loadMorePending) {
        if (!fragment.aroundMe) {
            fragment.loadPage(loadMorePending);
        }
    }
}
