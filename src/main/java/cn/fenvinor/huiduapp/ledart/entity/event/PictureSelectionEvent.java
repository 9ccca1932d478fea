/*
 * Pairs an integer tag with a list of selected PictureSelectionModel entries, and both public
 * fields can be reassigned after construction.
 */
package cn.fenvinor.huiduapp.ledart.entity.event;

import cn.fenvinor.huiduapp.ledart.entity.model.PictureSelectionModel;

import java.util.List;

public class PictureSelectionEvent {
    public int tag;
    public List<PictureSelectionModel> selectedModels;

    public PictureSelectionEvent(int tag, List<PictureSelectionModel> selectedModels) {
        this.tag = tag;
        this.selectedModels = selectedModels;
    }
}
