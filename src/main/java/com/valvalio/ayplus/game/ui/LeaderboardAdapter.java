/*
 * Backs a list of leaderboards: setLeaderboards replaces the items from a LeaderboardCollection,
 * and getView shows each name and asks its own BitmapLoader for the icon. Every item also carries
 * the size of the whole collection, which the click listener passes on together with the chosen
 * leaderboard. Because BitmapLoader tags each ImageView with its URL, a recycled row receives only
 * the icon of the URL it now shows. setLeaderboards does not call notifyDataSetChanged itself.
 */
package com.valvalio.ayplus.game.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.ayplus.R;
import com.valvalio.ayplus.game.leaderboard.Leaderboard;
import com.valvalio.ayplus.game.leaderboard.LeaderboardCollection;
import com.valvalio.ayplus.game.leaderboard.LeaderboardEntry;

import java.util.ArrayList;

final class LeaderboardAdapter extends BaseAdapter {

    /**
     * count is the size of the whole collection, the same value for every item.
     */
    final class ItemData {

        Leaderboard leaderboard = null;
        int count = 0;

        ItemData(Leaderboard leaderboard, int count) {
            this.leaderboard = leaderboard;
            this.count = count;
        }
    }

    /**
     * Keeps the row's child views so a recycled row skips findViewById.
     */
    private static final class ViewHolder {

        TextView nameView;
        ImageView iconView;

    }

    private static final String TAG = LeaderboardAdapter.class.getName();
    private ArrayList items;
    private LayoutInflater inflater;
    private BitmapLoader imageLoader;
    private boolean forceRefresh;

    LeaderboardAdapter(Context context) {
        items = new ArrayList();
        forceRefresh = false;
        inflater = LayoutInflater.from(context);
        // The one-argument constructor allows one load thread, so icons load one after another and
        // the rest wait in the loader's queue.
        imageLoader = new BitmapLoader(context);
    }

    /**
     * forceRefresh becomes the overwrite argument for every icon load until the next call, forcing
     * network fetches.
     */
    final void setLeaderboards(LeaderboardCollection collection, boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        // Cleared before refilling, so items always mirror only the latest collection.
        items.clear();
        for (int i = 0; i < collection.getCount(); i++) {
            LeaderboardEntry entry = collection.get(i);
            items.add(new ItemData(entry, collection.getCount()));
        }

    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the list offers no view to reuse; a reused row already
        // carries its holder as its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.leaderboard_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.lb_name);
            holder.iconView = (ImageView) view.findViewById(R.id.lb_iconimage);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(((ItemData) items.get(position)).leaderboard.getName());
        int iconType;
        // Format type 0 maps to 65 and anything else to 66; both use the leaderboard icon table
        // and differ only in the placeholder drawable.
        if (((ItemData) items.get(position)).leaderboard.getFormatType() == 0) {
            iconType = 65;
        } else {
            iconType = 66;
        }
        // The return value is ignored because getBitmap sets the view itself, now or when the load
        // finishes.
        imageLoader.getBitmap(holder.iconView, ((ItemData) items.get(position)).leaderboard.getIconUrl(), iconType, forceRefresh);
        return view;
    }
}
