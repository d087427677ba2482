/*
 * Holds an id and a name and writes them to and reads them from a Parcel, so lists of labels can
 * travel in a Bundle; LabelSelectionFragment compares labels by id alone, not by object.
 */
package mg.dangjian.widget.labelselection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A label of the selection widget: the id the caller maps back to its own item, and the name
 * shown.
 */
public class Label implements Parcelable {

    private int id;
    private String name;

    public Label(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the fields back in this same order, id then name, and the
        // two must stay in step.
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    protected Label(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel source) {
            return new Label(source);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };
}
