package cn.fenvinor.view.recycleview.swipe;

/**
 * 功能描述：侧滑菜单状态
 */
public interface SwipeMenuStateListener {

    /**
     * 打开item菜单
     */
    void onMenuRightOpen();

    /**
     * 关闭item菜单
     */
    void onMenuRightClose();

}
