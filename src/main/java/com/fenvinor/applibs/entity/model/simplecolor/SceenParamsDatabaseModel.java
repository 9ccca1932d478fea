/*
 * Maps one row of the xUtils table "sceenParamsDatabaseModel" to an object with five String
 * columns, read and written through plain getters and setters.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "sceenParamsDatabaseModel")
public class SceenParamsDatabaseModel implements Serializable {
    /**
     * isId makes memorySzie the row's id column, so it identifies the record; the other four
     * columns are ordinary values.
     */
    @Column(name = "memorySzie", isId = true)
    private String memorySzie;
    @Column(name = "lineRemove")
    private String lineRemove;
    @Column(name = "priorityType")
    private String priorityType;
    @Column(name = "scanFrequence")
    private String scanFrequence;
    @Column(name = "icType")
    private String icType;

    /**
     * An empty constructor lets the ORM create instances by reflection and then set each column.
     */
    public SceenParamsDatabaseModel() {

    }

    /**
     * Arguments map to fields in declaration order; all are Strings, so no parsing or checking
     * happens here.
     */
    public SceenParamsDatabaseModel(String memorySzie, String lineRemove,String priorityType,String scanFrequence,String icType){
        this.memorySzie = memorySzie;
        this.lineRemove = lineRemove;
        this.priorityType = priorityType;
        this.scanFrequence = scanFrequence;
        this.icType = icType;
    }

    public String getMemorySzie() {
        return memorySzie;
    }

    public String getLineRemove() {
        return lineRemove;
    }

    public String getPriorityType() {
        return priorityType;
    }

    public String getScanFrequence() {
        return scanFrequence;
    }

    public String getIcType() {
        return icType;
    }

    public void setMemorySzie(String memorySzie) {
        this.memorySzie = memorySzie;
    }

    public void setLineRemove(String lineRemove) {
        this.lineRemove = lineRemove;
    }

    public void setPriorityType(String priorityType) {
        this.priorityType = priorityType;
    }

    public void setScanFrequence(String scanFrequence) {
        this.scanFrequence = scanFrequence;
    }

    public void setIcType(String icType) {
        this.icType = icType;
    }

    @Override
    public String toString() {
        // Concatenation prints any null field as the text null.
        return "sceenParamsDatabaseModel{" +
                ", memorySzie='" + memorySzie + '\'' +
                ", lineRemove='" + lineRemove + '\'' +
                ", priorityType='" + priorityType + '\'' +
                ", scanFrequence='" + scanFrequence + '\'' +
                ", icType='" + icType + '\'' +
                '}';
    }
}
