/*
 * Holds the video meeting list: msg, status and a list of DataBean meetings, each with its channel
 * details and attendee list. DataBean, ChanneinfoBean, TurnBean and UserlistBean all implement
 * Parcelable, so a whole meeting can be passed between Android components. The tree runs from
 * DataBean to ChanneinfoBean to TurnBean, and from DataBean to a list of UserlistBean. Each
 * writeToParcel nests the next level through writeParcelable or writeList, and each Parcel
 * constructor reads the fields back in the same order.
 */
package mg.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VMeetingListBean {

    private String msg;
    /**
     * Envelope status of the whole response, separate from each meeting's own status in DataBean.
     */
    private int status;
    /**
     * List of meetings, returned as stored; null when the response has no data.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public static class DataBean implements Parcelable{

        /**
         * Android finds the Parcelable factory through this public static field named CREATOR.
         * Renaming it or dropping static would stop meetings from being read back from a Parcel.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                // Array of the given length with every slot null, for callers that build typed
                // arrays of meetings.
                return new DataBean[size];
            }
        };

        public ChanneinfoBean getChanneinfo() {
            return channeinfo;
        }

        public String getTitle() {
            return title;
        }

        public long getCreate_time() {
            return create_time;
        }

        public int getId() {
            return id;
        }

        /**
         * 0 while the meeting is open; any other value means it has ended.
         */
        public int getStatus() {
            return status;
        }

        public String getSummary() {
            return summary;
        }

        /**
         * The meeting's channel id as text; the call credentials are held apart in channeinfo.
         */
        public String getChannelid() {
            return channelid;
        }

        @Override
        public int describeContents() {
            // Returns 0 because no field written to the Parcel is a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Write order is id, status, create_time, title, summary, channelid, channeinfo,
            // userlist. A new field must go at the same position here and in DataBean(Parcel).
            parcel.writeInt(this.id);
            parcel.writeInt(this.status);
            parcel.writeLong(this.create_time);
            parcel.writeString(this.title);
            parcel.writeString(this.summary);
            parcel.writeString(this.channelid);
            // Passing the flags on gives the nested ChanneinfoBean the same write context.
            // writeParcelable records the class name before the contents, so the reader needs a
            // class loader; a null channeinfo is written as null and read back as null.
            parcel.writeParcelable(this.channeinfo,i);
            // writeList writes each attendee together with its class name, so DataBean(Parcel)
            // must resolve UserlistBean through its class loader.
            parcel.writeList(this.userlist);
        }

        private int id;
        private int status;
        private String title;
        /**
         * Seconds since the epoch.
         */
        private long create_time;
        private String summary;
        private String channelid;
        private ChanneinfoBean channeinfo;
        /**
         * Returned as stored by getUserlist, so a caller's changes to the list show in this
         * meeting.
         */
        private List<UserlistBean> userlist;

        public List<UserlistBean> getUserlist() {
            return userlist;
        }

        /**
         * Leaves every field at its default: strings, lists and channeinfo are null, and numbers
         * are 0.
         */
        public DataBean() {
        }

        /**
         * One attendee. It is parcelled as avatar, username, in that order in both directions.
         */
        public static class UserlistBean implements Parcelable{

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }

            private String avatar;
            private String username;

            /**
             * Looked up by the Parcel when readList meets a UserlistBean entry.
             */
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
                parcel.writeString(this.avatar);
                parcel.writeString(this.username);
            }

            public UserlistBean() {
            }

            /**
             * Protected, so only CREATOR, code in this package and subclasses build an attendee
             * from a Parcel.
             */
            protected UserlistBean(Parcel in) {
                this.avatar =in.readString();
                this.username =in.readString();
            }
        }

        /**
         * Channel details nested in a meeting: what joining the call needs. Eight fields are
         * parcelled in the order appid, userid, nonce, timestamp, token, turn, gslb, nickname, and
         * the writer and the reader must match.
         */
        public static class ChanneinfoBean implements Parcelable{

            private String appid;
            private String userid;
            private String nonce;
            /**
             * timestamp goes through writeLong and readLong; reading it as an int would shift
             * every field after it.
             */
            private long timestamp;
            private String token;
            private TurnBean turn;
            /**
             * gslb goes through writeStringList and createStringArrayList, so a list read back is
             * a new ArrayList, and a null list stays null.
             */
            private List<String> gslb;
            /**
             * Name of the user who started the meeting.
             */
            private String nickname;

            public String getAppid() {
                return appid;
            }

            public String getUserid() {
                return userid;
            }

            public String getNonce() {
                return nonce;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public String getToken() {
                return token;
            }

            public List<String> getGslb() {
                return gslb;
            }

            public String getNickname() {
                return nickname;
            }

            /**
             * Parcelled as username then password, the same order in writeToParcel and
             * TurnBean(Parcel).
             */
            public static class TurnBean implements Parcelable{

                    private String username;
                    private String password;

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

                    public String getUsername() {
                        return username;
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int i) {
                        parcel.writeString(this.username);
                        parcel.writeString(this.password);
                    }


                    public TurnBean() {
                    }

                    /**
                     * Both fields are strings, so swapping these two reads would swap username and
                     * password without any error.
                     */
                    protected TurnBean(Parcel in) {
                        this.username = in.readString();
                        this.password = in.readString();
                    }
                }


            public ChanneinfoBean() {
            }

            /**
             * Fields of the same type that sit next to each other, such as appid, userid and
             * nonce, would swap without any error if reordered. A type mismatch, such as readLong
             * for a string, shifts every later read.
             */
            protected ChanneinfoBean(Parcel in) {
                appid = in.readString();
                userid = in.readString();
                nonce = in.readString();
                timestamp = in.readLong();
                token = in.readString();
                // TurnBean's class loader resolves the class name that writeParcelable stored; a
                // null turn comes back null.
                turn = in.readParcelable(TurnBean.class.getClassLoader());
                gslb = in.createStringArrayList();
                nickname = in.readString();
            }

            /**
             * Used by DataBean(Parcel) through readParcelable with ChanneinfoBean's class loader.
             */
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
                parcel.writeString(this.appid);
                parcel.writeString(this.userid);
                parcel.writeString(this.nonce);
                parcel.writeLong(this.timestamp);
                parcel.writeString(this.token);
                // The flags i are passed on to TurnBean's writeToParcel.
                parcel.writeParcelable(this.turn, i);
                parcel.writeStringList(this.gslb);
                parcel.writeString(this.nickname);
            }
        }

        /**
         * Mirror of writeToParcel: the reads must follow its order and types exactly, or every
         * later field is read from the wrong bytes.
         */
        protected DataBean(Parcel in) {
            id = in.readInt();
            status = in.readInt();
            create_time = in.readLong();
            title = in.readString();
            summary = in.readString();
            channelid = in.readString();
            // channeinfo brings its TurnBean and gslb along, read back by ChanneinfoBean(Parcel).
            channeinfo = in.readParcelable(ChanneinfoBean.class.getClassLoader());
            // userlist is assigned a fresh ArrayList before readList fills it. A DataBean read
            // from a Parcel therefore always has a non-null userlist, unlike one built with the
            // empty constructor.
            userlist = new ArrayList<>();
            // readList appends to the list it is given rather than creating one, which is why a
            // list is supplied on the line above. Each entry is built through
            // UserlistBean.CREATOR.
            in.readList(this.userlist,UserlistBean.class.getClassLoader());
        }
    }
}
