/*
 * Backs the leaderboard list with ScoreItem rows of three view types: 0 for one player's score, 1
 * for the paging footer and 2 for the user's summary row. The fragment's listeners fill it through
 * setScores for ranked pages or addUserScore for the summary, then call notifyDataSetChanged.
 * getView inflates or reuses a row for each type. When it binds the last row while hasMore is set,
 * it calls the OnLoadMoreListener to fetch the next page. hasMore, loadMorePending and
 * loadMoreListener are shared with FooterClickListener, which uses them to turn a failed footer
 * back into a repeat request.
 */
package com.valvalio.ayplus.game.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.game.leaderboard.Score;
import com.valvalio.ayplus.game.leaderboard.ScoreCollection;

import java.util.ArrayList;

class ScoreAdapter extends BaseAdapter
{
    private final static String TAG = ScoreAdapter.class.getName();

    /**
     * Rows in display order; while hasMore is true the last entry is the type 1 footer.
     */
    private ArrayList items = new ArrayList();
    private LayoutInflater inflater = null;
    private BitmapLoader imageLoader = null;
    OnLoadMoreListener loadMoreListener = null;
    /**
     * Set only by setScores, after a full page below rank 100; resetHasMore clears it.
     */
    boolean hasMore = false;
    private int pageSize = 0;
    /**
     * Value passed to onLoadMore: true asks for the next page and false, set by
     * FooterClickListener, repeats the current one. getView sets it back to true after each call.
     */
    boolean loadMorePending = true;
    private Context context = null;

    /**
     * One listener shared by every footer view's retry button.
     */
    private View.OnClickListener retryClickListener = new FooterClickListener(this);

    ScoreAdapter(Context context, int pageSize)
    {
        inflater = LayoutInflater.from(context);
        imageLoader = new BitmapLoader(context, 3);
        this.pageSize = pageSize;
        this.context = context;
    }

    /**
     * Adds an English ordinal suffix based on the last digit, so "2" gives "2nd" and "3" gives
     * "3rd", but "11" to "13" (and "111" to "113") take "th"; an empty string comes back unchanged.
     */
    private static String transferRanking(String ranking) {
        if (!ranking.equals("")) {
            if (ranking.endsWith("11") || ranking.endsWith("12") || ranking.endsWith("13")) {
                return ranking + "th";
            } else if (ranking.endsWith("1")) {
                return ranking + "st";
            } else if (ranking.endsWith("2")) {
                return ranking + "nd";
            } else if (ranking.endsWith("3")) {
                return ranking + "rd";
            } else {
                return ranking + "th";
            }
        } else {
            return ranking;
        }
    }

    public final void resetHasMore() {
        hasMore = false;
    }

    /**
     * Replaces the whole list with one summary row (type 2). With exactly one score, that score's
     * rank goes into the item's friendsRank field and the rank argument into its rank field.
     * Otherwise the row has an empty value, the rank argument in its rank field and -1 in its
     * friendsRank field, which getView treats as no friends rank.
     */
    final void addUserScore(int scoreType, String username, String ownerThumbnailUrl, long rank, ScoreCollection scores, final Score.TIME_SCOPE timeScope)
    {
        // The summary replaces every row, including any footer, so a later setLoading finds no
        // footer and does nothing.
        items.clear();
        if (scores.getCount() == 1) {
            Score score = scores.get(0);
            AYPLUSLog.logInfo(TAG, "onScoresLoaded, score Name" + score.getUserName());
            items.add(new ScoreItem(scoreType, score.getUserName(), score.getFormattedValue(), score.getUserThumbnailUrl(), rank, score.getRank(), timeScope));
        } else {
            items.add(new ScoreItem(scoreType, username, "", ownerThumbnailUrl, rank, -1, timeScope));
        }

    }

    final void setLoadMoreListener(OnLoadMoreListener loadMoreListener)
    {
        this.loadMoreListener = loadMoreListener;
    }

    public final void setLoading(boolean loading) {
        // Needs a non-empty list, since the last index is read directly. True switches the footer
        // to its retry layout and false returns it to the spinner; a last row of another type is
        // left alone.
        if (((ScoreItem)items.get(items.size() - 1)).itemType == 1) {
            ((ScoreItem)items.get(items.size() - 1)).loading = loading;
            notifyDataSetChanged();
        }
    }

