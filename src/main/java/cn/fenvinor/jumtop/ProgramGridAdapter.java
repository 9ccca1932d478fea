/*
 * Adapter for one page's cells: getView inflates a cell layout or reuses one, keeps its ViewHolder
 * in the view tag, leaves binding of item data to the subclass's initItem, then shows the
 * selection mark only at mSelectedPosition.
 */
package cn.fenvinor.jumtop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.R;

public abstract class ProgramGridAdapter extends BaseDynamicGridAdapter {
    /**
     * Slot on this adapter's page; -1 shows no mark.
     */
    private int mSelectedPosition = -1;

    protected ProgramGridAdapter(Context context, int columnCount) {
        super(context, columnCount);
    }

    public ProgramGridAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder itemHolder;
        if (convertView != null) {
            itemHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(getContext(), R.layout.normal_grid_item, null);
            itemHolder = new ViewHolder(convertView);
            convertView.setTag(itemHolder);
        }
        initItem(getItem(position), itemHolder);
        // Set after initItem, so a mark change made in initItem is replaced here.
        itemHolder.isSelected(position == mSelectedPosition);

        return convertView;
    }

    public abstract void initItem(Object itemData, ViewHolder itemHolder);

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        // Redraws the cells so the mark moves.
        notifyDataSetChanged();
    }

    /**
     * Each of the four dots shows its own drawable when its flag is true and a gray one otherwise;
     * the mark is made INVISIBLE rather than GONE, so the cell keeps its layout.
     */
    public class ViewHolder {
        private ImageView dot1;
        private ImageView dot2;
        private ImageView dot3;
        private ImageView dot4;

        private ImageView mark;

        public ViewHolder(View item) {
            dot1 = (ImageView) item.findViewById(R.id.dot1);
            dot2 = (ImageView) item.findViewById(R.id.dot2);
            dot3 = (ImageView) item.findViewById(R.id.dot3);
            dot4 = (ImageView) item.findViewById(R.id.dot4);

            mark = (ImageView) item.findViewById(R.id.selected_mark);
        }

        public void hasText(boolean hasText) {
            dot1.setImageResource(hasText ? R.drawable.shape_dot1 : R.drawable.shape_gray);
        }

        public void hasOther(boolean hasOther) {
            dot2.setImageResource(hasOther ? R.drawable.shape_dot2 : R.drawable.shape_gray);
        }

        public void hasImage(boolean hasImage) {
            dot3.setImageResource(hasImage ? R.drawable.shape_dot3 : R.drawable.shape_gray);
        }

        public void hasVideo(boolean hasVideo) {
            dot4.setImageResource(hasVideo ? R.drawable.shape_dot4 : R.drawable.shape_gray);
        }

        public void isSelected(boolean isSelected) {
            mark.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
