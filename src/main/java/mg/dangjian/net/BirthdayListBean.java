/*
 * Holds a birthday-list response (status, message and rows) and makes each row Parcelable.
 * writeToParcel writes the seven fields in a fixed order, and the Parcel constructor reads them
 * back in that same order. CREATOR is how Android rebuilds a row, or an array of rows, from a
 * Parcel.
 */
package mg.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Members whose political birthday is near (/api/liwu/shengrilist). An entry is passed to the
 * blessing screen as the "data" extra, so DataBean is Parcelable.
 */
public class BirthdayListBean {

    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Parcelable {

        private int uid;
        private String username;
        private String avatar;
        private String dangyuantype;
        /**
         * Day the member joined the party, in seconds since the epoch.
         */
        private long endtime;
        /**
         * Days until the birthday; a blessing can be sent only when it is 3 or less.
         */
        private int daycount;
        private String shengri;

        public int getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDangyuantype() {
            return dangyuantype;
        }

        public long getEndtime() {
            return endtime;
        }

        public int getDaycount() {
            return daycount;
        }

        public String getShengri() {
            return shengri;
        }

        /**
         * Leaves every field at its default: 0 for the numbers and null for the strings.
         */
        public DataBean() {
        }

        @Override
        public int describeContents() {
            // Returns 0 because no field is a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here is int, string, string, string, long, int, string. The Parcel
            // constructor must match it exactly, or a field would be read from another field's
            // bytes; for example, endtime would be read from where daycount was written.
            dest.writeInt(this.uid);
            dest.writeString(this.username);
            dest.writeString(this.avatar);
            dest.writeString(this.dangyuantype);
            dest.writeLong(this.endtime);
            dest.writeInt(this.daycount);
            dest.writeString(this.shengri);
        }

        protected DataBean(Parcel in) {
            this.uid = in.readInt();
            this.username = in.readString();
            this.avatar = in.readString();
            this.dangyuantype = in.readString();
            this.endtime = in.readLong();
            this.daycount = in.readInt();
            this.shengri = in.readString();
        }

        /**
         * Android looks up this public static field by name when unmarshalling, so it must keep
         * the name CREATOR.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                // Only allocates the array; its slots stay null until filled.
                return new DataBean[size];
            }
        };
    }
}
