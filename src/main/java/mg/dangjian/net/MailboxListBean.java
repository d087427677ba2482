package jaltaro.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 信箱列表
 */

public class MailboxListBean {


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
     * Page of mailbox entries. hasMore tells the caller whether another page can be requested.
     */
    public static class DataBean {

        private boolean hasMore;
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }
        public boolean getHasMore() {
            return hasMore;
        }

        /**
         * One mailbox entry. It is Parcelable so it can be passed to a detail screen.
         */
        public static class ListBean implements Parcelable {

            private int kind ;
            private String sender;
            private List<String> attachments;
            private long sendTime ;
            private String subject ;
            private String body;
            private long readTime ;
            private int status ;
            private String folder;
            private String extra;
            private String url;

            public String getUrl() {
                return url;
            }

            /**
             * All-args constructor for building an entry locally. Argument order follows the field
             * declarations, not the parcel order, though the two happen to match.
             */
            public ListBean(int kind, String sender, List<String> attachments, long sendTime, String subject, String body, long readTime, int status, String folder, String extra, String url) {
                this.kind = kind;
                this.sender = sender;
                this.attachments = attachments;
                this.sendTime = sendTime;
                this.subject = subject;
                this.body = body;
                this.readTime = readTime;
                this.status = status;
                this.folder = folder;
                this.extra = extra;
                this.url = url;
            }

            /**
             * No-arg constructor for deserializers.
             */
            public ListBean() {
            }

            public String getSender() {
                return sender;
            }

            public List<String> getAttachments() {
                return attachments;
            }

            public long getSendTime() {
                return sendTime;
            }

            public String getBody() {
                return body;
            }

            public long getReadTime() {
                return readTime;
            }

            public int getKind() {
                return kind;
            }

            public String getFolder() {
                return folder;
            }

            public String getExtra() {
                return extra;
            }

            @Override
            public int describeContents() {
                return 0;
            }


            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order is kind, sender, attachments, sendTime, subject, body, readTime,
                // status, folder, extra, url. ListBean(Parcel) must read in that same sequence, or
                // every later value shifts.
                dest.writeInt(this.kind);
                dest.writeString(this.sender);
                dest.writeStringList(this.attachments);
                dest.writeLong(this.sendTime);
                dest.writeString(this.subject);
                dest.writeString(this.body);
                dest.writeLong(this.readTime);
                dest.writeInt(this.status);
                dest.writeString(this.folder);
                dest.writeString(this.extra);
                dest.writeString(this.url);
            }

            protected ListBean(Parcel in) {
                this.kind = in.readInt();
                this.sender = in.readString();
                // A null attachments list round-trips as null.
                this.attachments = in.createStringArrayList();
                this.sendTime = in.readLong();
                this.subject = in.readString();
                this.body = in.readString();
                this.readTime = in.readLong();
                this.status = in.readInt();
                this.folder = in.readString();
                this.extra = in.readString();
                this.url = in.readString();
            }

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
