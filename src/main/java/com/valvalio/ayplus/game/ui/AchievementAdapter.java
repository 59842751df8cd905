/*
 * Turns an AchievementCollection into rows for a ListView and draws each row according to its
 * status: hidden, revealed or unlocked. updateItems must run first. It copies each achievement
 * into an AchievementItem, counts the unlocked ones and stores the refreshing flag, and the caller
 * then calls notifyDataSetChanged. getView reads those items by position and reuses row views
 * through ViewHolder. It sets text and colors, shows pie-chart progress only for revealed counted
 * achievements, and asks BitmapLoader for the icon. The static formatPercent is shared with
 * AchievementFragment for the header percentage.
 */
package com.valvalio.ayplus.game.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.game.achievement.Achievement;
import com.valvalio.ayplus.game.achievement.AchievementCollection;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * ListView用のAdapter
 */
final class AchievementAdapter extends BaseAdapter {

    /**
     * ログ用タグ
     */
    private static final String TAG = AchievementAdapter.class.getName();

    /**
     * ListItem
     */
    private ArrayList items = new ArrayList();

    /**
     * LayoutInflater
     */
    private LayoutInflater inflater = null;

    /**
     * ImageLoader
     */
    private BitmapLoader imageLoader = null;

    /**
     * Number of items with status 2 in the last updateItems call; reset to 0 at its start so
     * repeated updates do not accumulate.
     */
    private int unlockedCount = 0;

    /**
     * Used in getView to read the placeholder name and description strings for hidden items.
     */
    private Context context = null;

    /**
     * Flag from the latest updateItems call, passed unchanged to every BitmapLoader.getBitmap call
     * in getView.
     */
    private boolean refreshing = false;

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    AchievementAdapter(final Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // One BitmapLoader per adapter, shared by all rows.
        this.imageLoader = new BitmapLoader(context);
    }

    /**
     * Formats a percentage as a whole number followed by "%". DecimalFormat("0") drops the
     * fraction using its default half-even rounding, so 66.5 gives "66%" and 67.5 gives "68%".
     * Callers here pass values that are already rounded, so 67.0 gives "67%".
     */
    public static String formatPercent(double percent) {
        DecimalFormat df = new DecimalFormat("0");
        return df.format(percent) + "%";
    }

    /**
     * Meaningful only after updateItems has run; before that it is 0.
     */
    public final int getUnlockedCount() {
        return unlockedCount;
    }

    // status: 0 = hidden, 1 = revealed, 2 = unlocked
    final void updateItems(AchievementCollection collection, boolean refreshing) {
        // Clearing first makes each call a full replacement of the list, not an append.
        this.items.clear();
        this.unlockedCount = 0;
        // iconUrl is declared outside the loop, so for a status 0 item neither branch below
        // assigns it and the item keeps the previous achievement's URL, or null for the first
        // item; getView never reads iconUrl when status is 0.
        String iconUrl = null;
        this.refreshing = refreshing;
        for (int i = 0; i < collection.getCount(); i++) {
            Achievement achievement = collection.get(i);
            if (achievement.getCurrentStatus() == 2) {
                this.unlockedCount++;
            }
            // Revealed items carry the display icon URL and unlocked items carry the unlock icon
            // URL.
            if (achievement.getCurrentStatus() == 1) {
                iconUrl = achievement.getDisplayIconUrl();
            } else if (achievement.getCurrentStatus() == 2) {
                iconUrl = achievement.getUnlockIconUrl();
            }
            this.items.add(new AchievementItem(achievement.getCurrentStatus(),
                achievement.getType(), achievement.getName(), achievement.getDescription(),
                iconUrl ,
                achievement.getFullCount(), achievement.getCurrentCount(),
                achievement.getRequestCount()));
        }

    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A new row is inflated and its three views are cached in a ViewHolder stored as the tag,
        // while a recycled row reuses its holder; the background is set in both branches so every
        // row gets it.
        if (view == null) {
            view = this.inflater.inflate(R.layout.achievement_item, null);
            view.setBackgroundResource(R.color.aygame_background_color);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.achm_displayname);
            holder.descriptionView = (TextView) view.findViewById(R.id.achm_discription);
            holder.iconView = (ImageView) view.findViewById(R.id.achm_iconimage);
            view.setTag(holder);
        } else {
            view.setBackgroundResource(R.color.aygame_background_color);
            holder = (ViewHolder) view.getTag();
        }

