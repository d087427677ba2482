/*
 * Holds the navigation-channel answer: a status, a message and a list of channels, each with a
 * title, a link flag, a url, a module name and sub-categories. The channel and sub-category
 * classes implement Parcelable: writeToParcel writes their fields in a fixed order, the protected
 * Parcel constructor reads them back in that same order, and each CREATOR lets Android rebuild one
 * object or an array of them.
 */
package mg.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Navigation channels (/api/notlogin/daohang, /api/index/daohangcategory, /api/daohang/fupin).
 * A channel travels to its pager fragment in a Bundle, so DataBean and CategoryBean are
 * Parcelable.
 */
public class FollowIndexBean {

    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One channel. is_link 2 means url is a web page to show as is; otherwise active names the
     * list module and category holds its sub-categories (null or empty when it has none).
     */
    public static class DataBean implements Parcelable {

        private String title;
        private int is_link;
        private String url;
        private String active;
        private List<CategoryBean> category;

        public String getTitle() {
            return title;
        }

        public int getIs_link() {
            return is_link;
        }

        public String getUrl() {
            return url;
        }

        public String getActive() {
            return active;
        }

        public List<CategoryBean> getCategory() {
            return category;
        }

        /**
         * Declaring the Parcel constructor removes Java's implicit no-argument one, so this
         * restores it.
         */
        public DataBean() {
        }

        @Override
        public int describeContents() {
            // 0 means no file descriptors are written into the Parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order title, is_link, url, active, category must match the Parcel constructor
            // exactly; swapping two writes shifts every later read.
            dest.writeString(this.title);
            dest.writeInt(this.is_link);
            dest.writeString(this.url);
            dest.writeString(this.active);
            // writeTypedList accepts a null list and createTypedArrayList then returns null, so a
            // channel without sub-categories keeps a null category after the trip.
            dest.writeTypedList(this.category);
        }

        protected DataBean(Parcel in) {
            this.title = in.readString();
            this.is_link = in.readInt();
            this.url = in.readString();
            this.active = in.readString();
            // Uses CategoryBean.CREATOR to rebuild each sub-category from the same Parcel.
            this.category = in.createTypedArrayList(CategoryBean.CREATOR);
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        public static class CategoryBean implements Parcelable {

            private int id;
            private String title;
            private String name;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getName() {
                return name;
            }

            public CategoryBean() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Writes id, title, name in this order; the constructor below reads them in the
                // same order.
                dest.writeInt(this.id);
                dest.writeString(this.title);
                dest.writeString(this.name);
            }

            protected CategoryBean(Parcel in) {
                this.id = in.readInt();
                this.title = in.readString();
                this.name = in.readString();
            }

            /**
             * Lets writeTypedList and createTypedArrayList in DataBean handle lists of this class.
             */
            public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
                @Override
                public CategoryBean createFromParcel(Parcel source) {
                    return new CategoryBean(source);
                }

                @Override
                public CategoryBean[] newArray(int size) {
                    return new CategoryBean[size];
                }
            };
        }
    }
}
