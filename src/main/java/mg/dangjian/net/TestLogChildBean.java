/*
 * Moves one record between Android components by flattening it into a Parcel: a score, a time
 * value, a TestInfoBean, a list of TestlistBean entries and a TestLogBean.DataBean. The outer
 * writeToParcel writes its two ints itself and hands the nested objects to their own writeToParcel
 * through writeParcelable and writeTypedList. The protected Parcel constructor, called from
 * CREATOR, reads everything back in the same sequence. Each nested class repeats this
 * writer-and-reader pairing for its own fields, so every writer and its matching constructor share
 * one fixed field order. Apart from parceling, the classes only hold values through plain getters
 * and setters.
 */
package mg.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Fields left unset stay at 0 or null, and writeToParcel accepts null for testInfo, testlist and
 * logBean; unparceling restores each of them as null.
 */
public class TestLogChildBean implements Parcelable {

    private int score;
    private TestInfoBean testInfo;
    private int time;
    /**
     * Written as a typed list, so elements are stored without per-item class names and rebuilt
     * with TestlistBean.CREATOR; reading yields a newly built ArrayList, not the list that was
     * passed to the setter.
     */
    private List<TestlistBean> testlist;
    /**
     * This type must implement Parcelable because it goes through writeParcelable and
     * readParcelable; its own class loader is passed when it is read back.
     */
    private TestLogBean.DataBean logBean;

    public TestLogBean.DataBean getLogBean() {
        return logBean;
    }

    public int getScore() {
        return score;
    }

    public TestInfoBean getTestInfo() {
        return testInfo;
    }

    public List<TestlistBean> getTestlist() {
        return testlist;
    }

    public int getTime() {
        return time;
    }

