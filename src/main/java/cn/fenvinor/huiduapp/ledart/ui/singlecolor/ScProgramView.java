package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import cn.fenvinor.huiduapp.ledart.entity.model.sc.ImageDragSortingModel;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.BaseKeyboardFragment;
import cn.fenvinor.huiduapp.ledart.ui.view.IDragSortingContextMenuListener;
import cn.fenvinor.singlecolor.model.Area;

/**
 * @description: 节目界面管理
 */
public interface ScProgramView {

    //更新显示内容
    void showData(Object modelData);
    //打开内容编辑界面
    void setContextMenuListener(IDragSortingContextMenuListener itemListener);
    //获取屏幕信息
    Area getArea();
    //拖拽排序
    void showContextMenu(ImageDragSortingModel sortingModel,int[] endPos);
    //App内部事件
    void showDialogFragment(BaseKeyboardFragment keyboardFragment);

    /**
     * Colour level of the screen being edited.
     */
    int getColorLevel();

    //显示toast
    void showToast(String msg);
    //获取当前行数
    int getGrayLevel();
    //进度条框
    void showDialog(boolean show, boolean showSubtitle, String title, String content);
}
