/*
 * Holds one test record as a Parcelable, so it can travel in an Intent or Bundle. It carries a
 * type, a total, a TestInfoBean with the test's details, a list of TestlistBean rows and a
 * TestLogBean.DataBean. Each of the three classes writes its fields in writeToParcel and reads
 * them back in its Parcel constructor in the same order. While reading, nested beans are found
 * through a class loader or their CREATOR. Only logData has a setter, so in the shown code every
 * other field is set only by the Parcel constructors.
 */
package jaltaro.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 考试记录
 */

public class TestLogChildBean implements Parcelable {

    /**
     * type and total have no getter or setter in this class. They only travel through the Parcel.
     */
    private int type;
    private TestInfoBean info;
    private int total ;
    private List<TestlistBean> list;
    private TestLogBean.DataBean logData;

    public TestLogBean.DataBean getLogData() {
        return logData;
    }

    public TestInfoBean getInfo() {
        return info;
    }

    public List<TestlistBean> getList() {
        return list;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Five values are written: an int, a Parcelable, an int, a typed list and a Parcelable.
        // The Parcel constructor must read them back in exactly this order.
        dest.writeInt(this.type);
        // writeParcelable stores the class name before the data. A null info is written as a null
        // marker, which readParcelable turns back into null.
        dest.writeParcelable(this.info, flags);
        dest.writeInt(this.total);
        // A null list is written with a length of -1, and createTypedArrayList reads that back as
        // null, not as an empty list.
        dest.writeTypedList(this.list);
        dest.writeParcelable(this.logData, flags);
    }

    public TestLogChildBean() {
    }

    protected TestLogChildBean(Parcel in) {
        this.type = in.readInt();
        // readParcelable uses this class loader to find TestInfoBean's CREATOR from the stored
        // class name.
        this.info = in.readParcelable(TestInfoBean.class.getClassLoader());
        this.total = in.readInt();
        // writeTypedList stores no class names, so the list is rebuilt directly with
        // TestlistBean.CREATOR.
        this.list = in.createTypedArrayList(TestlistBean.CREATOR);
        this.logData = in.readParcelable(TestLogBean.DataBean.class.getClassLoader());
    }

    /**
     * Android finds this public static final field by the name CREATOR, so renaming it breaks
     * unparceling.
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
     * Stores the reference as given. The object is only written out on the next writeToParcel.
     */
    public void setLogData(TestLogBean.DataBean logData) {
        this.logData = logData;
    }


    /**
     * Carries 21 fields but exposes only title, level and sortOrder. All other fields are touched
     * only by the Parcel code.
     */
    public static class TestInfoBean implements Parcelable {

        private int infoId ;
        private String title;
        private int level ;
        private long startTime ;
        private int duration ;
        private int width ;
        private long endTime;
        private long createTime ;
        private boolean finished ;
        private int paperCount;
        private int questionCount ;
        private int passScore;
        private int totalScore ;
        private int limitMinutes ;
        private String instructions ;
        private int maxAttempts ;

        private long deadline;
        private int sortOrder ;
        private int status ;

        private String tip;
        private int version ;

        public TestInfoBean() {
        }

        public String getTitle() {
            return title;
        }

        public int getLevel() {
            return level;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The 21 values are 13 ints, 4 longs, 3 strings and 1 byte. Writing any of them with
            // the wrong type, such as writeInt for a long, shifts every later read.
            dest.writeInt(this.infoId);
            dest.writeString(this.title);
            dest.writeInt(this.level);
            dest.writeLong(this.startTime);
            dest.writeInt(this.duration);
            dest.writeInt(this.width);
            dest.writeLong(this.endTime);
            dest.writeLong(this.createTime);
            // finished is stored as one byte: true writes 1 and false writes 0. The constructor
            // treats any non-zero byte as true.
            dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
            dest.writeInt(this.paperCount);
            dest.writeInt(this.questionCount);
            dest.writeInt(this.passScore);
            dest.writeInt(this.totalScore);
            dest.writeInt(this.limitMinutes);
            dest.writeString(this.instructions);
            dest.writeInt(this.maxAttempts);
            dest.writeLong(this.deadline);
            dest.writeInt(this.sortOrder);
            dest.writeInt(this.status);
            dest.writeString(this.tip);
            dest.writeInt(this.version);
        }

        protected TestInfoBean(Parcel in) {
            this.infoId = in.readInt();
            this.title = in.readString();
            this.level = in.readInt();
            this.startTime = in.readLong();
            this.duration = in.readInt();
            this.width = in.readInt();
            this.endTime = in.readLong();
            this.createTime = in.readLong();
            this.finished = in.readByte() != 0;
            this.paperCount = in.readInt();
            this.questionCount = in.readInt();
            this.passScore = in.readInt();
            this.totalScore = in.readInt();
            this.limitMinutes = in.readInt();
            this.instructions = in.readString();
            this.maxAttempts = in.readInt();
            this.deadline = in.readLong();
            this.sortOrder = in.readInt();
            this.status = in.readInt();
            this.tip = in.readString();
            this.version = in.readInt();
        }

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
     * Ten fields, each with a getter and none with a setter: eight strings plus rank and score as
     * ints.
     */
    public static class TestlistBean implements Parcelable {

        private String name;
        private String time;
        private int rank ;
        private String author;
        private String avatar;
        private String description;
        private String category;
        private String remark;
        private int score;
        private String comment;

        public TestlistBean() {
        }

        public String getTime() {
            return time;
        }

        public int getRank() {
            return rank;
        }

        public String getDescription() {
            return description;
        }

        public String getComment() {
            return comment;
        }

        public String getCategory() {
            return category;
        }

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public String getRemark() {
            return remark;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getScore() {
            return score;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is name, time, rank, author, avatar, description, category, remark, score,
            // comment. The constructor below reads the same sequence, and a null string comes back
            // as null.
            dest.writeString(this.name);
            dest.writeString(this.time);
            dest.writeInt(this.rank);
            dest.writeString(this.author);
            dest.writeString(this.avatar);
            dest.writeString(this.description);
            dest.writeString(this.category);
            dest.writeString(this.remark);
            dest.writeInt(this.score);
            dest.writeString(this.comment);
        }

        protected TestlistBean(Parcel in) {
            this.name = in.readString();
            this.time = in.readString();
            this.rank = in.readInt();
            this.author = in.readString();
            this.avatar = in.readString();
            this.description = in.readString();
            this.category = in.readString();
            this.remark = in.readString();
            this.score = in.readInt();
            this.comment = in.readString();
        }

        /**
         * TestLogChildBean(Parcel) uses this CREATOR when it rebuilds its list.
         */
        public static final Parcelable.Creator<TestlistBean> CREATOR = new Parcelable.Creator<TestlistBean>() {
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
