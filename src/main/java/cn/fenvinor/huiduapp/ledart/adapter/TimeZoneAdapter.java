/*
 * Lists time zone entries with region and zone text and highlights one row by index. setTimeZones
 * copies the entries in, setSelectedPosition picks the highlighted index, and bindHolder fills the
 * row and applies the highlight. A tap reports the model last bound to that holder to the
 * listener. It does not change selectedPosition, so the highlight moves only through
 * setSelectedPosition.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.TimeZoneModel;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneAdapter extends RecyclerView.Adapter {
    private OnItemClickListener listener;
    private List<TimeZoneModel> timeZones = new ArrayList<>();
    /**
     * Defaults to 0, so the first entry is highlighted until setSelectedPosition gives another
     * index.
     */
    private int selectedPosition;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TimeZoneViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public interface OnItemClickListener {
        public void onItemClick(TimeZoneModel timeZone);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries into the adapter's own list; null leaves it empty.
     */
    public void setTimeZones(List<TimeZoneModel> timeZones) {
        this.timeZones.clear();
        if (timeZones != null) {
            this.timeZones.addAll(timeZones);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public TimeZoneViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_time_zone, viewGroup, false);
        return new TimeZoneViewHolder(view);
    }

    public void bindHolder(TimeZoneViewHolder holder, int position) {
        TimeZoneModel timeZoneModel = timeZones.get(position);
        holder.bind(timeZoneModel);
        // The highlight is applied on every bind, so a recycled holder drops the background it had
        // at its previous position.
        holder.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return timeZones.size();
    }

    class TimeZoneViewHolder extends RecyclerView.ViewHolder {
        private TextView regionView;
        private TextView subTitleView;
        /**
         * Model from the last bind, kept so a click reports the entry this row currently shows
         * without looking up a position.
         */
        private TimeZoneModel timeZone;

        public TimeZoneViewHolder(View view) {
            super(view);
            regionView = view.findViewById(R.id.txt_title);
            subTitleView = view.findViewById(R.id.txt_sub_title);
            view.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(android.view.View view) {
            listener.onItemClick(timeZone);
        }

        public void bind(TimeZoneModel timeZoneModel) {
            timeZone = timeZoneModel;
            regionView.setText(timeZoneModel.getRegion());
            subTitleView.setText(timeZoneModel.getTimeZone());
        }

        /**
         * Selected rows get the listview_focused colour as background; other rows get the
         * listview_selector drawable back, which also resets a recycled row that was highlighted
         * before.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                itemView.setBackgroundResource(R.color.listview_focused);
            } else {
                itemView.setBackgroundResource(R.drawable.listview_selector);
            }
        }
    }
}
