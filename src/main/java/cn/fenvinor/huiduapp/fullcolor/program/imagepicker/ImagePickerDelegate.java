package cn.fenvinor.huiduapp.fullcolor.program.imagepicker;

import android.widget.ImageView;

import java.util.List;

/**
 * Callbacks from the grid and detail controllers to the screen that hosts them.
 */
public interface ImagePickerDelegate {

    /**
     * 资源类型
     */
    int TYPE_IMAGE = 0;
    /**
     * Compared against mType. Any value other than TYPE_IMAGE is loaded as video.
     */
    int TYPE_VIDEO = 1;

    /**
     * 选中条目的回调
     *
     * @param itemModel  条目
     * @param isSelected 选中/取消选中
     */
    boolean onSelectItem(PickerItemModel itemModel, boolean isSelected);

    void displayBigImage(List<PickerItemModel> itemModels, int position);

    /**
     * 选中的集合中是否包含该条目
     *
     * @param path 资源路径
     */
    boolean isItemSelected(String path);

    /**
     * 该资源是否可用
     */
    boolean isVideoSupport(String path);

    /**
     * 拉取资源完毕的回调
     *
     * @param cloudRes 是否是云端资源
     */
    void onDisplayFinish(boolean cloudRes);

    /**
     * 加载视频预览图
     *
     * @param videoUri  视频地址
     * @param imageView 显示预览的视图
     */
    void displayVideoPreview(String videoUri, ImageView imageView);

    /**
     * 视图是否可见
     */
    boolean isViewVisible();
}
