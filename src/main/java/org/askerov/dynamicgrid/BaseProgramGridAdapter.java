package org.askerov.dynamicgrid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Base dynamic grid adapter for program items.
 * <p>Each cell shows four content indicator dots and a delete button that is
 * visible while the grid is in edit mode. Subclasses bind their data in
 * {@link #initItem(Object, ViewHolder)} and are told about removed items in
 * {@link #onItemDelete(Object, int)}.</p>
 */
public abstract class BaseProgramGridAdapter extends BaseDynamicGridAdapter implements DeleteableGrid {


    /**
     * Needed by showDeleteBtn and hideDeleteBtn to reach the cells currently on screen.
     */
    private DynamicGridView mGridView;

    /**
     * Mirrors the grid's edit mode. getView reads it so cells bound later show or hide the delete
     * button to match.
     */
    private boolean isEditMode;

    public BaseProgramGridAdapter(Context context, DynamicGridView gridView, int columnCount) {
        super(context, columnCount);
        mGridView = gridView;
        initEditModeChangeListener(gridView);
    }

    /**
     * @param context     context
     * @param gridView    grid view this adapter belongs to
     * @param items       List of data for grid view
     * @param columnCount number of columns
     */
    public BaseProgramGridAdapter(Context context, DynamicGridView gridView, List<?> items, int columnCount) {
        super(context, items, columnCount);
        mGridView = gridView;
        initEditModeChangeListener(gridView);
    }

    /**
     * Initialize your views from grid cells
     *
     * @param item       single dynamic grid cell
     * @param itemHolder view holder
     */
    public abstract void initItem(Object item, ViewHolder itemHolder);


    /**
     * Simple implementation of View holder pattern
     */
    public class ViewHolder {

        private ImageView dot1,dot2,dot3,dot4;
        private ImageView delete;
        /**
         * Position of the cell this holder is bound to. It is reset on every getView because
         * holders are reused for other positions.
         */
        private int position;

        public ViewHolder(View pView) {
            dot1 = (ImageView) pView.findViewById(R.id.dot1);
            dot2 = (ImageView) pView.findViewById(R.id.dot2);
            dot3 = (ImageView) pView.findViewById(R.id.dot3);
            dot4 = (ImageView) pView.findViewById(R.id.dot4);
            delete = (ImageView)pView.findViewById(R.id.delete_btn);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //移除该项
                    Object item = getItem(position);
                    // Removal is by item, not index, and happens before onItemDelete, so the
                    // subclass sees the list without it.
                    getItems().remove(item);
                    onItemDelete(item,position);
                    notifyDataSetChanged();
                }
            });

        }

        /**
         * Each dot shows its own colour when present and the gray shape otherwise.
         */
        public void hasText(boolean has){
            dot1.setImageResource(has?R.drawable.shape_dot1:R.drawable.shape_gray);
        }
        public void hasOther(boolean has){
            dot2.setImageResource(has?R.drawable.shape_dot2:R.drawable.shape_gray);

        }
        public void hasImage(boolean has){
            dot3.setImageResource(has?R.drawable.shape_dot3:R.drawable.shape_gray);
        }
        public void hasVideo(boolean has){
            dot4.setImageResource(has?R.drawable.shape_dot4:R.drawable.shape_gray);

        }
        public void setPosition(int position){
            this.position = position;
        }
    }


    /**
     * Registered by both constructors so isEditMode follows the grid's changes.
     */
    public void initEditModeChangeListener(DynamicGridView gridView){
        gridView.setOnEditModeChangeListener(new DynamicGridView.OnEditModeChangeListener() {
            @Override
            public void onEditModeChanged(boolean isEditMode) {
               BaseProgramGridAdapter.this.isEditMode = isEditMode;
            }
        });
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ViewHolder viewHolder;
        //First let's verify the convertView is not null
        if (convertView != null) {
            //Since we must always return the same type of View
            //we can just typecast its tag to ViewHolder
            itemView = convertView;
            // Only this method creates and tags item views, so the tag is always a ViewHolder.
            viewHolder = (ViewHolder) itemView.getTag();
        } else {
            //otherwise we inflate the layout describing what we want
            itemView = View.inflate(getContext(), R.layout.program_grid_item, null);
            //Now we create a new ViewHolder and bind the inflated view to it
            viewHolder = new ViewHolder(itemView);
            //We also set the ViewHolder as the tag for the View being returned
            itemView.setTag(viewHolder);
        }

        viewHolder.setPosition(position);
        initItem(getItem(position), viewHolder);

        // Set on every bind so a recycled cell does not keep the previous mode's visibility.
        viewHolder.delete.setVisibility(isEditMode?View.VISIBLE:View.INVISIBLE);

        return itemView;
    }

    @Override
    public void showDeleteBtn() {
        // Acts only on child views now attached. Cells bound later take their visibility from
        // isEditMode in getView.
        int cnt = mGridView.getChildCount();
        for(int i=0;i<cnt;++i){
            View view = mGridView.getChildAt(i);
            view.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideDeleteBtn() {
        int cnt = mGridView.getChildCount();
        for(int i=0;i<cnt;++i){
            View view = mGridView.getChildAt(i);
            view.findViewById(R.id.delete_btn).setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Called after the item is removed from the list and before the grid is refreshed; position is
     * where the item was.
     */
    public abstract void onItemDelete(Object item,int position);
}
