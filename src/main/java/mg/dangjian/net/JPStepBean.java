package jaltaro.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Response envelope holding data, msg and a numeric code. It has no setters, so values only come
 * in through field deserialization.
 */
public class JPStepBean {

    private DataBean data;
    private String msg;
    private int code;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }


    /**
     * Step detail that can travel in an Intent or Bundle. writeToParcel and the Parcel constructor
     * must list the fields in exactly the same order and types. Adding a field means adding it at
     * the same spot in both.
     */
    public static class DataBean implements Parcelable {
        private int total ;
        private int pageSize;
        private int maxCount ;
        private int offset;
        private long startTime ;
        private long endTime;
        private int progress ;
        private int state;
        private String title;
        private long createTime ;
        private int sortOrder ;
        private String content ;
        private String remark;

        /**
         * A single name/value pair of the step.
         */
        public static class StepItem {
            private String name;
            private String value;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }
        }
        private List<String> imageUrls;
        private List<StepItem> items;


        /**
         * No-arg constructor for deserializers that build the object before setting fields.
         */
        public DataBean() {
        }

        public int getState() {
            return state;
        }

        public List<StepItem> getItems() {
            return items;
        }

        public List<String> getImageUrls() {
            return imageUrls;
        }

        public long getEndTime() {
            return endTime;
        }
        public long getCreateTime() {
            return createTime;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
        public int getMaxCount() {
            return maxCount;
        }
        public int getProgress() {
            return progress;
        }

        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // 15 values are written here, in the same order that DataBean(Parcel) reads them back.
            dest.writeInt(this.total);
            dest.writeInt(this.pageSize);
            dest.writeInt(this.maxCount);
            dest.writeInt(this.offset);
            dest.writeLong(this.startTime);
            dest.writeLong(this.endTime);
            dest.writeInt(this.progress);
            dest.writeInt(this.state);
            dest.writeString(this.title);
            dest.writeLong(this.createTime);
            dest.writeInt(this.sortOrder);
            dest.writeString(this.content);
            dest.writeString(this.remark);
            dest.writeStringList(this.imageUrls);
            dest.writeList(this.items);
        }

        protected DataBean(Parcel in) {
            this.total = in.readInt();
            this.pageSize = in.readInt();
            this.maxCount = in.readInt();
            this.offset = in.readInt();
            this.startTime = in.readLong();
            this.endTime = in.readLong();
            this.progress = in.readInt();
            this.state = in.readInt();
            this.title = in.readString();
            this.createTime = in.readLong();
            this.sortOrder = in.readInt();
            this.content = in.readString();
            this.remark = in.readString();
            // A list that was null when written comes back as null.
            this.imageUrls = in.createStringArrayList();
            // items is always a non-null list after unparceling. A null list written by writeList
            // reads back as an empty one.
            this.items = new ArrayList<StepItem>();
            in.readList(this.items, StepItem.class.getClassLoader());
        }

        public static final Parcelable.Creator<DataBean> CREATOR = new Parcelable.Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
