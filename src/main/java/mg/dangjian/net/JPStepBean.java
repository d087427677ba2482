package mg.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Response envelope holding data, msg and a numeric status. It has no setters, so values only
 * come in through field deserialization.
 */
public class JPStepBean {

    private DataBean data;
    private String msg;
    private int status;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }


    /**
     * Step detail (/api/dangyuanfazhan/index) that can travel in an Intent or Bundle.
     * writeToParcel and the Parcel constructor must list the fields in exactly the same order and
     * types. Adding a field means adding it at the same spot in both.
     */
    public static class DataBean implements Parcelable {
        /**
         * The step reached: -1 before the prologue, 25 once a member.
         */
        private int buzhouid;
        /**
         * Audit state of the step: 0 waiting, 1 passed, other values rejected.
         */
        private int status;
        private long create_time ;
        private long shenhetime;
        private String shenheyijian;
        /**
         * Days left in the step's waiting period; 0 when it has none.
         */
        private int timelong;
        private String shuoming_title;

        /**
         * A single name/value pair of the step.
         */
        public static class ContentBean implements Parcelable {
            private String name;
            private String value;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }

            public ContentBean() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.name);
                dest.writeString(this.value);
            }

            protected ContentBean(Parcel in) {
                this.name = in.readString();
                this.value = in.readString();
            }

            public static final Parcelable.Creator<ContentBean> CREATOR = new Parcelable.Creator<ContentBean>() {
                @Override
                public ContentBean createFromParcel(Parcel source) {
                    return new ContentBean(source);
                }

                @Override
                public ContentBean[] newArray(int size) {
                    return new ContentBean[size];
                }
            };
        }
        private List<String> cover_id;
        private List<ContentBean> content;


        /**
         * No-arg constructor for deserializers that build the object before setting fields.
         */
        public DataBean() {
        }

        public int getStatus() {
            return status;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        /**
         * Paths of the step's uploaded files, relative to the server address.
         */
        public List<String> getCover_id() {
            return cover_id;
        }

        public long getShenhetime() {
            return shenhetime;
        }
        public long getCreate_time() {
            return create_time;
        }

        public String getShuoming_title() {
            return shuoming_title;
        }

        public String getShenheyijian() {
            return shenheyijian;
        }
        public int getBuzhouid() {
            return buzhouid;
        }
        public int getTimelong() {
            return timelong;
        }

        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // 9 values are written here, in the same order that DataBean(Parcel) reads them back.
            dest.writeInt(this.buzhouid);
            dest.writeInt(this.status);
            dest.writeLong(this.create_time);
            dest.writeLong(this.shenhetime);
            dest.writeString(this.shenheyijian);
            dest.writeInt(this.timelong);
            dest.writeString(this.shuoming_title);
            dest.writeStringList(this.cover_id);
            dest.writeTypedList(this.content);
        }

        protected DataBean(Parcel in) {
            this.buzhouid = in.readInt();
            this.status = in.readInt();
            this.create_time = in.readLong();
            this.shenhetime = in.readLong();
            this.shenheyijian = in.readString();
            this.timelong = in.readInt();
            this.shuoming_title = in.readString();
            // A list that was null when written comes back as null.
            this.cover_id = in.createStringArrayList();
            // content is always a non-null list after unparceling. A null list written by
            // writeTypedList reads back as an empty one.
            this.content = new ArrayList<ContentBean>();
            in.readTypedList(this.content, ContentBean.CREATOR);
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
