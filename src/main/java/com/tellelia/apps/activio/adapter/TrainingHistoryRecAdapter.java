/*
 * Turns a list of training records into RecyclerView rows. Each non-null entry becomes a card with
 * date, duration, heart-rate summary, pulse graph and calories, and each null entry becomes a
 * spinner row. Paging relies on state shared by the constructor's scroll listener and setLoaded.
 * Once the last visible position comes within five of the item count, the listener calls the
 * load-more callback and sets loading, and no further request goes out until setLoaded clears it.
 * Taps on a card's container pass the card's adapter position to the item-click callback.
 */
package com.tellelia.apps.activio.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellelia.apps.activio.R;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.interfaces.OnLoadMoreListener;
import com.tellelia.apps.activio.interfaces.OnRecItemClick;
import com.tellelia.apps.activio.model.HeartRateDataItem;
import com.tellelia.apps.activio.model.TrainingHistoryItem;
import com.tellelia.apps.activio.ui.FontsSetup;
import com.tellelia.apps.activio.ui.ImageTraningGraph;
import com.tellelia.apps.activio.utils.DateUtils;
import com.tellelia.apps.activio.utils.TimeUtils;
import com.tellelia.apps.activio.utils.WeirdShape;

import java.util.List;

/**
 * The list is kept by reference, so entries the owner adds or removes show up once the owner
 * notifies the adapter of the change.
 */
