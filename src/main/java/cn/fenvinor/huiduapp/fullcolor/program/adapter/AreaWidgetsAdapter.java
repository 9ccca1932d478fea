/*
 * Lists the child nodes of one AreaView's model as draggable icons with a single highlighted
 * selection, and reports selections, deletions and vertical moves to an AreaWidgetsListener.
 * setAreaView copies the model's children into a local list. Binding then picks each row's icon
 * from the area type: custom areas use tag-based drawables, image areas load the image file
 * through Glide, and video areas use a cached or background-generated thumbnail. Node views are
 * looked up by the node's index in the model, so the AreaView's child views are expected to be in
 * the same order as the model's children. The selection is kept both as an index and as the node
 * itself, so the index can be recovered from the node after a drag.
 */
package cn.fenvinor.huiduapp.fullcolor.program.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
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
import cn.fenvinor.huiduapp.ledart.util.BitmapCache;
import cn.fenvinor.huiduapp.ledart.util.BitmapUtils;
import cn.fenvinor.view.recycleview.ItemTouchCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.galtedex.fullcolorprogram.text.UriUtils;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.ImageAreaView;
import com.galtedex.fullcolorprogram.view.widget.NodeView;
import com.galtedex.fullcolorprogram.view.widget.VideoAreaView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AreaWidgetsAdapter extends RecyclerView.Adapter<AreaWidgetsAdapter.WidgetViewHolder>
        implements ItemTouchCallback.ItemTouchAdapter {
    /**
     * Used for inflating rows, for Glide requests and for UriUtils path lookups in the thumbnail
     * task.
     */
    private Context context;
    private AreaView areaView;
    /**
     * A copy of the model's children in display order. Drags reorder this list only.
     */
    private List<Node> nodes;

    /**
     * The row shown as selected. It starts at 0, so the first row is marked until something else
     * is chosen.
     */
    private int selectedIndex;
    /**
     * The node behind selectedIndex, used to find its new index after a drag. It stays null until
     * a click or setSelectedIndex sets it.
     */
    private Node selectedNode;

    private AreaWidgetsListener listener;

    public AreaWidgetsAdapter(Context context) {
        this.context = context;
        nodes = new ArrayList<>();
    }

    /**
     * Rebuilds nodes from the area's model without sending any change notification.
     * setSelectedIndex, by contrast, does refresh all rows.
     */
    public void setAreaView(AreaView areaView) {
        this.areaView = areaView;
        nodes.clear();
        for (int i = 0; i < areaView.getModel().getChildCount(); i++) {
            Node node = areaView.getModel().getChildAt(i);
            nodes.add(node);
        }
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_fc_areaview_icon, parent, false);
        return new WidgetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    class WidgetViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private ImageView deleteImage;
        private TextView indexText;
        private ImageView selectedMark;

        private Node node;
        /**
         * The position given to the last bind. A click compares it with selectedIndex.
         */
        private int position;

        public WidgetViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.icon);
            deleteImage = itemView.findViewById(R.id.delete_img);
            indexText = itemView.findViewById(R.id.idx_count_text);
            selectedMark = itemView.findViewById(R.id.left_img);

            // Selection listens on the click_layout view rather than on the whole row.
            itemView.findViewById(R.id.click_layout).setOnClickListener(this::onSelectClick);
            deleteImage.setOnClickListener(this::onDeleteClick);
        }

        private void onSelectClick(View view) {
            if (listener != null) {
                // Without a listener nothing happens, not even the highlight change. Clicking the
                // row that is already selected skips the refresh but still reports the node.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    selectedNode = nodes.get(selectedIndex);
                    notifyDataSetChanged();
                }
                listener.onNodeSelected(node);
            }
        }

        private void onDeleteClick(View view) {
            if (listener != null) {
                listener.onNodeDeleted(node);
            }
        }

        @SuppressLint("CheckResult")
        public void bind(int position) {
            // Rejects a stale position, and the row then keeps whatever it last showed.
            if (position < 0 || position >= nodes.size()) {
                return;
            }
            this.position = position;
            node = nodes.get(position);

            // The area's type decides the icon for every row. Only custom areas look at each node
            // individually.
            int areaType = ((Area) areaView.getModel()).getAreaType();
            if (areaType == Area.CUSTOM_AREA) {
                // Area type 0 takes the icon from each node's tag
                loadIcon(node);
            } else if (areaType == Area.IMAGE_AREA) {
                // The cast assumes the view at this node's index is an ImageAreaView. Glide loads
                // the file at that path asynchronously and center-crops it into the icon.
                ImageAreaView imageAreaView = (ImageAreaView) findNodeView(node);
                String path = imageAreaView.getFilePath();
                MultiTransformation<Bitmap> transformation = new MultiTransformation<>(new CenterCrop());
                Glide.with(context)
                        .asBitmap()
                        .load(new File(path))
                        .apply(RequestOptions.bitmapTransform(transformation))
                        .into(iconImage);
            } else if (areaType == Area.VIDEO_AREA) {
                VideoAreaView videoAreaView = (VideoAreaView) findNodeView(node);
                String path = videoAreaView.getModel().getFilePath();
                // The cache is keyed by file path. On a miss, a ThumbnailTask stores its result
                // under the same path, so the next bind of this row finds it.
                Bitmap thumbnail = BitmapCache.getInstance().getBitmap(path);
                if (thumbnail != null) {
                    iconImage.setImageBitmap(thumbnail);
                } else {
                    new ThumbnailTask().execute(path);
                }
            }

            // The selected row swaps its 1-based number for the mark. With selectedIndex 0, row 0
            // shows the mark and row 1 shows 2.
            if (position == selectedIndex) {
                indexText.setVisibility(View.INVISIBLE);
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                indexText.setText(String.valueOf(position + 1));
                indexText.setVisibility(View.VISIBLE);
                selectedMark.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Maps a model node to its view by taking the AreaView child at the node's index in the
         * model.
         */
        private NodeView findNodeView(Node node) {
            Area area = (Area) areaView.getModel();
            int idx = area.indexOfChild(node);
            NodeView nodeView = (NodeView) areaView.getChildAt(idx);
            return nodeView;
        }

        private void loadIcon(Node node) {
            // A tag that matches no case leaves the icon unchanged.
            switch (node.getTag()) {
                case "Text":
                    iconImage.setImageResource(R.drawable.text_area);
                    break;
                case "Clock":
                    iconImage.setImageResource(R.drawable.clock_area);
                    break;
                case "Image":
                    // Reads this.node, which bind has just set to the same node it passes in.
                    ImageAreaView imageAreaView = (ImageAreaView) findNodeView(this.node);
                    String path = imageAreaView.getFilePath();
                    MultiTransformation<Bitmap> transformation = new MultiTransformation<>(new CenterCrop());
                    Glide.with(context)
                            .asBitmap()
                            .load(new File(path))
                            .apply(RequestOptions.bitmapTransform(transformation))
                            .into(iconImage);
                    break;
                case "Video":
                    VideoAreaView videoAreaView = (VideoAreaView) findNodeView(this.node);
                    String videoPath = videoAreaView.getModel().getFilePath();
                    Bitmap thumbnail = BitmapCache.getInstance().getBitmap(videoPath);
                    if (thumbnail != null) {
                        iconImage.setImageBitmap(thumbnail);
                    } else {
                        new ThumbnailTask().execute(videoPath);
                    }
                    break;
                case "Temperature":
                    iconImage.setImageResource(R.drawable.temp_area);
                    break;
                case "Humidity":
                    iconImage.setImageResource(R.drawable.humidity_area);
                    break;
                case "Time":
                    iconImage.setImageResource(R.drawable.timing_area);
                    break;
                case "AnimationText":
                    iconImage.setImageResource(R.drawable.animation_text_icon);
                    break;
            }
        }

        @SuppressLint("StaticFieldLeak")
        private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
            private String filePath;
            /**
             * Captured when the task is created, before recycling can rebind the holder to another
             * node.
             */
            private final Node boundNode = node;

            @Override
            protected Bitmap doInBackground(String... paths) {
                // Kept as the cache key, which matches the path that bind looks up.
                filePath = paths[0];
                Uri uri = Uri.parse(filePath);
                // Plain http addresses get no thumbnail. Every other scheme, https included, is
                // resolved through UriUtils, and one that resolves to no path gets none either.
                if ("http".equals(uri.getScheme())) {
                    return null;
                }
                String path = UriUtils.getPath(uri, context);
                if (path == null) {
                    return null;
                }
                // MINI_KIND asks the platform for the smaller of its video thumbnail sizes.
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path,
                        MediaStore.Video.Thumbnails.MINI_KIND);
                return thumbnail;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showThumbnail(bitmap);
            }

            protected void showThumbnail(Bitmap thumbnail) {
                // A null result leaves the icon unchanged and caches nothing. The circular copy is
                // the one cached, so later cache hits show the same shape.
                if (thumbnail != null) {
                    thumbnail = BitmapUtils.toCircle(thumbnail);
                    BitmapCache.getInstance().putBitmap(filePath, thumbnail);
                    // If the holder has been rebound to another node in the meantime, the bitmap
                    // is cached but not shown.
                    if (boundNode == node) {
                        iconImage.setImageBitmap(thumbnail);
                    }
                }
            }
        }
    }


    @Override
    public boolean onItemMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromh, RecyclerView.ViewHolder toh) {
        int fromPos = fromh.getAdapterPosition();
        int toPos = toh.getAdapterPosition();
        // A position at or past the list size is logged, and the move is refused by returning
        // false.
        if (fromPos < nodes.size() && toPos < nodes.size()) {
            // Removing and then inserting shifts the rows in between. Moving 2 to 0 in [A, B, C]
            // gives [C, A, B].
            Node node = nodes.remove(fromPos);
            nodes.add(toPos, node);
            notifyItemMoved(fromPos, toPos);
            if (listener != null) {
                listener.onItemMoved(fromPos, toPos);
            }
            return true;
        } else {
            Log.d("AreaWidgetsAdapter", "onMove:: illegal position, from: " + fromPos + ", to: " + toPos);
        }
        return false;
    }

    @Override
    public int getDragFlags(RecyclerView.ViewHolder vh) {
        // Drags are allowed only up and down.
        return ItemTouchHelper.UP | ItemTouchHelper.DOWN;
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder vh) {
        View view = vh.itemView;

        // Grows the picked-up row to 120% over 200 ms, starting from its current scale.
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
                // Keep the selection on the same node after a drag
                selectedIndex = nodes.indexOf(selectedNode);
                // If the selected node was dragged from 0 to 2, selectedIndex is now 2 before this
                // refresh moves the mark and renumbers the rows. If no node was ever selected,
                // indexOf(null) gives -1 and no row shows the mark.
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
     * Selects a row from outside. With a non-empty list the index must be in range, or nodes.get
     * throws. With an empty list only the index is stored.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (nodes.size() > 0) {
            selectedNode = nodes.get(selectedIndex);
        }
        notifyDataSetChanged();
    }


    public void setListener(AreaWidgetsListener listener) {
        this.listener = listener;
    }


    /**
     * Callbacks for the screen that owns this adapter. Selection and deletion are reported only
     * when a listener is set.
     */
    public interface AreaWidgetsListener {
        void onItemMoved(int fromPos, int toPos);

        void onNodeSelected(Node node);

        void onNodeDeleted(Node node);
    }
}
