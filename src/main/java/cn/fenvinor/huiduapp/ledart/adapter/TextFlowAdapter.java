/*
 * Shows strings as tappable chips. The row at the selected index gets white text on the selected
 * background; the others get dark text on the plain background. The selected index is shared
 * state: setSelectedPosition and a tap both write it, bindHolder reads it, and getSelectedPosition
 * exposes it. A tap stores the row's adapter position, redraws every row and then reports the
 * index to the listener if one is set.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import java.util.List;

public  class TextFlowAdapter extends RecyclerView.Adapter {

    private java.util.List<String> items;

    public void setItems(List<String> items) {
        // Keeps the caller's list itself, so later changes to that list show up on the next bind;
        // null is allowed and yields zero items.
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((TextFlowViewHolder) holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    /**
     * Starts at 0, so once items are present the first chip is highlighted before any tap.
     */
    private int selectedPosition;

    public interface OnItemSelectedListener{
        public void onItemSelected(int position);
    }

    private OnItemSelectedListener listener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    public TextFlowViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_text_flow, parent, false);
        return new TextFlowViewHolder(view);
    }

    public void bindHolder(@NonNull TextFlowViewHolder holder, int position) {
        String item = items.get(position);
        holder.bind(item,position==selectedPosition?true:false);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so bindHolder, which indexes items directly, is not reached
        // before setItems supplies a list.
        return items!=null?items.size():0;
    }

    class TextFlowViewHolder extends RecyclerView.ViewHolder {

        TextView contentView;

        public TextFlowViewHolder(@NonNull View itemView) {
            super(itemView);

            contentView=itemView.findViewById(R.id.txt_content);
            // The click reads getAdapterPosition when the row is tapped rather than a position
            // captured at bind.
            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(android.view.View view) {
            TextFlowAdapter.this.selectedPosition = this.getAdapterPosition();
            TextFlowAdapter.this.notifyDataSetChanged();
            if(listener!= null) {
                listener.onItemSelected(TextFlowAdapter.this.selectedPosition);
            }

        }

        public void bind(String item,boolean isSelected) {
            contentView.setText(item);
            // Each branch sets both the text colour and the background, so a recycled view never
            // keeps the look of the other state.
            if(isSelected) {
                contentView.setTextColor(Color.parseColor("#ffffff"));
                contentView.setBackgroundResource(R.drawable.model_selection_model_item_selected);
            } else {
                contentView.setTextColor(Color.parseColor("#333333"));
                contentView.setBackgroundResource(R.drawable.model_selection_model_item);
            }
        }
    }
}
