/*
 * Receives the media item list whenever it changes.
 */
package cn.fenvinor.huiduapp.fullcolor.program.b;

import java.util.List;

public interface ItemsListener {
    void onItemsChanged(List<MediaItem> items);
}