        // The pie chart and its label are not in the ViewHolder, so they are looked up on every
        // call.
        AchievementPieChartView achievementPieChartView = (AchievementPieChartView) view.findViewById(R.id.achm_piecharprogress);
        TextView progressText = (TextView) view.findViewById(R.id.achm_piecharprogress_text);

        int type = ((AchievementItem) this.items.get(position)).type;
        int status = ((AchievementItem) this.items.get(position)).status;
        AYPLUSLog.logInfo(TAG, "staus ="+status);
        int requestCount;
        int currentCount;
        int fullCount;
        double percent;

        // Reset to visible because a recycled row may come from any earlier item.
        holder.iconView.setVisibility(View.VISIBLE);

        // Progress is drawn for revealed (status 1) items of type 1 or 2; items that are not
        // revealed, or that have type 0, hide the chart and its label with GONE so they take no
        // space.
        if (status == 1 && type != 0) {
            switch (type) {
                case 2: {
                    achievementPieChartView.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);

                    requestCount = ((AchievementItem) this.items.get(position)).requestCount;
                    currentCount = ((AchievementItem) this.items.get(position)).currentCount;
                    fullCount = ((AchievementItem) this.items.get(position)).fullCount;

                    // Rounded share of currentCount in fullCount: 3 of 8 gives 37.5, which
                    // Math.round turns into 38, so the chart gets 38 and the label "38%". With
                    // fullCount 0 and currentCount 0 the division is NaN, which Math.round turns
                    // into 0.
                    percent = Math.round(
                        Double.valueOf(currentCount).doubleValue() / Double.valueOf(fullCount).doubleValue() * 100);
                    achievementPieChartView.setProgress((int) percent);
                    progressText.setText(formatPercent(percent));
                }
                break;
                case 1: {
                    achievementPieChartView.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);

                    currentCount = ((AchievementItem) this.items.get(position)).currentCount;
                    fullCount = ((AchievementItem) this.items.get(position)).fullCount;

                    // Same calculation as type 2; for example, 1 of 4 gives 25 and "25%".
                    percent = Math
                        .round(Double.valueOf(currentCount).doubleValue() / Double.valueOf(fullCount).doubleValue() * 100);

                    achievementPieChartView.setProgress((int) percent);
                    progressText.setText(formatPercent(percent));
                }
                break;
            }
        } else {
            achievementPieChartView.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
        // Hidden achievements never show their real name or description: both are replaced by gray
        // string resources, and the icon is requested with a null URL and code 131.
        if (status == 0) {

            holder.nameView.setText(context.getString(R.string.aygame_hide_medal));
            holder.nameView.setTextColor(Color.rgb(177, 177, 177));
            holder.descriptionView.setText(context.getString(R.string.aygame_hide_medal_discrip));
            holder.descriptionView.setTextColor(Color.rgb(177, 177, 177));
            this.imageLoader.getBitmap(holder.iconView, null, 131, refreshing);
        } else {

            holder.nameView.setText(((AchievementItem) this.items.get(position)).name);
            holder.nameView.setTextColor(Color.rgb(51, 51, 51));
            holder.descriptionView.setText(((AchievementItem) this.items.get(position)).description);
            holder.descriptionView.setTextColor(Color.rgb(119, 119, 119));
            // Revealed items use icon code 129 and any other non-hidden status uses 130, each with
            // the URL chosen in updateItems.
            int iconType = ((status == 1) ? 129 : 130);

            this.imageLoader.getBitmap(holder.iconView, ((AchievementItem) this.items.get(position)).iconUrl,
                iconType, refreshing);
        }
        return view;
    }

    /**
     * アイテム
     */
    final class AchievementItem {

        String name = null;

        String description = null;

        String iconUrl = null;

        int type = 0;

        int fullCount = 0;

        int currentCount = 0;

        int requestCount = 0;

        int status = 0;

        /**
         * Plain snapshot of one achievement taken in updateItems; status and type hold the same
         * codes that getView branches on.
         */
        AchievementItem(int status, int type, String name, String description, String iconUrl,
            int fullCount, int currentCount, int requestCount) {
            this.type = type;
            this.description = description;
            this.name = name;
            this.iconUrl = iconUrl;
            this.fullCount = fullCount;
            this.currentCount = currentCount;
            this.requestCount = requestCount;
            this.status = status;
        }
    }

    /**
     * View Holder.
     */
    private static final class ViewHolder {

        /**
         * 表示名
         */
        TextView nameView;

        /**
         * 説明
         */
        TextView descriptionView;

        /**
         * アイコン
         */
        ImageView iconView;
    }
}
