package cn.fenvinor.huiduapp.ledart.listener;

/**
 * Reports either the id of a card picked from the device list or a smart button click to the
 * implementer.
 */
public interface ActionCallback {

    void onCardPicked(String cardId);

    void onSmartButtonClick();
}
