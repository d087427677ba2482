/*
 * Models a mailbox list reply: an envelope with data, msg and status, whose DataBean holds the
 * is_fabu flag and a list of ListBean letters. Only ListBean is Parcelable, so a single letter can
 * be put into an Intent or Bundle while the envelope and DataBean cannot. A ListBean is filled
 * either through its all-fields constructor or through its Parcel constructor. None of the three
 * classes has setters.
 */
package mg.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 信箱列表
 */

public class MailboxListBean {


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
     * Page of mailbox entries (/api/xinxiang/index). is_fabu tells whether the reader may reply
     * to letters (a leader).
     */
    public static class DataBean {

        private boolean is_fabu;
        /**
         * Nothing here gives list a default value, so it stays null unless a value is supplied.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }
        public boolean isIs_fabu() {
            return is_fabu;
        }

        /**
         * huifuuid and uid have no getters, but both still travel through the Parcel with the
         * other fields.
         */
        public static class ListBean implements Parcelable {

            private int id ;
            private String content;
            private List<String> cover_id;
            private long create_time ;
            private int huifuuid;
            private String huifucontent ;
            private long huifutime ;
            private int uid ;
            private String title;
            private String username;
            private String avatar;

            public String getAvatar() {
                return avatar;
            }

            /**
             * Stores cover_id by reference, so later changes to the caller's list show through
             * getCover_id(). The eleven arguments follow the same order as the fields and the
             * parcel writes.
             */
            public ListBean(int id, String content, List<String> cover_id, long create_time, int huifuuid, String huifucontent, long huifutime, int uid, String title, String username, String avatar) {
                this.id = id;
                this.content = content;
                this.cover_id = cover_id;
                this.create_time = create_time;
                this.huifuuid = huifuuid;
                this.huifucontent = huifucontent;
                this.huifutime = huifutime;
                this.uid = uid;
                this.title = title;
                this.username = username;
                this.avatar = avatar;
            }

            /**
             * Leaves the numeric fields at 0, is_fabu-style flags absent, and every reference
             * field null.
             */
            public ListBean() {
            }

            public String getContent() {
                return content;
            }

            /**
             * Image paths relative to the server address; null when the letter has none.
             */
            public List<String> getCover_id() {
                return cover_id;
            }

            public long getCreate_time() {
                return create_time;
            }

            /**
             * The leader's reply; null or empty while unanswered.
             */
            public String getHuifucontent() {
                return huifucontent;
            }

            public long getHuifutime() {
                return huifutime;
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

            @Override
            public int describeContents() {
                // Returns 0 because no field holds a file descriptor.
                return 0;
            }


            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order is id, content, cover_id, create_time, huifuuid, huifucontent,
                // huifutime, uid, title, username, avatar. ListBean(Parcel) must read in that same
                // sequence, or every later value shifts.
                dest.writeInt(this.id);
                dest.writeString(this.content);
                dest.writeStringList(this.cover_id);
                // create_time and huifutime are the only longs. Reading either one as an int would
                // shift every field after it.
                dest.writeLong(this.create_time);
                dest.writeInt(this.huifuuid);
                dest.writeString(this.huifucontent);
                dest.writeLong(this.huifutime);
                dest.writeInt(this.uid);
                dest.writeString(this.title);
                dest.writeString(this.username);
                dest.writeString(this.avatar);
            }

            protected ListBean(Parcel in) {
                this.id = in.readInt();
                this.content = in.readString();
                // A null cover_id list round-trips as null.
                this.cover_id = in.createStringArrayList();
                this.create_time = in.readLong();
                this.huifuuid = in.readInt();
                this.huifucontent = in.readString();
                this.huifutime = in.readLong();
                this.uid = in.readInt();
                this.title = in.readString();
                this.username = in.readString();
                this.avatar = in.readString();
            }

            /**
             * Android finds this public static final field by the name CREATOR when a ListBean is
             * read from a Parcel or Bundle.
             */
            public static final Parcelable.Creator<ListBean> CREATOR = new Parcelable.Creator<ListBean>() {
                @Override
                public ListBean createFromParcel(Parcel source) {
                    return new ListBean(source);
                }

                @Override
                public ListBean[] newArray(int size) {
                    return new ListBean[size];
                }
            };
        }
    }
}
