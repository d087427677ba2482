/*
 * Holds a label and value string pair that can travel through a Parcel. writeToParcel writes label
 * then value, and the Parcel constructor reads them back in that same order; the two must stay in
 * step or the fields come back swapped.
 */
package jaltaro.dangjian.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ChildEntity implements Parcelable {
    String label;
    String value;

    public ChildEntity(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.value);
    }

    protected ChildEntity(Parcel in) {
        this.label = in.readString();
        this.value = in.readString();
    }

    /**
     * Rebuilds instances from a Parcel by delegating to the protected constructor; newArray
     * returns an array of nulls of the given size.
     */
    public static final Parcelable.Creator<ChildEntity> CREATOR = new Parcelable.Creator<ChildEntity>() {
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
