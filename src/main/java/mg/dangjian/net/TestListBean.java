/*
 * Holds an envelope of msg, status and a list of DataBean records, where each DataBean also
 * implements Android's Parcelable so it can be flattened into a Parcel and rebuilt. writeToParcel
 * writes the 21 fields in a fixed order, the Parcel constructor reads them back in exactly that
 * order, and CREATOR is the entry point the platform calls to rebuild one record or allocate an
 * array. The outer class is not Parcelable, so only single records travel this way.
 */
package mg.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TestListBean {

    private String msg;
    private int status;
    private List<DataBean> data;

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Parcelable {

        private int id;
        private String title;
        private int uid;
        private String content;
        private int status;
        private int view;
        private long update_time;
        private long create_time;
        /**
         * bgtime and endtime are longs here and go through writeLong and readLong, taking 8 bytes
         * each in the Parcel.
         */
        private long bgtime;
        private long endtime;
        private int zongfen;
        private int totaltimu;
        private int timuscore;
        private int totaltime;
        private int chongkaonum;
        private int leixing;
        private String zuzhicat;
        private int catid;
        private int category_id;
        private int wendati;
        /**
         * Kept as a boolean in memory but stored as a single byte in the Parcel.
         */
        private boolean is_kaoshi;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getUid() {
            return uid;
        }

        public String getContent() {
            return content;
        }

        public int getStatus() {
            return status;
        }

        public int getView() {
            return view;
        }

        public long getUpdate_time() {
            return update_time;
        }

        public long getCreate_time() {
            return create_time;
        }

        public long getBgtime() {
            return bgtime;
        }

        public long getEndtime() {
            return endtime;
        }

        public int getZongfen() {
            return zongfen;
        }

        public int getTotaltimu() {
            return totaltimu;
        }

        public int getTimuscore() {
            return timuscore;
        }

        public int getTotaltime() {
            return totaltime;
        }

        public int getChongkaonum() {
            return chongkaonum;
        }

        public int getLeixing() {
            return leixing;
        }

        public String getZuzhicat() {
            return zuzhicat;
        }

        public int getCatid() {
            return catid;
        }

        public int getCategory_id() {
            return category_id;
        }

        public int getWendati() {
            return wendati;
        }

        public boolean isIs_kaoshi() {
            return is_kaoshi;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setView(int view) {
            this.view = view;
        }

        public void setUpdate_time(long update_time) {
            this.update_time = update_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public void setBgtime(long bgtime) {
            this.bgtime = bgtime;
        }

        public void setEndtime(long endtime) {
            this.endtime = endtime;
        }

        public void setZongfen(int zongfen) {
            this.zongfen = zongfen;
        }

        public void setTotaltimu(int totaltimu) {
            this.totaltimu = totaltimu;
        }

        public void setTimuscore(int timuscore) {
            this.timuscore = timuscore;
        }

        public void setTotaltime(int totaltime) {
            this.totaltime = totaltime;
        }

        public void setChongkaonum(int chongkaonum) {
            this.chongkaonum = chongkaonum;
        }

        public void setLeixing(int leixing) {
            this.leixing = leixing;
        }

        public void setZuzhicat(String zuzhicat) {
            this.zuzhicat = zuzhicat;
        }

        public void setCatid(int catid) {
            this.catid = catid;
        }

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public void setWendati(int wendati) {
            this.wendati = wendati;
        }

        public void setIs_kaoshi(boolean is_kaoshi) {
            this.is_kaoshi = is_kaoshi;
        }

        /**
         * Leaves every field at its Java default (0, null, false); the Parcel constructor below is
         * the other way to build one.
         */
        public DataBean() {
        }

        @Override
        public int describeContents() {
            // 0 means no special objects such as file descriptors are among the flattened
            // contents.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            // writeString accepts null and readString returns null for it, so a missing title
            // survives the round trip.
            dest.writeString(this.title);
            dest.writeInt(this.uid);
            dest.writeString(this.content);
            dest.writeInt(this.status);
            dest.writeInt(this.view);
            dest.writeLong(this.update_time);
            dest.writeLong(this.create_time);
            dest.writeLong(this.bgtime);
            dest.writeLong(this.endtime);
            dest.writeInt(this.zongfen);
            dest.writeInt(this.totaltimu);
            dest.writeInt(this.timuscore);
            dest.writeInt(this.totaltime);
            dest.writeInt(this.chongkaonum);
            dest.writeInt(this.leixing);
            dest.writeString(this.zuzhicat);
            dest.writeInt(this.catid);
            dest.writeInt(this.category_id);
            dest.writeInt(this.wendati);
            // true becomes byte 1 and false byte 0; for example is_kaoshi = true writes 1, and the
            // reader's 1 != 0 check turns it back into true.
            dest.writeByte(is_kaoshi ? (byte) 1 : (byte) 0);
        }

        /**
         * Protected, so outside code goes through CREATOR; the Parcel must be positioned where the
         * matching writeToParcel began.
         */
        protected DataBean(Parcel in) {
            this.id = in.readInt();
            this.title = in.readString();
            this.uid = in.readInt();
            this.content = in.readString();
            this.status = in.readInt();
            this.view = in.readInt();
            this.update_time = in.readLong();
            this.create_time = in.readLong();
            this.bgtime = in.readLong();
            this.endtime = in.readLong();
            this.zongfen = in.readInt();
            this.totaltimu = in.readInt();
            this.timuscore = in.readInt();
            this.totaltime = in.readInt();
            this.chongkaonum = in.readInt();
            this.leixing = in.readInt();
            this.zuzhicat = in.readString();
            this.catid = in.readInt();
            this.category_id = in.readInt();
            this.wendati = in.readInt();
            // Any nonzero byte decodes as true, not only 1.
            this.is_kaoshi = in.readByte() != 0;
        }

        /**
         * Android looks this field up by the name CREATOR, so it must stay public, static and
         * final under that name.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                // Delegates to the Parcel constructor, which consumes this record's 21 fields in
                // write order.
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                // Returns an array of size null slots for the framework to fill.
                return new DataBean[size];
            }
        };
    }
}
