/*
 * Calls the pages make outward: thumbnails, selection lookup and toggle, program membership,
 * loading flag and preview.
 */
package cn.fenvinor.huiduapp.fullcolor.program.b;

import android.widget.ImageView;

import java.util.List;

public interface ProgramCallback {

    void loadThumbnail(String key, ImageView imageView);

    boolean isSelected(String path);

    boolean isInProgram(String path);

    void setLoading(boolean loading);

    boolean toggleSelection(MediaItem item, boolean selected);

    void onPreview(List<MediaItem> items, int adapterPosition);
}
