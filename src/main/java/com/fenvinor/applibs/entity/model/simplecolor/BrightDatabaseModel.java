/*
 * Database row, mapped through xUtils annotations to the table brightDatabaseModel, that keeps
 * four string items keyed by a card id. The no-argument constructor leaves every field null so the
 * library can fill it when reading rows, while the five-argument constructor sets all columns at
 * once. Getters and setters pass values straight through, and toString prints every column.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "brightDatabaseModel")
public class BrightDatabaseModel implements Serializable {

    /**
     * Only this field is the id; the others pass just a name equal to the field name.
     */
    @Column(name = "cardId", isId = true)
    private String cardId;

    /**
     * The four item columns have no constraints here, so any of them may be null or hold any text;
     * this class does not interpret their content.
     */
    @Column(name = "item_0")
    private String item_0;

    @Column(name = "item_1")
    private String item_1;

    @Column(name = "item_2")
    private String item_2;

    @Column(name = "item_3")
    private String item_3;


    public BrightDatabaseModel() {
    }

    /**
     * The argument order matches the column order: card id first, then item_0 to item_3.
     */
    public BrightDatabaseModel(String cardId, String item_0, String item_1, String item_2, String item_3) {
        this.cardId = cardId;
        this.item_0 = item_0;
        this.item_1 = item_1;
        this.item_2 = item_2;
        this.item_3 = item_3;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getItem_0() {
        return item_0;
    }

    public void setItem_0(String item_0) {
        this.item_0 = item_0;
    }

    public String getItem_1() {
        return item_1;
    }

    public void setItem_1(String item_1) {
        this.item_1 = item_1;
    }

    public String getItem_2() {
        return item_2;
    }

    public void setItem_2(String item_2) {
        this.item_2 = item_2;
    }

    public String getItem_3() {
        return item_3;
    }

    public void setItem_3(String item_3) {
        this.item_3 = item_3;
    }

    @Override
    public String toString() {
        return "BrightDatabaseModel{, cardId='" + cardId + '\'' +
                ", item_0='" + item_0 + '\'' +
                ", item_1='" + item_1 + '\'' +
                ", item_2='" + item_2 + '\'' +
                ", item_3='" + item_3 + '\'' +
                '}';
    }
}
