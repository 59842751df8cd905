/*
 * Retries a failed page from the list footer: when more pages exist and a load-more listener is
 * set, it clears loadMorePending and returns the footer to its spinner, so the adapter's next bind
 * of that footer asks for the same page again.
 */
package com.valvalio.ayplus.game.ui;

import android.view.View;

final class FooterClickListener implements View.OnClickListener
{
    final ScoreAdapter adapter;

    FooterClickListener(ScoreAdapter scoreAdapter)
    {
        adapter = scoreAdapter;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.hasMore && adapter.loadMoreListener != null) {
            adapter.loadMorePending = false;
            adapter.setLoading(false);
        }
    }
}
