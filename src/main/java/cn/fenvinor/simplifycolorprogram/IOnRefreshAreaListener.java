package cn.fenvinor.simplifycolorprogram;

/**
 * 子节目是否有更改的监听
 */
public interface IOnRefreshAreaListener {
    /**
     * 有子节目更改刷新界面
     */
    void refresh();

    /**
     * 无子节目更改，无刷新
     */
    void stop();
}
