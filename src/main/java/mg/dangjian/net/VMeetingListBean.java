package jaltaro.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Response envelope holding a list of meetings. getData returns the stored list itself, so a
 * caller that edits it edits this bean.
 */
public class VMeetingListBean {

    private String msg;
    private int code;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * One meeting. The Parcel layout is a fixed sequence of fields. writeToParcel and
     * DataBean(Parcel) must list the same fields in the same order and with the same types, or
     * every later field is read from the wrong position.
     */
    public static class DataBean implements Parcelable{

        /**
         * Parcel finds this field by the exact name CREATOR, so it must stay public, static and
         * final.
         */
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

        public ChanneinfoBean getChannelInfo() {
            return channelInfo;
        }

        public String getTitle() {
            return title;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getMeetingId() {
            return meetingId;
        }

        /**
         * No file descriptors are written, so the content flags are 0.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Write order is meetingId, state, joinCount, type, level, startTime, title, content,
            // address, duration, maxCount, channelInfo, userList. A new field must go at the same
            // position here and in DataBean(Parcel).
            parcel.writeInt(this.meetingId);
            parcel.writeInt(this.state);
            parcel.writeInt(this.joinCount);
            parcel.writeInt(this.type);
            parcel.writeInt(this.level);
            parcel.writeLong(this.startTime);
            parcel.writeString(this.title);
            parcel.writeString(this.content);
            parcel.writeString(this.address);
            parcel.writeInt(duration);
            parcel.writeInt(this.maxCount);
            parcel.writeParcelable(this.channelInfo,i);
            // Each element is written as a Parcelable value, so the reader needs the UserlistBean
            // class loader to rebuild it.
            parcel.writeList(this.userList);
        }

        private int maxCount;
        private String content;
        private int joinCount;
        private int meetingId;
        private long startTime;
        private String address;
        private int type;
        private String title;
        private ChanneinfoBean channelInfo;
        private int level;
        private int duration;
        private int state;
        private List<UserlistBean> userList;

        public List<UserlistBean> getUserList() {
            return userList;
        }

        /**
         * Leaves every field at its default: strings, lists and channelInfo are null, and numbers
         * are 0.
         */
        public DataBean() {
        }

        /**
         * One attendee. It is parcelled as mobile, userId, name, in that order in both directions.
         */
        public static class UserlistBean implements Parcelable{

            public String getName() {
                return name;
            }

            public String getMobile() {
                return mobile;
            }

            private String mobile;
            private int userId;
            private String name;

            public static final Creator<UserlistBean> CREATOR = new Creator<UserlistBean>() {
                @Override
                public UserlistBean createFromParcel(Parcel in) {
                    return new UserlistBean(in);
                }

                @Override
                public UserlistBean[] newArray(int size) {
                    return new UserlistBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(this.mobile);
                parcel.writeInt(this.userId);
                parcel.writeString(this.name);
            }

            public UserlistBean() {
            }

            protected UserlistBean(Parcel in) {
                this.mobile =in.readString();
                this.userId =in.readInt();
                this.name =in.readString();
            }
        }

        public String getAddress() {
            return address;
        }

        public int getJoinCount() {
            return joinCount;
        }

        public String getContent() {
            return content;
        }

        /**
         * Channel details nested in a meeting. Nine fields are parcelled in the order channelName,
         * channelId, channelTitle, url, cover, createTime, turn, liveUrl, tags, and the writer and
         * the reader must match.
         */
        public static class ChanneinfoBean implements Parcelable{

            private String channelName;
            private String channelId;
            private String channelTitle;
            private String url;
            private String cover;
            private long createTime;
            private TurnBean turn;
            private String liveUrl;

            public String getChannelName() {
                return channelName;
            }

            private List<String> tags;

            public List<String> getTags() {
                return tags;
            }

            public String getLiveUrl() {
                return liveUrl;
            }

            public String getCover() {
                return cover;
            }

            public long getCreateTime() {
                return createTime;
            }


            public String getUrl() {
                return url;
            }

            /**
             * Parcelled as turnName then turnUrl, the same order in writeToParcel and
             * TurnBean(Parcel).
             */
            public static class TurnBean implements Parcelable{

                    private String turnName;
                    private String turnUrl;

                    public static final Creator<TurnBean> CREATOR = new Creator<TurnBean>() {
                        @Override
                        public TurnBean createFromParcel(Parcel in) {
                            return new TurnBean(in);
                        }

                        @Override
                        public TurnBean[] newArray(int size) {
                            return new TurnBean[size];
                        }
                    };

                    public String getTurnName() {
                        return turnName;
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int i) {
                        parcel.writeString(this.turnName);
                        parcel.writeString(this.turnUrl);
                    }


                    public TurnBean() {
                    }

                    protected TurnBean(Parcel in) {
                        this.turnName = in.readString();
                        this.turnUrl = in.readString();
                    }
                }


            public ChanneinfoBean() {
            }

            protected ChanneinfoBean(Parcel in) {
                channelName = in.readString();
                channelId = in.readString();
                channelTitle = in.readString();
                url = in.readString();
                cover = in.readString();
                createTime = in.readLong();
                // The TurnBean class loader lets the nested Parcelable's class be resolved while
                // reading.
                turn = in.readParcelable(TurnBean.class.getClassLoader());
                liveUrl = in.readString();
                // Pairs with writeStringList in writeToParcel.
                tags = in.createStringArrayList();
            }

            public static final Creator<ChanneinfoBean> CREATOR = new Creator<ChanneinfoBean>() {
                @Override
                public ChanneinfoBean createFromParcel(Parcel in) {
                    return new ChanneinfoBean(in);
                }

                @Override
                public ChanneinfoBean[] newArray(int size) {
                    return new ChanneinfoBean[size];
                }
            };

            public TurnBean getTurn() {
                return turn;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(this.channelName);
                parcel.writeString(this.channelId);
                parcel.writeString(this.channelTitle);
                parcel.writeString(this.url);
                parcel.writeString(this.cover);
                parcel.writeLong(this.createTime);
                parcel.writeParcelable(this.turn, i);
                parcel.writeString(this.liveUrl);
                parcel.writeStringList(this.tags);
            }

            public String getChannelId() {
                return channelId;
            }
        }

        /**
         * Reads in exactly the order that writeToParcel writes.
         */
        protected DataBean(Parcel in) {
            meetingId = in.readInt();
            state = in.readInt();
            joinCount = in.readInt();
            type = in.readInt();
            level = in.readInt();
            startTime = in.readLong();
            title = in.readString();
            content = in.readString();
            address = in.readString();
            duration = in.readInt();
            maxCount = in.readInt();
            channelInfo = in.readParcelable(ChanneinfoBean.class.getClassLoader());
            // userList is assigned a fresh ArrayList before readList fills it. A DataBean read
            // from a Parcel therefore always has a non-null userList, unlike one built with the
            // empty constructor.
            userList = new ArrayList<>();
            // readList appends into the given list and needs the UserlistBean class loader for the
            // elements.
            in.readList(this.userList,UserlistBean.class.getClassLoader());
        }
    }
}
