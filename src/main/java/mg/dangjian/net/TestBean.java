/*
 * Holds a test paper response: status, msg and a DataBean with three question lists that all use
 * the same ShitiBean type. A ShitiBean holds a question, its options, answer and explanation, plus
 * the user's answer in selectItem. It can be passed between Android components as a Parcelable and
 * rebuilt through CREATOR. writeToParcel and the Parcel constructor handle the fields in one
 * shared, fixed order.
 */
package mg.dangjian.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A test paper's questions (/api/zhuanti/bgkaoshi): multiple choice (shiti), fill-in (tiankong)
 * and essay (wendati) questions, each list possibly null.
 */
public class TestBean {

    /**
     * status and msg are kept as received. The three lists sit under data, which is null when the
     * response has no data object, so check getData() before reaching any list.
     */
    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * All three lists share ShitiBean, so a question can be handled the same way whichever list it
     * came from; its type field, not the list, tells the kinds apart.
     */
    public static class DataBean {

        private List<ShitiBean> shiti;
        private List<ShitiBean> tiankong;
        private List<ShitiBean> wendati;

        public List<ShitiBean> getShiti() {
            return shiti;
        }

        public List<ShitiBean> getTiankong() {
            return tiankong;
        }

        public List<ShitiBean> getWendati() {
            return wendati;
        }

        /**
         * One question. Its field names match TestLogChildBean.TestlistBean, because the answered
         * paper is sent back as JSON built from these and later read as TestlistBean. type picks
         * the page: 3 fill-in, 4 essay, anything else choice. selectItem holds the user's answer;
         * it is filled on the device.
         */
        public static class ShitiBean implements Parcelable {

            /**
             * id has a setter but no getter here, yet it is still written to the parcel and read
             * back with the other fields.
             */
            private int id;
            private String title;
            private String item1;
            private String item2;
            private String item3;
            private String item4;
            private String answer;
            private String jiexi;
            private int type;
            /**
             * Null until setSelectItem or the Parcel constructor sets it.
             */
            private String selectItem;

            public String getTitle() {
                return title;
            }

            public String getItem1() {
                return item1;
            }

            public String getItem2() {
                return item2;
            }

            public String getItem3() {
                return item3;
            }

            public String getItem4() {
                return item4;
            }

            public String getAnswer() {
                return answer;
            }

            public String getJiexi() {
                return jiexi;
            }

            public int getType() {
                return type;
            }

            public String getSelectItem() {
                return selectItem;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setItem1(String item1) {
                this.item1 = item1;
            }

            public void setItem2(String item2) {
                this.item2 = item2;
            }

            public void setItem3(String item3) {
                this.item3 = item3;
            }

            public void setItem4(String item4) {
                this.item4 = item4;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public void setJiexi(String jiexi) {
                this.jiexi = jiexi;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setSelectItem(String selectItem) {
                this.selectItem = selectItem;
            }

            /**
             * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so
             * this one is declared to allow building a question empty and filling it through the
             * setters.
             */
            public ShitiBean() {
            }

            @Override
            public int describeContents() {
                // 0 because no field holds a file descriptor.
                return 0;
            }

            /**
             * Writes fields in a fixed order that the Parcel constructor reads back exactly.
             * Adding, removing or moving a field here without the same change there shifts every
             * later value, so for example a string would be read where an int was written.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.id);
                dest.writeString(this.title);
                dest.writeString(this.item1);
                dest.writeString(this.item2);
                dest.writeString(this.item3);
                dest.writeString(this.item4);
                dest.writeString(this.answer);
                dest.writeString(this.jiexi);
                dest.writeInt(this.type);
                dest.writeString(this.selectItem);
            }

            /**
             * writeString and readString carry null through, so a question with no item3 or item4
             * comes back with null there, not an empty string.
             */
            protected ShitiBean(Parcel in) {
                this.id = in.readInt();
                this.title = in.readString();
                this.item1 = in.readString();
                this.item2 = in.readString();
                this.item3 = in.readString();
                this.item4 = in.readString();
                this.answer = in.readString();
                this.jiexi = in.readString();
                this.type = in.readInt();
                this.selectItem = in.readString();
            }

            /**
             * Android finds this static field by name to rebuild a ShitiBean from a parcel;
             * newArray gives it a typed array of the requested size.
             */
            public static final Creator<ShitiBean> CREATOR = new Creator<ShitiBean>() {
                @Override
                public ShitiBean createFromParcel(Parcel source) {
                    return new ShitiBean(source);
                }

                @Override
                public ShitiBean[] newArray(int size) {
                    return new ShitiBean[size];
                }
            };
        }
    }
}