    final void setScores(boolean aroundMe, ScoreCollection scores, int offset)
    {
        // Offset 0 or around-me starts over. A later page keeps the earlier rows and drops the old
        // footer so that a new one can end the list.
        if (offset == 0 || aroundMe) {
            items.clear();
        } else {
            if (getCount() > 0 && ((ScoreItem) items.get(getCount() - 1)).itemType == 1) {
                items.remove(getCount() - 1);
            }
        }
        for(int i = 0; i < scores.getCount(); i++) {
            Score score = scores.get(i);
            AYPLUSLog.logInfo(TAG, "onScoresLoaded, score Name" + score.getUserName());
            // Scores ranked 100 or beyond are skipped, e.g. ranks 98, 99 and 100 add only the
            // first two rows.
            if (score.getRank() < 100) {
                items.add(new ScoreItem(score.getUserName(), score.getFormattedValue(), score.getRank(), score.getUserThumbnailUrl(), score.IsScoreOwner()));
            }
        }

        // Taken from the unfiltered last score, or 0 for an empty reply.
        long lastRank = scores.getCount() > 0 ? scores.get(scores.getCount() - 1).getRank() : 0;// 最后一个Rank

        // More pages are assumed only for a full page that still ends below rank 100. With
        // pageSize 25, 25 scores ending at rank 50 add a footer; 25 ending at rank 100, or just 24
        // scores, do not.
        if (!aroundMe && scores.getCount() == pageSize && lastRank < 100) {
            hasMore = true;
        } else {
            hasMore = false;
        }
        if (hasMore) {
            items.add(new ScoreItem());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The item types 0 to 2 must stay below getViewTypeCount, so that ListView only hands back
        // a convertView made for the same type.
        return ((ScoreItem)items.get(position)).itemType;
    }
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        long rank;
        ScoreItem item = null;
        String rankText;
        ViewHolder holder = null;
        item = (ScoreItem) getItem(position);

        if (convertView == null) {
            holder = new ViewHolder();

            // create ViewHolder by item type
            switch(getItemViewType(position)) {
                case 0:
                    convertView = inflater.inflate(R.layout.score_item, null);
                    holder.scoreName = (TextView)convertView.findViewById(R.id.score_name);
                    holder.scoreValue = (TextView)convertView.findViewById(R.id.score_value);
                    holder.scoreRank = (TextView)convertView.findViewById(R.id.score_rank);
                    holder.scoreIcon = (ImageView)convertView.findViewById(R.id.score_icon);
                    convertView.setTag(holder);
                    break;

                case 1:
                    convertView = inflater.inflate(R.layout.item_loading, null);
                    // The footer's holder stays empty but is still set as the tag, so the reuse
                    // branch finds a holder.
                    convertView.findViewById(R.id.item_retry).setOnClickListener(retryClickListener);
                    convertView.setTag(holder);
                    break;

                case 2:
                    convertView = inflater.inflate(R.layout.my_score_item, null);
                    holder.myScoreIcon = (ImageView)convertView.findViewById(R.id.myscore_icon);
                    holder.myScoreName = (TextView)convertView.findViewById(R.id.myscore_name);
                    holder.highScoreLabel = (TextView)convertView.findViewById(R.id.high_score);
                    holder.highScoreValue = (TextView)convertView.findViewById(R.id.high_score_value);
                    holder.friendsRankValue = (TextView)convertView.findViewById(R.id.friends_rank_value);
                    holder.wholeRankValue = (TextView)convertView.findViewById(R.id.whole_rank_value);
                    convertView.setTag(holder);
                    break;

                default:
                    break;
            }
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        switch(getItemViewType(position)) {
            case 0:
                AYPLUSLog.logInfo(TAG, "onScoresLoaded, score Name2 " + ((ScoreItem)items.get(position)).name);
                String username = item.name;
                holder.scoreName.setText(username);
                holder.scoreValue.setText( ((ScoreItem)items.get(position)).value );
                rankText = "";
                rank = item.rank;
                // Ranks 1 to 5 show a badge drawable with no text; any other rank, including 0,
                // shows its number on the plain rank background.
                if (rank == 1) {
                    holder.scoreRank.setText(rankText);
                    holder.scoreRank.setBackgroundResource(R.drawable.rank_detail_rank_one);
                } else if (rank == 2) {
                    holder.scoreRank.setText(rankText);
                    holder.scoreRank.setBackgroundResource(R.drawable.rank_detail_rank_two);
                } else if (rank == 3) {
                    holder.scoreRank.setText(rankText);
                    holder.scoreRank.setBackgroundResource(R.drawable.rank_detail_rank_three);
                } else if (rank == 4) {
                    holder.scoreRank.setText(rankText);
                    holder.scoreRank.setBackgroundResource(R.drawable.rank_detail_rank_four);
                } else if (rank == 5) {
                    holder.scoreRank.setText(rankText);
                    holder.scoreRank.setBackgroundResource(R.drawable.rank_detail_rank_five);
                } else {
                    rankText = String.valueOf(rank);
                    holder.scoreRank.setText(rankText);
                    holder.scoreRank.setBackgroundResource(R.drawable.rank_detail_rank);
                }
                // The background is set in both branches because a recycled row keeps the one from
                // its earlier bind.
                if (item.isOwner) {
                    convertView.setBackgroundResource(R.color.aygame_score_item_owner_bg_color);
                } else {
                    convertView.setBackgroundResource(R.color.aygame_background_color);
                }
                imageLoader.getBitmap(holder.scoreIcon, ((ScoreItem)items.get(position)).thumbnailUrl, 67, false);
                break;

            case 1:
                // True shows item_info_layout, the retry view, and hides the spinner;
                // setLoading(true) gives this state after a failed page.
                if (item.loading) {
                    convertView.findViewById(R.id.item_info_layout).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.item_loading).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.item_info_layout).setVisibility(View.GONE);
                    convertView.findViewById(R.id.item_loading).setVisibility(View.VISIBLE);
                }
                break;

            case 2:
                Score.TIME_SCOPE timeScope;TextView view;String name;
                imageLoader.getBitmap(holder.myScoreIcon, item.thumbnailUrl, 67, false);
                holder.myScoreName.setText(item.name);
                view = holder.highScoreLabel;
                int scoreType = item.scoreKind;
                timeScope = item.timeScope;
                // The label depends on the time scope and scoreKind together. A scoreKind of 0
                // picks the highest-score strings and any other value the shortest-time ones;
                // scopes other than WEEK and TODAY use the unscoped strings.
                if (timeScope.equals(Score.TIME_SCOPE.WEEK)) {
                    if (scoreType == 0) {
                        name = context.getString(R.string.aygame_week_highest_score);
                    } else {
                        name = context.getString(R.string.aygame_week_shortest_time);
                    }
                } else if (timeScope.equals(Score.TIME_SCOPE.TODAY)) {
                    if (scoreType == 0) {
                        name = context.getString(R.string.aygame_today_highest_score);
                    } else {
                        name = context.getString(R.string.aygame_today_shortest_time);
                    }
                } else {
                    if (scoreType == 0) {
                        name = context.getString(R.string.aygame_highest_score);
                    } else {
                        name = context.getString(R.string.aygame_shortest_time);
                    }
                }
                view.setText(name);
                // An empty value, as in a summary without a score, is written back into the item
                // as "--", so later binds find it already replaced.
                if (item.value.equals("")) {
                    item.value = "--";
                }
                holder.highScoreValue.setText(item.value);
                // For a summary row, item.friendsRank holds the friends rank and item.rank the
                // overall rank.
                String friendsRankStr = String.valueOf(item.friendsRank);
                String wholeRankStr = String.valueOf(item.rank);

                String friendsValue = " / " + item.value;
                String wholeValue = " / " + item.value;

                // For example, friendsRank 2 and value "1500" give "2nd / 1500", with the slash at
                // index 4, so the span colours "/ 1500". transferRanking adds no slash, so the
                // first slash found is the separator.
                int fIndex = (transferRanking(friendsRankStr) + friendsValue).indexOf("/");
                int wIndex = (transferRanking(wholeRankStr) + wholeValue).indexOf("/");

                // A -1 rank forces the index to 0, so that rank's field is emptied instead; a
                // recycled row would otherwise keep the rank of its earlier bind.
                if (item.friendsRank == -1) {
                    fIndex = 0;
                }
                if (item.rank == -1) {
                    wIndex = 0;
                }

                Spannable rankSpan = new SpannableString(transferRanking(friendsRankStr) + friendsValue);
                if (fIndex > 0) {
                    rankSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.aygame_myscore_item_rank_color)), fIndex,
                            (transferRanking(friendsRankStr) + friendsValue).length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.friendsRankValue.setText(rankSpan);
                } else {
                    holder.friendsRankValue.setText("");
                }

                rankSpan = new SpannableString(transferRanking(wholeRankStr) + wholeValue);
                if (wIndex > 0) {
                    rankSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.aygame_myscore_item_rank_color)), wIndex,
                            (transferRanking(wholeRankStr) + wholeValue).length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.wholeRankValue.setText(rankSpan);
                } else {
                    holder.wholeRankValue.setText("");
                }
                int bgColor = R.color.aygame_background_color;
                convertView.setBackgroundResource(bgColor);
        }

        // Each bind of the last row while more pages exist and the footer is not in its retry
        // state calls onLoadMore. Resetting loadMorePending to true afterwards means only the
        // first load after a footer tap repeats a page.
        if (hasMore && !item.loading && position == getCount() - 1 && loadMoreListener != null) {
            loadMoreListener.onLoadMore(loadMorePending);
            loadMorePending = true;
        }

        return convertView;
    }

    /**
     * Child views cached per row: type 0 fills the first four, type 2 the other six, and the
     * footer leaves all of them null.
     */
    static private final class ViewHolder {
        // used in ranking listview
        TextView scoreName;
        TextView scoreValue;
        TextView scoreRank;
        ImageView scoreIcon;

        // used in myranking listview
        ImageView myScoreIcon;
        TextView myScoreName;
        TextView highScoreLabel;
        TextView highScoreValue;
        TextView friendsRankValue;
        TextView wholeRankValue;
    }

    /**
     * One list row; itemType records which constructor built it and which fields getView reads.
     */
    final class ScoreItem
    {
        int itemType = 0;

        // used when itemType = 1
        boolean loading = false;
        // used when itemType = 0 or itemType = 2
        String name = null;
        String thumbnailUrl = null;
        long rank = 0;
        // used when itemType = 2
        long friendsRank = 0;
        // used when itemType = 0 or itemType = 2
        String value = "";
        // used when itemType = 0
        boolean isOwner = false;
        // used when itemType = 2
        Score.TIME_SCOPE timeScope;
        int scoreKind;

        ScoreItem()
        {
            // The footer row, with loading false so that it first shows the spinner.
            itemType = 1;
        }

        ScoreItem(String name, String value, long rank, String thumbnailUrl, boolean isOwner)
        {
            itemType = 0;
            this.name = name;
            this.thumbnailUrl = thumbnailUrl;
            // Keeps only the text before the first space, e.g. "1500 abc" becomes "1500"; a value
            // with no space is kept whole.
            if (value.indexOf(" ") != -1) {
                this.value = value.substring(0, value.indexOf(" "));
            } else {
                this.value = value;
            }
            this.rank = rank;
            this.isOwner = isOwner;
        }

        /**
         * scoreKind receives the leaderboard's format type, and getView uses it to choose the
         * summary label.
         */
        ScoreItem(int scoreKind, String name, String value, String thumbnailUrl, long rank, long friendsRank, Score.TIME_SCOPE timeScope)
        {
            itemType = 2;
            this.name = name;
            this.thumbnailUrl = thumbnailUrl;
            // The value is cut at its first space in the same way as for a score row.
            if (value.indexOf(" ") != -1) {
                this.value = value.substring(0, value.indexOf(" "));
            } else {
                this.value = value;
            }
            this.rank = rank;
            this.friendsRank = friendsRank;
            this.timeScope = timeScope;
            this.scoreKind = scoreKind;
        }
    }

    /**
     * onLoadMore receives loadMorePending: true advances to the next page and false reloads the
     * current one, as LoadMoreBridge passes it straight to loadPage.
     */
    interface OnLoadMoreListener
    {
        public void onLoadMore(boolean loadMorePending);
    }
}
