/*
 * Pair of strings, title and active, that can travel inside an Android Parcel, for example in an
 * Intent or Bundle. writeToParcel writes title and then active, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package mg.dangjian.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ChildEntity implements Parcelable {
    String title;
    String active;

    public ChildEntity(String title, String active) {
        this.title = title;
        this.active = active;
    }

    public String getActive() {
        return active;
    }

    public String getTitle() {
        return title;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.active);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a new field has to be added at
     * the same position in both methods, or values shift into the wrong fields.
     */
    protected ChildEntity(Parcel in) {
        this.title = in.readString();
        this.active = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR when unparcelling; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<ChildEntity> CREATOR = new Creator<ChildEntity>() {
        @Override
        public ChildEntity createFromParcel(Parcel source) {
            return new ChildEntity(source);
        }

        @Override
        public ChildEntity[] newArray(int size) {
            return new ChildEntity[size];
        }
    };
}
