/*
 * Serializable holder pairing a public text label with an integer value.
 */
package cn.fenvinor.huiduapp.ledart.ui.recommend;

import java.io.Serializable;

/**
 * 标签
 */
public class LabelValue implements Serializable {

    public String label;

    public int value;
}
