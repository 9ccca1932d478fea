/*
 * Displays strings as radio-style rows with one index marked as selected. That index is a single
 * int shared by the adapter and its view holders. setSelectedPosition sets it from outside; a row
 * tap overwrites it with that row's adapter position, redraws all rows and reports the index to
 * the listener. Binding compares each row's position with that int to pick the checked or
 * unchecked drawable, and hides the divider under the last row.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectAdapter extends RecyclerView.Adapter{

    private List<String> items=new ArrayList<String>();

    /**
     * Copies the strings into the adapter's own list; a null argument leaves the list empty
     * instead of failing.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        if(items!=null){
            this.items.addAll(items);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so the cast to SingleSelectViewHolder holds.
        bindHolder((SingleSelectViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    /**
     * Defaults to 0, so the first row shows as selected until another index is set or tapped.
     */
    private int selectedPosition;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int position);
    }


    private OnItemSelectedListener selectionListener;

    public void setSelectionListener(OnItemSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public SingleSelectViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_single_select, parent, false);
        return new SingleSelectViewHolder(view);
    }

    public void bindHolder(SingleSelectViewHolder holder, int position) {
        String item = items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SingleSelectViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView selectedMarkView;
        View bottomLine;
        public SingleSelectViewHolder(View view) {
            super(view);
            this.titleView = (TextView)view.findViewById(R.id.txt_title);
            this.selectedMarkView = (ImageView)view.findViewById(R.id.img_selected_mark);
            this.bottomLine = view.findViewById(R.id.bottom_line);
            // One click listener per holder, set once at creation; it reads getAdapterPosition
            // when the row is tapped, so it reports the row's current index rather than one
            // captured at bind.
            view.setOnClickListener(this::onItemClicked);


        }
        private void onItemClicked(View view) {
            SingleSelectAdapter.this.selectedPosition = this.getAdapterPosition();
            // Redraws all rows so the row marked before switches back to the unchecked drawable.
            SingleSelectAdapter.this.notifyDataSetChanged();
            if(SingleSelectAdapter.this.selectionListener != null) {
                SingleSelectAdapter.this.selectionListener.onItemSelected(SingleSelectAdapter.this.selectedPosition);
            }

        }
        public void bind(String item) {
            int position;
            this.titleView.setText(item);
            // The position comes from the holder rather than from the bind argument and is matched
            // against selectedPosition to choose the radio drawable.
            position = this.getAdapterPosition();
            if(position == SingleSelectAdapter.this.selectedPosition) {
                this.selectedMarkView.setImageResource(R.drawable.circle_radio_checked);
            } else {
                this.selectedMarkView.setImageResource(R.drawable.circle_radio_unchecked);
            }

            // The divider is hidden only under the last row: with three items, position 2 gets
            // INVISIBLE, which still keeps its space in the layout, unlike GONE.
            if(position == SingleSelectAdapter.this.getItemCount() - 1) {
                this.bottomLine.setVisibility(View.INVISIBLE);
            } else {
                this.bottomLine.setVisibility(View.VISIBLE);
            }

        }

    }


}
