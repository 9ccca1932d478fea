package cn.fenvinor.view.recycleview;

import android.support.v7.widget.LinearSnapHelper;

/**
 * Snaps a scrolled list so that one item rests in its middle.
 */
public class ItemSnapHelper extends LinearSnapHelper {
}
