/*
 * Pairs a hub type name with a count, and is Serializable because SelectionCard holds a list of
 * these.
 */
package cn.fenvinor.huiduapp.modelselection.selectionmodel;

import java.io.Serializable;

public class SelectionHub implements Serializable {
    public String type;
    public int count;
}
