/*
 * Declares two callbacks: one given a card name, one taking no arguments.
 */
package cn.fenvinor.huiduapp.ledart.listener;

public interface OnSubmitTaskListener {
    void onChooseCard(String cardName);
    void onSubmitTaskToDefaultDevice();
}