public class TrainingHistoryRecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View-type codes: getItemViewType returns one of them, and onCreateViewHolder builds a card
     * only for VIEW_ITEM, treating any other code as a spinner row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context ctx;
    private List<TrainingHistoryItem> list;
    private LayoutInflater inflater;
    private OnRecItemClick onRecItemClick;
    //Footer
    private int visibleThreshold = 5;
    /**
     * Refreshed on each scroll event; lastVisibleItem is -1 when the layout manager shows no item.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * True from a load-more request until setLoaded; while true, scrolling triggers nothing.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Applies the regular font to the six label views on every bind.
     */
    private FontsSetup fs;

    public TrainingHistoryRecAdapter(Context ctx, List<TrainingHistoryItem> itemList, RecyclerView rv){
        this.ctx = ctx;
        this.list = itemList;
        inflater = LayoutInflater.from(ctx);
        fs = new FontsSetup(ctx);
        // The paging listener is added only for a LinearLayoutManager; with another layout
        // manager, or none, load-more never fires.
        if(rv.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();

            // Ask for more items once the list is scrolled close to its end
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example with the threshold of 5: 20 items with position 15 last visible
                    // gives 20 <= 20, so more are requested; with position 14 last visible, 20 <=
                    // 19 fails and nothing happens.
                    if(!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)){
                        if(onLoadMoreListener != null){
                            onLoadMoreListener.LoadMore();
                        }
                        // Set even when no callback is registered, so paging then stays off until
                        // setLoaded is called.
                        loading = true;
                    }
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only a null entry yields the spinner row, so the owner shows it by placing a null in the
        // list.
        return list.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if(viewType == VIEW_ITEM){
            // Inflated against the parent for its layout params but not attached, as RecyclerView
            // attaches holder views itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.training_history_item_template, parent, false);
            vh = new TrainingHistoryHolder(v);

            // Done once per created view, so recycled cards keep this background without it being
            // rebuilt on each bind.
            v.setBackground( new ShapeDrawable(new WeirdShape()));
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_layout, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class picks the branch; it matches this position's view type because
        // RecyclerView created or recycled it for that type.
        if(holder instanceof TrainingHistoryHolder){
            TrainingHistoryItem item = list.get(position);
            String datePlace = DateUtils.getFormattedDate(ctx, item.getStart(), DateUtils.DISPLAY_DATE_FORMAT);
            // Dates without "Today" have every space turned into " / ", so a text "A B C" becomes
            // "A / B / C"; a "Today" text keeps its spaces.
            if(!datePlace.contains("Today")) {
                datePlace = datePlace.replace(" ", " / ");
            }
            ((TrainingHistoryHolder) holder).trainingTitle.setText(datePlace);

            HeartRateDataItem hrdi = item.getHrDataItem();
            // The percentage uses integer division: average 120 and max 190 give 12000 / 190 = 63,
            // shown as "63% / 120bpm". A max of 0 divides by 1 instead of throwing. Without
            // heart-rate data, duration and heart rate are cleared, the graph gets no points or
            // colours and time shows 0.
            if(hrdi != null) {
                ((TrainingHistoryHolder) holder).duration.setText(TimeUtils.getFormattedDuration(hrdi.getDuration()));
                ((TrainingHistoryHolder) holder).heartRate.setText((hrdi.getAvgPulse() * 100 / (hrdi.getMaxPulse() != 0 ? hrdi.getMaxPulse() : 1)) + "% / " + hrdi.getAvgPulse() + "bpm");
                ((TrainingHistoryHolder) holder).itemImageGraph.setPointsColor(hrdi.getHeartColors());
                DataCache.setGraphList(ctx, true);
                ((TrainingHistoryHolder) holder).itemImageGraph.convertPoints(null, null, hrdi.getPulseData());
                ((TrainingHistoryHolder) holder).time.setText(TimeUtils.getFormattedDuration(hrdi.getTimeInHighMode()));

            } else {
                ((TrainingHistoryHolder) holder).duration.setText("");
                ((TrainingHistoryHolder) holder).heartRate.setText("");
                ((TrainingHistoryHolder) holder).itemImageGraph.setPointsColor(null);
                ((TrainingHistoryHolder) holder).itemImageGraph.convertPoints(null, null, null);
                ((TrainingHistoryHolder) holder).time.setText(Integer.toString(0));
            }
            ((TrainingHistoryHolder) holder).calories.setText(Integer.toString(item.getCalories()) + " kCal");


            // Runs on every bind of a card, not only when the holder is created.
            fs.setFontRegular(((TrainingHistoryHolder) holder).label100);
            fs.setFontRegular(((TrainingHistoryHolder) holder).label101);
            fs.setFontRegular(((TrainingHistoryHolder) holder).label102);
            fs.setFontRegular(((TrainingHistoryHolder) holder).label103);
            fs.setFontRegular(((TrainingHistoryHolder) holder).label104);
            fs.setFontRegular(((TrainingHistoryHolder) holder).label105);
        } else {
            ((ProgressViewHolder)holder).progressBar.getIndeterminateDrawable().setColorFilter(ctx.getResources().getColor(android.R.color.black), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public int getItemCount() {
        // Null spinner entries count as rows, so this is the list size including them.
        return list.size();
    }

    /**
     * Caches the card's views once at creation; only recContainer listens for clicks, with the
     * holder itself as the listener.
     */
    class TrainingHistoryHolder  extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView trainingTitle;
        TextView heartRate;
        TextView time;
        TextView duration;
        TextView calories;
        ImageTraningGraph itemImageGraph;
        TextView label100, label101,label102, label103,label104, label105;


        LinearLayout recContainer;


        public TrainingHistoryHolder(View itemView) {
            super(itemView);
            trainingTitle = (TextView) itemView.findViewById(R.id.traningTitle);
            heartRate = (TextView) itemView.findViewById(R.id.heartRate);
            time = (TextView) itemView.findViewById(R.id.time);
            duration = (TextView) itemView.findViewById(R.id.duration);
            calories = (TextView) itemView.findViewById(R.id.calories);
            itemImageGraph = (ImageTraningGraph) itemView.findViewById(R.id.traningImage);
            label100 = (TextView) itemView.findViewById(R.id.label100);
            label101 = (TextView) itemView.findViewById(R.id.label101);
            label102 = (TextView) itemView.findViewById(R.id.label100);
            label103 = (TextView) itemView.findViewById(R.id.label103);
            label104 = (TextView) itemView.findViewById(R.id.label104);
            label105 = (TextView) itemView.findViewById(R.id.label105);

            recContainer = (LinearLayout) itemView.findViewById(R.id.rec_container);
            recContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the container's id is handled; getAdapterPosition returns the row's current
            // position, or -1 (NO_POSITION) while the adapter has pending changes.
            switch (v.getId()){
                case R.id.rec_container:
                    onRecItemClick.onClick(this.getAdapterPosition());
                    break;
            }
        }
    }


    /**
     * Holds the spinner row created for null entries; onBindViewHolder tints its indeterminate
     * drawable black with MULTIPLY.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Receives the adapter position of each tapped card.
     */
    public void setOnRecItemClick(OnRecItemClick onRecItemClick){
        this.onRecItemClick = onRecItemClick;
    }

    /**
     * Invoked from the scroll listener at most once per loading cycle.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Clears the loading flag so the next scroll near the end can request more; without this call
     * no further page is asked for.
     */
    public void setLoaded() {
        loading = false;
    }

}
