/*
 * Exposes the currently selected card configuration to fragments that display it.
 */
package cn.fenvinor.huiduapp.ledart;

import com.fenvinor.applibs.common.model.CardConfig;

public interface CardProvider {
    CardConfig getCurrentCard();
}