    public void setLogBean(TestLogBean.DataBean logBean) {
        this.logBean = logBean;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTestInfo(TestInfoBean testInfo) {
        this.testInfo = testInfo;
    }

    public void setTestlist(List<TestlistBean> testlist) {
        this.testlist = testlist;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * No-arg constructor for building an instance in code; every field keeps its default of 0 or
     * null until a setter runs.
     */
    public TestLogChildBean() {
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parceled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write sequence is the parcel layout: int score, parcelable testInfo, int time,
        // typed list testlist, parcelable logBean. The Parcel constructor reads in exactly this
        // order, so inserting or swapping a write without the same change there shifts every later
        // read onto the wrong bytes.
        dest.writeInt(this.score);
        // writeParcelable stores the class name ahead of the fields, or a null marker when
        // testInfo is null, so an unset testInfo comes back as null.
        dest.writeParcelable(this.testInfo, flags);
        dest.writeInt(this.time);
        // writeTypedList stores the element count first, or -1 for a null list, then each
        // element's fields without a class name.
        dest.writeTypedList(this.testlist);
        dest.writeParcelable(this.logBean, flags);
    }

    protected TestLogChildBean(Parcel in) {
        this.score = in.readInt();
        // The class loader lets readParcelable resolve the class name stored by writeParcelable; a
        // null marker yields null.
        this.testInfo = in.readParcelable(TestInfoBean.class.getClassLoader());
        this.time = in.readInt();
        // Each element is rebuilt by TestlistBean.CREATOR, so TestlistBean's own read and write
        // orders must match as well; a stored count of -1 gives a null list.
        this.testlist = in.createTypedArrayList(TestlistBean.CREATOR);
        this.logBean = in.readParcelable(TestLogBean.DataBean.class.getClassLoader());
    }

    /**
     * Android looks up this public static final field named CREATOR to unparcel the class;
     * createFromParcel delegates to the Parcel constructor and newArray only allocates an array of
     * nulls.
     */
    public static final Parcelable.Creator<TestLogChildBean> CREATOR = new Parcelable.Creator<TestLogChildBean>() {
        @Override
        public TestLogChildBean createFromParcel(Parcel source) {
            return new TestLogChildBean(source);
        }

        @Override
        public TestLogChildBean[] newArray(int size) {
            return new TestLogChildBean[size];
        }
    };

    /**
     * Flat record of 21 fields, made of three strings, four longs, one boolean and thirteen ints;
     * each is written once and read once by the pair of methods below.
     */
    public static class TestInfoBean implements Parcelable {
        private String content;
        private long bgtime;
        private int uid;
        private int wendati;
        private String title;
        private int view;
        private int category_id;
        private long create_time;
        private int zongfen;
        private int catid;
        private int chongkaonum;
        private int timuscore;
        private int totaltime;
        private int id;
        private long endtime;
        private int leixing;
        private long update_time;
        private boolean is_kaoshi;
        private String zuzhicat;
        private int totaltimu;
        private int status;

        public long getBgtime() {
            return bgtime;
        }

        public int getCategory_id() {
            return category_id;
        }

        public int getCatid() {
            return catid;
        }

        public int getChongkaonum() {
            return chongkaonum;
        }

        public String getContent() {
            return content;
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

        public int getLeixing() {
            return leixing;
        }

        public int getStatus() {
            return status;
        }

        public int getTimuscore() {
            return timuscore;
        }

        public String getTitle() {
            return title;
        }

        public int getTotaltime() {
            return totaltime;
        }

        public int getTotaltimu() {
            return totaltimu;
        }

        public int getUid() {
            return uid;
        }

        public long getUpdate_time() {
            return update_time;
        }

        public int getView() {
            return view;
        }

        public int getWendati() {
            return wendati;
        }

        public int getZongfen() {
            return zongfen;
        }

        public String getZuzhicat() {
            return zuzhicat;
        }

        public boolean isIs_kaoshi() {
            return is_kaoshi;
        }

        public void setBgtime(long bgtime) {
            this.bgtime = bgtime;
        }

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public void setCatid(int catid) {
            this.catid = catid;
        }

        public void setChongkaonum(int chongkaonum) {
            this.chongkaonum = chongkaonum;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public void setEndtime(long endtime) {
            this.endtime = endtime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIs_kaoshi(boolean is_kaoshi) {
            this.is_kaoshi = is_kaoshi;
        }

        public void setLeixing(int leixing) {
            this.leixing = leixing;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTimuscore(int timuscore) {
            this.timuscore = timuscore;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTotaltime(int totaltime) {
            this.totaltime = totaltime;
        }

        public void setTotaltimu(int totaltimu) {
            this.totaltimu = totaltimu;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setUpdate_time(long update_time) {
            this.update_time = update_time;
        }

        public void setView(int view) {
            this.view = view;
        }

        public void setWendati(int wendati) {
            this.wendati = wendati;
        }

        public void setZongfen(int zongfen) {
            this.zongfen = zongfen;
        }

        public void setZuzhicat(String zuzhicat) {
            this.zuzhicat = zuzhicat;
        }

        public TestInfoBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel layout follows this write sequence, not the declaration order above; a
            // new field must be written here and read in the Parcel constructor at the same
            // position.
            dest.writeInt(this.status);
            dest.writeString(this.title);
            dest.writeInt(this.totaltimu);
            dest.writeLong(this.create_time);
            dest.writeInt(this.leixing);
            dest.writeInt(this.zongfen);
            dest.writeLong(this.bgtime);
            dest.writeLong(this.endtime);
            // A boolean is not written directly: it becomes byte 1 for true or 0 for false, and
            // the reader treats any non-zero byte as true.
            dest.writeByte(this.is_kaoshi ? (byte) 1 : (byte) 0);
            dest.writeInt(this.chongkaonum);
            dest.writeInt(this.id);
            dest.writeInt(this.timuscore);
            dest.writeInt(this.uid);
            dest.writeInt(this.catid);
            dest.writeString(this.zuzhicat);
            dest.writeInt(this.view);
            dest.writeLong(this.update_time);
            dest.writeInt(this.wendati);
            dest.writeInt(this.category_id);
            dest.writeString(this.content);
            dest.writeInt(this.totaltime);
        }

        /**
         * Mirrors writeToParcel field for field; for example, the fourth read is readLong for
         * create_time because the fourth write was writeLong(create_time), and reading it with
         * readInt would misalign every read after it.
         */
        protected TestInfoBean(Parcel in) {
            this.status = in.readInt();
            this.title = in.readString();
            this.totaltimu = in.readInt();
            this.create_time = in.readLong();
            this.leixing = in.readInt();
            this.zongfen = in.readInt();
            this.bgtime = in.readLong();
            this.endtime = in.readLong();
            this.is_kaoshi = in.readByte() != 0;
            this.chongkaonum = in.readInt();
            this.id = in.readInt();
            this.timuscore = in.readInt();
            this.uid = in.readInt();
            this.catid = in.readInt();
            this.zuzhicat = in.readString();
            this.view = in.readInt();
            this.update_time = in.readLong();
            this.wendati = in.readInt();
            this.category_id = in.readInt();
            this.content = in.readString();
            this.totaltime = in.readInt();
        }

        /**
         * The outer class reaches this CREATOR through readParcelable, after the stored class name
         * is resolved with TestInfoBean's class loader.
         */
        public static final Parcelable.Creator<TestInfoBean> CREATOR = new Parcelable.Creator<TestInfoBean>() {
            @Override
            public TestInfoBean createFromParcel(Parcel source) {
                return new TestInfoBean(source);
            }

            @Override
            public TestInfoBean[] newArray(int size) {
                return new TestInfoBean[size];
            }
        };
    }

    /**
     * Ten fields, eight strings and two ints, parceled as elements of the outer class's typed
     * list.
     */
    public static class TestlistBean implements Parcelable {
        private String item4;
        private String answer;
        private int id;
        private String jiexi;
        private String title;
        private String item1;
        private String item3;
        private String selectItem;
        private int type;
        private String item2;

        public String getAnswer() {
            return answer;
        }

        public int getId() {
            return id;
        }

        public String getItem1() {
            return item1;
        }

        public String getItem2() {
            return item2;
        }

        public String getItem3() {
            return item3;
        }

        public String getItem4() {
            return item4;
        }

        public String getJiexi() {
            return jiexi;
        }

        public String getSelectItem() {
            return selectItem;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setItem1(String item1) {
            this.item1 = item1;
        }

        public void setItem2(String item2) {
            this.item2 = item2;
        }

        public void setItem3(String item3) {
            this.item3 = item3;
        }

        public void setItem4(String item4) {
            this.item4 = item4;
        }

        public void setJiexi(String jiexi) {
            this.jiexi = jiexi;
        }

        public void setSelectItem(String selectItem) {
            this.selectItem = selectItem;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public TestlistBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write sequence is item4, answer, id, jiexi, title, item1, item3, selectItem,
            // type, item2, not the numeric item order; the Parcel constructor reads them the same
            // way, and a null string passes through as null.
            dest.writeString(this.item4);
            dest.writeString(this.answer);
            dest.writeInt(this.id);
            dest.writeString(this.jiexi);
            dest.writeString(this.title);
            dest.writeString(this.item1);
            dest.writeString(this.item3);
            dest.writeString(this.selectItem);
            dest.writeInt(this.type);
            dest.writeString(this.item2);
        }

        /**
         * readString returns null wherever writeString stored null, so unset strings stay null
         * after the round trip.
         */
        protected TestlistBean(Parcel in) {
            this.item4 = in.readString();
            this.answer = in.readString();
            this.id = in.readInt();
            this.jiexi = in.readString();
            this.title = in.readString();
            this.item1 = in.readString();
            this.item3 = in.readString();
            this.selectItem = in.readString();
            this.type = in.readInt();
            this.item2 = in.readString();
        }

        /**
         * The unqualified Creator is Parcelable.Creator, visible here through the implemented
         * interface; the outer class passes this object to createTypedArrayList.
         */
        public static final Creator<TestlistBean> CREATOR = new Creator<TestlistBean>() {
            @Override
            public TestlistBean createFromParcel(Parcel source) {
                return new TestlistBean(source);
            }

            @Override
            public TestlistBean[] newArray(int size) {
                return new TestlistBean[size];
            }
        };
    }
}
