package mg.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Envelope with a status and a list of volunteer or help requests (/api/Zyzandbangfu/zhiyuanzhe,
 * /api/zyzandbangfu/bangfu); it has no msg field. getData returns the stored list itself.
 */
public class VolunteerBean {

    private int status;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    /**
     * One request. The Parcel order is id, title, create_time, uid, content, count, username,
     * avatar, bgtime, endtime, cover_id. writeToParcel and DataBean(Parcel) must keep that order
     * and those types in step.
     */
    public static class DataBean implements Parcelable {

        private int id;
        private String title;
        private long create_time;

        public String getContent() {
            return content;
        }

        private int uid;

        public String getAvatar() {
            return avatar;
        }

        /**
         * HTML text of the request.
         */
        private String content;
        private int count;
        private String username;
        private String avatar;



        private long bgtime;
        private long endtime;

        public List<String> getCover_id() {
            return cover_id;
        }

        private List<String> cover_id;

        /**
         * Parameters follow the same order as the Parcel layout. cover_id is stored as passed, so
         * later changes to that list show here.
         */
        public DataBean(int id, String title, long create_time, int uid, String content,
                        int count, String username, String avatar, long bgtime, long endtime,
                        List<String> cover_id) {
            this.id = id;
            this.title = title;
            this.create_time = create_time;
            this.uid = uid;
            this.content = content;
            this.count = count;
            this.username = username;
            this.avatar = avatar;
            this.bgtime = bgtime;
            this.endtime = endtime;
            this.cover_id = cover_id;
        }

        public long getCreate_time() {
            return create_time;
        }

        public long getEndtime() {
            return endtime;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUsername() {
            return username;
        }

        public DataBean() {

        }

        public int getCount() {
            return count;
        }

        protected DataBean(Parcel in) {
            id = in.readInt();
            title = in.readString();
            create_time =in.readLong();
            uid = in.readInt();
            content = in.readString();
            count = in.readInt();
            username = in.readString();
            avatar = in.readString();
            bgtime = in.readLong();
            endtime  =in.readLong();
            // Pairs with writeStringList in writeToParcel.
            cover_id = in.createStringArrayList();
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
            parcel.writeInt(this.id);
            parcel.writeString(this.title);
            parcel.writeLong(this.create_time);
            parcel.writeInt(this.uid);
            parcel.writeString(this.content);
            parcel.writeInt(this.count);
            parcel.writeString(this.username);
            parcel.writeString(this.avatar);
            parcel.writeLong(this.bgtime);
            parcel.writeLong(this.endtime);
            parcel.writeStringList(this.cover_id);
        }
    }
}
