package mg.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Kinds of organisational-life records (/api/Zuzhishenghuo/index). The list is passed to the tab
 * chooser as a Parcelable ArrayList.
 */
public class OrgLifeTypeBean {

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
     * name is the module key sent to the list endpoint and saved in sp_org_life; title is the tab
     * text.
     */
    public static class DataBean implements Parcelable {

        private int id;
        private String name;
        private String title;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public DataBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeString(this.title);
        }

        protected DataBean(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.title = in.readString();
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
    }
}
