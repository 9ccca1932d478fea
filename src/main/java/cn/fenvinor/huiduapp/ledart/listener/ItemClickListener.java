/*
 * Callback that reports a clicked item's view and its position.
 */
package cn.fenvinor.huiduapp.ledart.listener;

import android.view.View;

/**
 * Item click callback
 */
public interface ItemClickListener {

    void onItemClick(View view, int position);
}
