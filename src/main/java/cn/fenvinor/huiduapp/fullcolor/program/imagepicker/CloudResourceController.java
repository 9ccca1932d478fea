/*
 * Grid controller whose list ends with a full-width footer row; it never fills mItemModels itself,
 * so rows appear only once that list holds models and the adapter is refreshed.
 */
package cn.fenvinor.huiduapp.fullcolor.program.imagepicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;

public class CloudResourceController extends AbsResourceController {

    public CloudResourceController(Context context, ImagePickerDelegate delegate, RecyclerView recyclerView) {
        super(context, delegate, recyclerView);
        mAdapter = new CloudResAdapter();
    }

    @Override
    public void display() {
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void cancel() {

    }

    @Override
    public int getSpanSize(int position) {
        // Example with 3 columns and 6 models: positions 0 to 5 take one span each and the footer
        // at 6 takes all 3.
        return position < mItemModels.size() ? 1 : mColumnCount;
    }

    @Override
    public boolean onLoadMore() {
        // Always reports more data, so a footer clicked in NORMAL would switch to LOADING.
        return true;
    }

    private class CloudResAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // View type 0 is an item; 1 is the footer after the last model.
            return mItemModels != null && position < mItemModels.size() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 0) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.item_fc_image_picker, parent, false);
                ViewGroup.LayoutParams p = v.getLayoutParams();
                // Item cells are square, mItemSize on each side.
                p.width = mItemSize;
                p.height = mItemSize;
                holder = new ItemViewHolder(v);
            } else {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.item_load_more_simple, parent, false);
                ViewGroup.LayoutParams p = v.getLayoutParams();
                // The footer width comes from mScreenH; its height stays as inflated.
                p.width = mScreenH;
                holder = new FootViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AbsResourceController.ItemViewHolder) {
                AbsResourceController.ItemViewHolder viewHolder = (AbsResourceController.ItemViewHolder) holder;
                viewHolder.bindModel(mItemModels.get(position));
            } else if (holder instanceof AbsResourceController.FootViewHolder) {
                AbsResourceController.FootViewHolder viewHolder = (AbsResourceController.FootViewHolder) holder;
                // The footer is bound hidden and in NOMORE, so its click never calls onLoadMore.
                viewHolder.setVisible(false);
                viewHolder.changeState(FootViewHolder.NOMORE);
            }
        }

        @Override
        public int getItemCount() {
            // An empty list gives no rows at all, not even the footer; otherwise one extra row
            // holds the footer, e.g. 6 models give 7 rows.
            return mItemModels == null || mItemModels.size() == 0 ? 0 : mItemModels.size() + 1;
        }
    }
}
