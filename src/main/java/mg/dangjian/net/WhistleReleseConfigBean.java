package jaltaro.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Envelope whose data carries three lists: roles, options and persons.
 */
public class WhistleReleseConfigBean {

    private String msg;
    private int code;
    private DataBean data;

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
     * Getters hand back the stored lists, so edits by the caller change this bean. Each list is
     * null when unset.
     */
    public static class DataBean {
        private List<RoleBean> roles;
        private List<OptionBean> options;
        private List<ListBean> persons;

        public List<OptionBean> getOptions() {
            return options;
        }

        public List<RoleBean> getRoles() {
            return roles;
        }

        public List<ListBean> getPersons() {
            return persons;
        }

        public static class RoleBean {

            private String roleName;
            private int roleId;

            public int getRoleId() {
                return roleId;
            }

            public String getRoleName() {
                return roleName;
            }
        }

        /**
         * A person entry. It is parcelled as name, avatar, phone, in that order both ways.
         */
        public static class ListBean implements Parcelable {

            private String name;
            private String avatar;
            private String phone;

            /**
             * Not part of the Parcel, so a ListBean read back from a Parcel always has selected
             * false, whatever it held before writing. It is also false until setSelected is
             * called.
             */
            boolean selected;

            public ListBean() {
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public String getPhone() {
                return phone;
            }

            public String getName() {
                return name;
            }

            public boolean isSelected() {
                return selected;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(this.name);
                parcel.writeString(this.avatar);
                parcel.writeString(this.phone);
            }

            protected ListBean(Parcel in) {
                this.name = in.readString();
                this.avatar = in.readString();
                this.phone = in.readString();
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
         * Plain holder. sort is only stored here, and nothing in this class orders options by it.
         */
        public static class OptionBean {

            private int optionId;
            private String optionName;
            private int sort;

            public int getOptionId() {
                return optionId;
            }

            public int getSort() {
                return sort;
            }

            public String getOptionName() {
                return optionName;
            }
        }
    }
}
