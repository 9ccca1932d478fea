/*
 * Parcelable carrier for the values needed to open or create a program, such as its size, the card
 * it targets and whether it came from the web. Android flattens it with writeToParcel and rebuilds
 * it through CREATOR, which calls the Parcel constructor. Fields travel purely by position, so
 * both methods must list them in the same order.
 */
package cn.fenvinor.huiduapp.fullcolor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 创建节目所需的参数
 */
public class ProgramParams implements Parcelable {

    /**
     * Stored as an int flag rather than a boolean, and parcelled with writeInt.
     */
    public int isWebProgram;//是不是点击了web上的节目进行编辑
    /**
     * Stays -1 only for instances made with the no-arg constructor; a parcelled copy takes
     * whatever value was written.
     */
    public int webProgramId = -1;//服务器节目的程序id
    public String programId; //节目id
    public String programName; //节目名称
    public int width;
    public int height;
    public String cardId;
    public String cardName;
    public String cardGuid;//卡片对应的guid
    public long lastModify;//修改时间
    public String cardModel;//卡片的系列
    public String programType;//节目的系列 (Catena, as CardHelper.getProgramTypeById names it)

    public ProgramParams() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: ints, then strings, with the
     * long in its own slot. Adding a field means inserting it at the same position in both
     * methods, or every later field shifts.
     */
    protected ProgramParams(Parcel in) {
        isWebProgram = in.readInt();
        webProgramId = in.readInt();
        programId = in.readString();
        programName = in.readString();
        width = in.readInt();
        height = in.readInt();
        cardId = in.readString();
        cardName = in.readString();
        cardGuid = in.readString();
        lastModify = in.readLong();
        cardModel = in.readString();
        programType = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isWebProgram);
        dest.writeInt(webProgramId);
        dest.writeString(programId);
        dest.writeString(programName);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(cardId);
        dest.writeString(cardName);
        dest.writeString(cardGuid);
        dest.writeLong(lastModify);
        dest.writeString(cardModel);
        dest.writeString(programType);
    }

    /**
     * Required by Parcelable so Android can rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ProgramParams> CREATOR = new Creator<ProgramParams>() {
        @Override
        public ProgramParams createFromParcel(Parcel in) {
            return new ProgramParams(in);
        }

        @Override
        public ProgramParams[] newArray(int size) {
            return new ProgramParams[size];
        }
    };
}
