/*
 * One cell model of the image drag-sort list. The drag and context-menu flags, the image and the
 * gif flag are fixed at construction; position, selection, thumbnail and type have setters.
 */
package cn.fenvinor.huiduapp.ledart.entity.model.sc;

import android.graphics.Bitmap;

import cn.fenvinor.singlecolor.model.widget.Image;

/**
 * One cell of an image area's drag-sort list: the image, its thumbnail and the cell's state.
 * ADD is the trailing "add image" cell.
 */
public class ImageDragSortingModel {

    /**
     * A cell is COMMON unless setType(ADD) marks it as the add cell.
     */
    public enum Type {COMMON, ADD}

    /**
     * Changeable through setPosition, so a cell can be renumbered after a reorder.
     */
    private int position;
    private boolean selectState;
    /**
     * This and canShowContextMenu are set only by the constructor.
     */
    private boolean canLongPressDrag;
    private boolean canShowContextMenu;
    private Image image;
    /**
     * Can be replaced through setBitmap after construction, unlike the image it shows.
     */
    private Bitmap bitmap;
    private boolean gif;
    /**
     * The constructor leaves this at COMMON, so an ADD cell needs a setType call.
     */
    private Type type = Type.COMMON;

    public ImageDragSortingModel(int position, boolean selectState, boolean canLongPressDrag,
                                 boolean canShowContextMenu, Image image, Bitmap bitmap, boolean gif) {
        this.position = position;
        this.selectState = selectState;
        this.canLongPressDrag = canLongPressDrag;
        this.canShowContextMenu = canShowContextMenu;
        this.image = image;
        this.bitmap = bitmap;
        this.gif = gif;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelectState() {
        return selectState;
    }

    public void setSelectState(boolean selectState) {
        this.selectState = selectState;
    }

    public boolean isCanLongPressDrag() {
        return canLongPressDrag;
    }

    public boolean isCanShowContextMenu() {
        return canShowContextMenu;
    }

    public Image getImage() {
        return image;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isGif() {
        return gif;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
