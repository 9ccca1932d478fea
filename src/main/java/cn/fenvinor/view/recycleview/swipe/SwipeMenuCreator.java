/*
 * Fills the left and right swipe menus for the item at a position.
 */
package cn.fenvinor.view.recycleview.swipe;

import com.yanzhenjie.recyclerview.swipe.SwipeMenu;

/**
 * 功能描述：item侧滑菜单生成
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position);
}
