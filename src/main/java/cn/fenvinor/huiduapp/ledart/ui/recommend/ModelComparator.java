/*
 * Orders CardModel objects by the position of their name in a fixed model list. Names not in the
 * list rank after every listed one and tie with each other.
 */
package cn.fenvinor.huiduapp.ledart.ui.recommend;

import java.util.Comparator;

public class ModelComparator implements Comparator {
    private final static String[] MODEL_ORDER = {
            /*0*/"D15", "D10", "D35", "D30",
            /*4*/"V10",
            /*5*/"C15C", "C15", "C10C", "C10", "C35", "C30",
            /*11*/"A30", "A30+", "A3", "A6", "A4", "A5", "A601", "A602", "A603",
            /*20*/"VP210",
            /*21*/"T901"
    };

    @Override
    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so arguments that are not CardModel make the cast throw
        // ClassCastException.
        return compareModels((CardModel)o1, (CardModel)o2);
    }

    public int compareModels(CardModel o1, CardModel o2) {
        // Returns the difference of two indices in 0..22, so it cannot overflow; for example D15
        // (0) against C15 (6) gives −6.
        return this.modelIndex(o1.name) - this.modelIndex(o2.name);
    }

    private int modelIndex(String model) {
        for (int i = 0; i < MODEL_ORDER.length; i++)
            if (MODEL_ORDER[i].equals(model)) return i;
        return MODEL_ORDER.length;
    }
}
