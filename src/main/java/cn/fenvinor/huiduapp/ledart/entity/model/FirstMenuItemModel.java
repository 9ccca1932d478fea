package cn.fenvinor.huiduapp.ledart.entity.model;

/**
 * One entry of the single-colour editor's top menu: the program or one of its areas (the node).
 */
public class FirstMenuItemModel {
    private final String title;
    private final boolean deletable;
    private boolean selectedState;
    private final Object node;

    public FirstMenuItemModel(String title, boolean deletable, boolean selectedState, Object node) {
        this.title = title;
        this.deletable = deletable;
        this.selectedState = selectedState;
        this.node = node;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isSelectedState() {
        return selectedState;
    }

    public void setSelectedState(boolean selectedState) {
        this.selectedState = selectedState;
    }

    public Object getNode() {
        return node;
    }
}
