package mg.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Envelope whose data carries three lists for raising a whistle case
 * (/api/chuishao/chuishaoindex): categories, departments and confirmers.
 */
public class WhistleReleseConfigBean {

    private String msg;
    private int status;
    private DataBean data;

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
     * Getters hand back the stored lists, so edits by the caller change this bean. Each list is
     * null when unset.
     */
    public static class DataBean {
        private List<CategoryBean> category;
        private List<KeshiBean> keshi;
        private List<ListBean> list;

        public List<KeshiBean> getKeshi() {
            return keshi;
        }

        public List<CategoryBean> getCategory() {
            return category;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * A case category. pid is 0 for a top-level category, otherwise the id of its parent.
         */
        public static class CategoryBean {

            private String title;
            private int id;
            private int pid;

            public int getId() {
                return id;
            }

            public int getPid() {
                return pid;
            }

            public String getTitle() {
                return title;
            }
        }

        /**
         * A confirmer. It is parcelled as uid, username, avatar, check, in that order both ways.
         */
        public static class ListBean implements Parcelable {

            private int uid;
            private String username;
            private String avatar;

            /**
             * Kept on the device: whether the confirmer is picked. False until setCheck is called.
             */
            boolean check;

            public ListBean() {
            }

            public void setCheck(boolean check) {
                this.check = check;
            }

            public int getUid() {
                return uid;
            }

            public String getUsername() {
                return username;
            }

            public boolean isCheck() {
                return check;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeInt(this.uid);
                parcel.writeString(this.username);
                parcel.writeString(this.avatar);
                parcel.writeByte(this.check ? (byte) 1 : (byte) 0);
            }

            protected ListBean(Parcel in) {
                this.uid = in.readInt();
                this.username = in.readString();
                this.avatar = in.readString();
                this.check = in.readByte() != 0;
            }

            public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
                @Override
                public ListBean createFromParcel(Parcel in) {
                    return new ListBean(in);
                }

                @Override
                public ListBean[] newArray(int size) {
                    return new ListBean[size];
                }
            };

            public String getAvatar() {
                return avatar;
            }
        }

        /**
         * A department that can be assigned to the case.
         */
        public static class KeshiBean {

            private int id;
            private String title;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
