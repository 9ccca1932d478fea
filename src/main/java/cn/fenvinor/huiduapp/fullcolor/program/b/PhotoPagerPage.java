/*
 * Shows a list of media items as a swipeable full-screen pager of photos, each with a selection
 * mark. The pager and its adapter are built once in the constructor. show swaps in the caller's
 * list, refreshes the adapter, jumps to the given position and attaches the pager to container if
 * it has no parent yet. setPrimaryItem tracks the visible page and calls reset on the previous
 * page's PhotoView when the user moves away. Tapping a mark goes through the callback, so
 * setCallback must run before any mark is tapped.
 */
package cn.fenvinor.huiduapp.fullcolor.program.b;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling.SViewPager;
import cn.fenvinor.view.photoview.PhotoView;

import java.io.File;
import java.util.List;

public class PhotoPagerPage extends ProgramPage {
    private ViewPager pager;
    /**
     * The list passed to show, kept by reference. Changes the caller makes appear only after the
     * next notifyDataSetChanged.
     */
    private List<MediaItem> items;
    private PhotoPagerAdapter adapter;
    /**
     * Page last reported as primary; used to reset the page that is left.
     */
    private PhotoPageHolder currentHolder;

    public PhotoPagerPage(Context context, ViewGroup container) {
        super(context, container);
        setupPager(container);
    }

    public void setupPager(ViewGroup container){
        pager = new SViewPager(container.getContext());
        pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new PhotoPagerAdapter();
        pager.setAdapter(adapter);
        // One page is kept alive on each side of the current one.
        pager.setOffscreenPageLimit(1);
    }

    @Override
    public void show(List<MediaItem> items, int position) {
        this.items = items;
        // Notifying first lets the pager see the new count before setCurrentItem, which clamps the
        // position to the adapter's range.
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(position);
        // Adding a view that already has a parent would throw, so the pager is attached only once
        // across repeated shows.
        if(pager.getParent()==null){
            this.container.addView(pager);
        }
    }

    /**
     * Only detaches the pager. The adapter and its list stay for the next show.
     */
    public void hide() {
        this.container.removeView(pager);
    }

    @Override
    public void pause() {
    }

    @Override
    public void release() {
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the holder returned by instantiateItem, so its root view is what was
            // added.
            container.removeView(((PhotoPageHolder) object).rootView);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-create the live pages,
            // so each page is rebound from the new list.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // setPrimaryItem fires repeatedly for the same page; comparing against object resets
            // only when the visible page has actually changed.
            if (currentHolder != null && currentHolder != object) {
                currentHolder.photoView.reset();
            }
            currentHolder = (PhotoPageHolder) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; the next steps bind it and then add it to container at
            // index 0.
            View rootView = View.inflate(container.getContext(), R.layout.item_fc_big_image_page, null);
            PhotoPageHolder holder = new PhotoPageHolder(rootView);
            // items is non-null here, because getCount returns 0 for null and no page is then
            // created.
            holder.bind(items.get(position));
            container.addView(rootView, 0);
            return holder;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's view belongs to a holder when it is that holder's root view.
            return view.equals(((PhotoPageHolder) object).rootView);
        }
    }

    private class PhotoPageHolder implements View.OnClickListener{
        public PhotoView photoView;
        public View rootView;
        public MediaItem item;
        private ImageView staticCloudIcon;
        private ImageView uploadCloudIcon;
        public ImageView selectedMark;
        public ProgressBar progress;

        public PhotoPageHolder(View rootView) {
            {
                this.rootView = rootView;
                photoView = (PhotoView) rootView.findViewById(R.id.image);
                staticCloudIcon = (ImageView) rootView.findViewById(R.id.static_cloud);
                uploadCloudIcon = (ImageView) rootView.findViewById(R.id.upload_cloud);
                selectedMark = (ImageView) rootView.findViewById(R.id.selected_mark);
                progress = (ProgressBar) rootView.findViewById(R.id.upload_progress);
                // The mark is the only view in a page that takes clicks.
                selectedMark.setOnClickListener(this);
            }
        }

        public void bind(MediaItem item) {
            this.item = item;
            {
                String fileUri = "file://" + this.item.path;
                com.bumptech.glide.Glide.with(photoView)
                        .load(new File(this.item.path))
                        .into(photoView);
            }
            // Writes the same flag back to the item and sets the matching checked or unchecked
            // image.
            setSelected(this.item.selected);
            // Upload badges are always hidden in this pager.
            hideBadges();
        }

        public void setSelected(boolean selected) {
            {
                this.item.selected = selected;
                if (selected) {
                    selectedMark.setImageResource(R.drawable.checked);
                } else {
                    selectedMark.setImageResource(R.drawable.uncheck);
                }

            }
        }

        public void hideBadges() {
            {
                staticCloudIcon.setVisibility(View.GONE);
                uploadCloudIcon.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Requests the opposite state, but the mark shows whatever toggleSelection returns
            // rather than the requested value.
            boolean isSelected = !item.selected;
            {
                boolean newState = callback.toggleSelection(item, isSelected);
                setSelected(newState);
            }
        }
    }


}
