/*
 * Serializable pair of a hub type string and a count.
 */
package cn.fenvinor.huiduapp.ledart.ui.recommend;

import java.io.Serializable;

public class SelectionHub implements Serializable {
    public String type;
    public int count;
}
