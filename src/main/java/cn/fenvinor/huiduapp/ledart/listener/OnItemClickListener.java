/*
 * Declares one callback that receives the clicked view and its integer position.
 */
package cn.fenvinor.huiduapp.ledart.listener;

import android.view.View;

public interface OnItemClickListener {
    /***
     * RecyclerView item单击回调
     */
    void onItemClick(View view, int position);
}
