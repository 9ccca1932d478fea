/*
 * Shows the areas of one Program as a list that can be reordered by dragging left or right, and
 * reports taps, deletions and moves to an AreaListListener. setProgram stores the program, and
 * loadAreas copies the program's children, cast to Area, into a local list that drives every
 * binding. A drag reorders only this local list and passes the from and to positions to the
 * listener. The program itself is not reordered here, and a later loadAreas rebuilds the list in
 * the program's order. Picking a row up scales it up. Releasing it scales it back and then rebinds
 * every row so the subscripts are recomputed.
 */
package cn.fenvinor.huiduapp.fullcolor.program.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.view.recycleview.ItemTouchCallback;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Program;

import java.util.ArrayList;
import java.util.List;

public class AreaListAdapter extends RecyclerView.Adapter<AreaListAdapter.AreaViewHolder>
    implements ItemTouchCallback.ItemTouchAdapter {
    private Program program;
    /**
     * Holds the program's children in display order. loadAreas clears and refills it, and
     * onItemMove reorders it in place.
     */
    private List<Area> areas;

    private AreaListListener listener;

    public AreaListAdapter() {
        areas = new ArrayList<>();
    }

    public void setProgram(Program program) {
        this.program = program;
        loadAreas();
    }

    /**
     * With a null program the list is left empty. Every child is cast to Area, so a child of
     * another type throws ClassCastException here.
     */
    public void loadAreas() {
        areas.clear();
        if (program != null) {
            for (int i = 0; i < program.getChildCount(); i++) {
                Area area = (Area) program.getChildAt(i);
                areas.add(area);
            }
        }
        // A full refresh, since any number of rows may have changed.
        notifyDataSetChanged();
    }

    public void setListener(AreaListListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_area, parent, false);
        return new AreaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AreaViewHolder holder, int position) {
        boolean isLast = position == areas.size() - 1;
        holder.bind(areas.get(position), isLast);
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    class AreaViewHolder extends RecyclerView.ViewHolder {
        private ImageView typeIcon;
        private ImageView deleteButton;
        private TextView subscriptText;

        private Area area;

        public AreaViewHolder(View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.img_area);
            deleteButton = itemView.findViewById(R.id.img_delete);
            subscriptText = itemView.findViewById(R.id.tv_subscript);

            // The listeners are set once per holder and read the holder's area field, which bind
            // replaces, so a click reports whichever area the row currently shows.
            deleteButton.setOnClickListener(this::onDeleteClick);
            itemView.setOnClickListener(this::onItemClick);

        }

        private void onDeleteClick(View view) {
            if (listener != null) {
                listener.onAreaDeleted(area);
            }
        }

        private void onItemClick(View view) {
            if (listener != null) {
                listener.onAreaSelected(area);
            }
        }

        public void bind(Area area, boolean isLast) {
            this.area = area;

            // Pick the icon by the area's content type
            int areaType = area.getAreaType();
            // Types 1 to 8 each have their own drawable. Any other value falls through to the
            // custom icon.
            if (areaType == 4) {
                typeIcon.setImageResource(R.drawable.text_area);
            }
            else if (areaType == 3) {
                typeIcon.setImageResource(R.drawable.clock_area);
            }
            else if (areaType == 1) {
                typeIcon.setImageResource(R.drawable.image_area);
            }
            else if (areaType == 2) {
                typeIcon.setImageResource(R.drawable.video_area);
            }
            else if (areaType == 5) {
                typeIcon.setImageResource(R.drawable.temp_area);
            }
            else if (areaType == 6) {
                typeIcon.setImageResource(R.drawable.humidity_area);
            }
            else if (areaType == 7) {
                typeIcon.setImageResource(R.drawable.timing_area);
            }
            else if (areaType == 8) {
                typeIcon.setImageResource(R.drawable.animation_text_icon);
            }
            else {
                typeIcon.setImageResource(R.drawable.custom_area);
            }

            // Numbers the rows counting down. With 3 areas, position 0 shows 3 and position 2
            // shows 1. It reads getAdapterPosition rather than the bound position, and the full
            // refresh in onItemClear rebinds every row, so the numbers follow a drag.
            subscriptText.setText(String.valueOf(getItemCount() - getAdapterPosition()));
        }
    }

    @Override
    public boolean onItemMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromh, RecyclerView.ViewHolder toh) {
        int fromPos = fromh.getAdapterPosition();
        int toPos = toh.getAdapterPosition();
        // A position at or past the list size is logged, and the move is refused by returning
        // false.
        if (fromPos < areas.size() && toPos < areas.size()) {
            // Removing and then inserting shifts the rows in between. Moving 0 to 2 in [A, B, C]
            // gives [B, C, A].
            Area area = areas.remove(fromPos);
            areas.add(toPos, area);
            notifyItemMoved(fromPos, toPos);
            if (listener != null) {
                listener.onItemMoved(fromPos, toPos);
            }
            return true;
        } else {
            Log.d("AreaListAdapter", "onMove:: illegal position, from: " + fromPos + ", to: " + toPos);
        }
        return false;
    }

    @Override
    public int getDragFlags(RecyclerView.ViewHolder vh) {
        // Drags are allowed only left and right.
        return ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder vh) {
        View view = vh.itemView;

        // Grows the picked-up row to 120% over 200 ms. The animation starts from the current
        // scale, so a row that is already scaled does not jump.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 1.2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), 1.2f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(scaleX, scaleY);
        set.start();
    }

    @Override
    public void onItemClear(RecyclerView recyclerView, RecyclerView.ViewHolder vh) {
        View view = vh.itemView;

        // Shrinks the row back to normal size from wherever the grow animation left it.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(scaleX, scaleY);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Rebinds all rows once the shrink finishes, so each subscript matches the row's
                // new position after a drag.
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }


    /**
     * Callbacks for the screen that owns this adapter. Every one of them is skipped when no
     * listener is set.
     */
    public interface AreaListListener {
        void onItemMoved(int fromPos, int toPos);

        void onAreaSelected(Area area);

        void onAreaDeleted(Area area);
    }
}
