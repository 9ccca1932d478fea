/*
 * Mutable view model of one program: numeric ID, Catena, name, creator, last-modified and creation
 * dates, pixel width and height, a ProgramStatus and an optional program guid. The two
 * constructors differ only in whether the guid is supplied, and every field can be replaced
 * afterwards through a setter.
 */
package com.fenvinor.applibs.InternetVersion.model;

import com.fenvinor.applibs.entity.enumeration.ProgramStatus;

import java.util.Date;

public class ProgramViewModel {

    private int ID;
    private String Catena;
    private String Name;
    private String Creator;
    /**
     * Dates are stored by reference; the Date objects passed in are not copied.
     */
    private Date LastModified;
    private Date CreateDate;
    /**
     * No range checks apply, so zero or negative sizes are kept as given.
     */
    private int width;
    private int height;
    private ProgramStatus Status;                   //节目状态
    private String ProgramGuid;                     //节目guid

    /**
     * Leaves ProgramGuid null until setProgramGuid is called.
     */
    public ProgramViewModel(int ID, String catena, String name, String creator, Date lastModified, Date createDate, int width, int height, ProgramStatus status) {
        this.ID = ID;
        Catena = catena;
        Name = name;
        Creator = creator;
        LastModified = lastModified;
        CreateDate = createDate;
        this.width = width;
        this.height = height;
        Status = status;
    }



    /**
     * Same as the shorter constructor, plus the program guid.
     */
    public ProgramViewModel(int ID, String catena, String name, String creator, Date lastModified, Date createDate, int width, int height, ProgramStatus status,String programGuid) {
        this.ID = ID;
        Catena = catena;
        Name = name;
        Creator = creator;
        LastModified = lastModified;
        CreateDate = createDate;
        this.width = width;
        this.height = height;
        Status = status;
        ProgramGuid = programGuid;
    }

    public int getID() {
        return ID;
    }

    public String getCatena() {
        return Catena;
    }

    public String getName() {
        return Name;
    }

    public String getCreator() {
        return Creator;
    }

    public Date getLastModified() {
        return LastModified;
    }

    public Date getCreateDate() {
        return CreateDate;
    }

    public ProgramStatus getStatus() {
        return Status;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setCatena(String catena) {
        Catena = catena;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setCreator(String creator) {
        Creator = creator;
    }

    public void setLastModified(Date lastModified) {
        LastModified = lastModified;
    }

    public void setCreateDate(Date createDate) {
        CreateDate = createDate;
    }

    public void setStatus(ProgramStatus status) {
        Status = status;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getProgramGuid() {
        return ProgramGuid;
    }

    public void setProgramGuid(String programGuid) {
        ProgramGuid = programGuid;
    }
}
