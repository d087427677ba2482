package jaltaro.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Envelope with a code and a list of volunteers; it has no msg field. getData returns the stored
 * list itself.
 */
public class VolunteerBean {

    private int code;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    /**
     * One volunteer. The Parcel order is volunteerId, name, createTime, gender, address, count,
     * mobile, avatar, startTime, endTime, skills. writeToParcel and DataBean(Parcel) must keep
     * that order and those types in step.
     */
    public static class DataBean implements Parcelable {

        private int volunteerId;
        private String name;
        private long createTime;

        public String getAddress() {
            return address;
        }

        private int gender;

        public String getAvatar() {
            return avatar;
        }

        private String address;
        private int count;
        private String mobile;
        private String avatar;



        private long startTime;
        private long endTime;

        public List<String> getSkills() {
            return skills;
        }

        private List<String> skills;

        /**
         * Parameters follow the same order as the Parcel layout. skills is stored as passed, so
         * later changes to that list show here.
         */
        public DataBean(int volunteerId, String name, long createTime, int gender, String address,
                        int count, String mobile, String avatar, long startTime, long endTime,
                        List<String> skills) {
            this.volunteerId = volunteerId;
            this.name = name;
            this.createTime = createTime;
            this.gender = gender;
            this.address = address;
            this.count = count;
            this.mobile = mobile;
            this.avatar = avatar;
            this.startTime = startTime;
            this.endTime = endTime;
            this.skills = skills;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getVolunteerId() {
            return volunteerId;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public DataBean() {

        }

        public int getCount() {
            return count;
        }

        protected DataBean(Parcel in) {
            volunteerId = in.readInt();
            name = in.readString();
            createTime =in.readLong();
            gender = in.readInt();
            address = in.readString();
            count = in.readInt();
            mobile = in.readString();
            avatar = in.readString();
            startTime = in.readLong();
            endTime  =in.readLong();
            // Pairs with writeStringList in writeToParcel.
            skills = in.createStringArrayList();
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.volunteerId);
            parcel.writeString(this.name);
            parcel.writeLong(this.createTime);
            parcel.writeInt(this.gender);
            parcel.writeString(this.address);
            parcel.writeInt(this.count);
            parcel.writeString(this.mobile);
            parcel.writeString(this.avatar);
            parcel.writeLong(this.startTime);
            parcel.writeLong(this.endTime);
            parcel.writeStringList(this.skills);
        }
    }
}
