/*
 * Carries a list of CardConfig entries, kept by reference, so later changes to that list are seen
 * by readers.
 */
package cn.fenvinor.huiduapp.ledart.entity.event;

import com.fenvinor.applibs.common.model.CardConfig;

import java.util.List;

public class HomeMessageEvent {
    List<CardConfig> localCardsList;

    public HomeMessageEvent(List<CardConfig> localCardsList) {
        this.localCardsList = localCardsList;
    }

    public List<CardConfig> getLocalCardsList() {
        return localCardsList;
    }
}
