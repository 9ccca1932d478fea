/*
 * Shows background options in a RecyclerView, inflating one row layout per entry and binding a
 * BackgroundModel into it. A model with group index 0 shows a prohibit icon; any other shows its
 * name, and a state image marks selected models. Row clicks go to the OnBackgroundClickListener
 * passed to setListener.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.BackgroundModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
    /**
     * Kept by reference from the constructor. Every entry must be a BackgroundModel because
     * onBindViewHolder casts each one.
     */
    private List<RecyclerViewDataModel> items;
    private android.content.Context context;
    private LayoutInflater inflater;
    private OnBackgroundClickListener listener;

    public BackgroundAdapter(Context context, List<RecyclerViewDataModel> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_bacgound, parent, false);
        return new BackgroundViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        // Stores the row position as the extras view's tag, readable later with getTag.
        holder.extrasView.setTag(position);
        holder.bind((BackgroundModel) (items.get(position)));
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        return EmptyUtils.isEmpty(items) ? 0 : items.size();
    }

    public void setListener(OnBackgroundClickListener listener) {
        this.listener = listener;
    }

    public interface OnBackgroundClickListener {
        void onBackgroundClick(BackgroundModel myTextFileResponseModel);
    }

    class BackgroundViewHolder extends RecyclerView.ViewHolder {
        private ImageView prohibitImage;
        private ImageView backgroundImage;
        private TextView nameText;
        private ImageView stateImage;
        private View extrasView;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            prohibitImage = (ImageView) itemView.findViewById(R.id.img_prohibit);
            backgroundImage = (ImageView) itemView.findViewById(R.id.img_background);
            nameText = (TextView) itemView.findViewById(R.id.txt_background);
            stateImage = (ImageView) itemView.findViewById(R.id.img_state);
            extrasView = itemView.findViewById(R.id.v_extras_position);
        }

        public void bind(BackgroundModel model) {
            int indexOfGroup = model.getIndexOfGroup();
            // Group index 0 shows only the prohibit icon. Every other index shows only the name.
            // The background image is hidden either way.
            if (indexOfGroup == 0) {
                prohibitImage.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.GONE);
                nameText.setVisibility(View.GONE);
            } else {
                prohibitImage.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(model.getName());
            }
            stateImage.setVisibility(model.isSelectedState() ? View.VISIBLE : View.GONE);
            // The click handler is attached at bind time only if a listener exists, so setListener
            // must be called before rows are bound for clicks to be reported.
            if (listener != null) {
                itemView.setOnClickListener(v -> notifyClick(model, v));
            }
        }

        private void notifyClick(BackgroundModel model, View v) {
            listener.onBackgroundClick(model);
        }
    }
}
