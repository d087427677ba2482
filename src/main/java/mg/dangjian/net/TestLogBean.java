/*
 * Holds an envelope of msg, status and a list of DataBean records, where each DataBean carries 28
 * fields and implements Android's Parcelable. writeToParcel emits those fields in a fixed order,
 * the Parcel constructor reads them back in the same order and types, and CREATOR is what the
 * platform calls to rebuild a record or make an array. Only the elements, not the outer class, can
 * be flattened this way.
 */
package mg.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TestLogBean {

    private String msg;
    private int status;
    /**
     * Null until setData runs; getData returns this same list, not a copy.
     */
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

    public static class DataBean implements Parcelable{

        private int id;
        private String title;
        private int uid;
        private String content;
        private int status;
        private int view;
        private long update_time;
        private long create_time;
        /**
         * bgtime and endtime are ints in this class and go through writeInt and readInt, so this
         * record's Parcel layout differs from TestListBean.DataBean, where they are longs.
         */
        private int bgtime;
        private int endtime;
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
         * is_guangbo and is_score are ints, not booleans, so they are parcelled as full 4-byte
         * ints and keep any value, not just 0 or 1.
         */
        private int is_guangbo;
        private int chengji;
        private int usertime;
        private int shijuanid;
        private int totalscore;
        private int is_score;
        /**
         * Like title, content and zuzhicat, this String may be null and still round-trip through
         * writeString and readString.
         */
        private String user_answer;
        /**
         * Last field written and read; a new field must be appended at the end of both
         * writeToParcel and the Parcel constructor to keep positions aligned.
         */
        private long kaoshitime;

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

        public int getBgtime() {
            return bgtime;
        }

        public int getEndtime() {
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

        public int getIs_guangbo() {
            return is_guangbo;
        }

        public int getChengji() {
            return chengji;
        }

        public int getUsertime() {
            return usertime;
        }

        public int getShijuanid() {
            return shijuanid;
        }

        public int getTotalscore() {
            return totalscore;
        }

        public int getIs_score() {
            return is_score;
        }

        public String getUser_answer() {
            return user_answer;
        }

        public long getKaoshitime() {
            return kaoshitime;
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

        public void setCreate_time(int create_time) {
            this.create_time = create_time;
        }

        public void setBgtime(int bgtime) {
            this.bgtime = bgtime;
        }

        public void setEndtime(int endtime) {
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

        public void setIs_guangbo(int is_guangbo) {
            this.is_guangbo = is_guangbo;
        }

        public void setChengji(int chengji) {
            this.chengji = chengji;
        }

        public void setUsertime(int usertime) {
            this.usertime = usertime;
        }

        public void setShijuanid(int shijuanid) {
            this.shijuanid = shijuanid;
        }

        public void setTotalscore(int totalscore) {
            this.totalscore = totalscore;
        }

        public void setIs_score(int is_score) {
            this.is_score = is_score;
        }

        public void setUser_answer(String user_answer) {
            this.user_answer = user_answer;
        }

        public void setKaoshitime(long kaoshitime) {
            this.kaoshitime = kaoshitime;
        }

        /**
         * Leaves all 28 fields at Java defaults: 0 for the numbers and null for the four Strings.
         */
        public DataBean() {
        }

        @Override
        public int describeContents() {
            // 0 means none of the flattened contents are special objects such as file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.title);
            dest.writeInt(this.uid);
            dest.writeString(this.content);
            dest.writeInt(this.status);
            dest.writeInt(this.view);
            dest.writeLong(this.update_time);
            dest.writeLong(this.create_time);
            dest.writeInt(this.bgtime);
            dest.writeInt(this.endtime);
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
            dest.writeInt(this.is_guangbo);
            dest.writeInt(this.chengji);
            dest.writeInt(this.usertime);
            dest.writeInt(this.shijuanid);
            dest.writeInt(this.totalscore);
            dest.writeInt(this.is_score);
            dest.writeString(this.user_answer);
            // Written as a long to match the long field; the reader's final readLong consumes
            // these 8 bytes.
            dest.writeLong(this.kaoshitime);
        }

        /**
         * Protected, so outside code builds records through CREATOR; it must start reading where
         * the matching writeToParcel started writing, or every field shifts.
         */
        protected DataBean(Parcel in) {
            this.id = in.readInt();
            this.title = in.readString();
            this.uid = in.readInt();
            this.content = in.readString();
            this.status = in.readInt();
            this.view = in.readInt();
            // update_time and create_time come back through readLong, matching the writeLong pair
            // in writeToParcel.
            this.update_time = in.readLong();
            this.create_time = in.readLong();
            this.bgtime = in.readInt();
            this.endtime = in.readInt();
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
            this.is_guangbo = in.readInt();
            this.chengji = in.readInt();
            this.usertime = in.readInt();
            this.shijuanid = in.readInt();
            this.totalscore = in.readInt();
            this.is_score = in.readInt();
            // Returns null here if null was written for user_answer.
            this.user_answer = in.readString();
            this.kaoshitime = in.readLong();
        }

        /**
         * Android finds this field by the name CREATOR, so it must remain public, static and final
         * under that name.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                // Delegates to the Parcel constructor, which consumes one record's 28 fields.
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                // Yields size null slots for the caller to fill, e.g. size 3 gives three nulls.
                return new DataBean[size];
            }
        };
    }
}
