/*
 * Parcelable bundle of seven public fields, appid, userid, nonce, timestamp, token, username and
 * the gslb string array, all set by the constructor. writeToParcel and the Parcel constructor,
 * reached through CREATOR, must handle these fields in the same order and with matching types.
 * That lets the object be passed between Android components intact.
 */
package mg.dangjian.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class JoinVMeetingEntity implements Parcelable {

    public String appid;

    public String userid;

    public String nonce;

    public long timestamp;

    public String token;

    public String username;

    public String[] gslb;

    public JoinVMeetingEntity(String appid, String userid, String nonce, long timestamp, String token, String username, String[] gslb) {
        this.appid = appid;
        this.userid = userid;
        this.nonce = nonce;
        this.timestamp = timestamp;
        this.token = token;
        this.username = username;
        this.gslb = gslb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appid);
        dest.writeString(this.userid);
        dest.writeString(this.nonce);
        // timestamp is the only long. It has to be read with readLong at the same position,
        // because mixing int and long calls shifts every field after it.
        dest.writeLong(this.timestamp);
        dest.writeString(this.token);
        dest.writeString(this.username);
        // writeStringArray also records the array length, or a null marker. createStringArray uses
        // that record to rebuild an array of the same size, and a null gslb comes back as null.
        dest.writeStringArray(this.gslb);
    }

    protected JoinVMeetingEntity(Parcel in) {
        this.appid = in.readString();
        this.userid = in.readString();
        this.nonce = in.readString();
        this.timestamp = in.readLong();
        this.token = in.readString();
        this.username = in.readString();
        this.gslb = in.createStringArray();
    }

    public static final Creator<JoinVMeetingEntity> CREATOR = new Creator<JoinVMeetingEntity>() {
        @Override
        public JoinVMeetingEntity createFromParcel(Parcel source) {
            return new JoinVMeetingEntity(source);
        }

        @Override
        public JoinVMeetingEntity[] newArray(int size) {
            return new JoinVMeetingEntity[size];
        }
    };
}
