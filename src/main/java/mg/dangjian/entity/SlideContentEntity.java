/*
 * Parcelable record of one slide: id, title, content, the owning uid, create_time and end_time as
 * longs, username, avatar, and an isMine flag. It can be built whole by the nine-argument
 * constructor, or built empty by the no-argument constructor and filled through setters.
 * writeToParcel and the Parcel constructor, reached through CREATOR, walk the nine fields in the
 * same order. That lets a slide be passed between Android components in an Intent or Bundle.
 */
package mg.dangjian.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SlideContentEntity implements Parcelable {

    private int id;
    private String title;
    private String content;
    private int uid;
    /**
     * create_time and end_time are longs with no unit fixed by this class; whatever unit the
     * producer uses passes through parcelling unchanged.
     */
    private long create_time;
    private long end_time;
    private String username;
    private String avatar;
    private boolean isMine;//是否是我的幻灯片
    /**
     * Copies every argument straight into its field with no checks, so null strings and any
     * numeric values are kept as given.
     */
    public SlideContentEntity(int id, String title, String content, int uid, long create_time, long end_time, String username, String avatar, boolean isMine) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.uid = uid;
        this.create_time = create_time;
        this.end_time = end_time;
        this.username = username;
        this.avatar = avatar;
        this.isMine = isMine;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order id, title, content, uid, create_time, end_time,
        // username, avatar, isMine. The Parcel constructor must read them in this exact order with
        // the matching int, long and string calls.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.uid);
        dest.writeLong(this.create_time);
        dest.writeLong(this.end_time);
        dest.writeString(this.username);
        dest.writeString(this.avatar);
        // Parcel has no boolean call used here, so the flag goes out as one byte: 1 for true and 0
        // for false.
        dest.writeByte(this.isMine ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every field at its default: 0 for the numbers, null for the strings and false for
     * isMine.
     */
    public SlideContentEntity() {
    }

    protected SlideContentEntity(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.uid = in.readInt();
        this.create_time = in.readLong();
        this.end_time = in.readLong();
        this.username = in.readString();
        this.avatar = in.readString();
        // Any non-zero byte is taken as true, which matches the 1 that writeToParcel writes for
        // true.
        this.isMine = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SlideContentEntity> CREATOR = new Parcelable.Creator<SlideContentEntity>() {
        @Override
        public SlideContentEntity createFromParcel(Parcel source) {
            return new SlideContentEntity(source);
        }

        @Override
        public SlideContentEntity[] newArray(int size) {
            return new SlideContentEntity[size];
        }
    };
}
