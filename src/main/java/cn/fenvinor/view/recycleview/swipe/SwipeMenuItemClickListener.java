/*
 * Callback receiving the bridge object for a tapped swipe-menu item.
 */
package cn.fenvinor.view.recycleview.swipe;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;

/**
 * 功能描述：item侧滑菜单点击事件
 */
public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeMenuBridge menuBridge);
}
