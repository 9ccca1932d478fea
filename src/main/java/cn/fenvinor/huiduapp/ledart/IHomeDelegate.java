/*
 * Declares a one-method interface through which callers ask an implementer for a CardConfig.
 */
package cn.fenvinor.huiduapp.ledart;

import com.fenvinor.applibs.common.model.CardConfig;

/**
 * 主界面委托
 */
public interface IHomeDelegate {

    /**
     * The implementer chooses which CardConfig is returned; the interface declares no rule for
     * null.
     */
    CardConfig getCurrentCard();
}
