/*
 * Parcelable entry holding a question number num, an isRight flag and an isSelect flag. The
 * constructor sets num and isRight and leaves isSelect false until setSelect is called.
 * writeToParcel writes num and then isRight, and the Parcel constructor reads them back in that
 * order. isSelect is not written, so an instance rebuilt through CREATOR starts with isSelect
 * false.
 */
package mg.dangjian.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TestQuestionsEntity implements Parcelable {
    int num;
    boolean isRight;
    boolean isSelect;

    public TestQuestionsEntity(int num, boolean isRight) {
        this.num = num;
        this.isRight = isRight;
    }

    public int getNum() {
        return num;
    }

    public boolean isRight() {
        return isRight;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.num);
        // isRight goes out as one byte, 1 for true and 0 for false; the Parcel constructor treats
        // any non-zero byte as true.
        dest.writeByte(this.isRight ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads num before isRight, the same order writeToParcel uses; reversing either side would
     * misread both values.
     */
    protected TestQuestionsEntity(Parcel in) {
        this.num = in.readInt();
        this.isRight = in.readByte() != 0;
    }

    public static final Creator<TestQuestionsEntity> CREATOR = new Creator<TestQuestionsEntity>() {
        @Override
        public TestQuestionsEntity createFromParcel(Parcel source) {
            return new TestQuestionsEntity(source);
        }

        @Override
        public TestQuestionsEntity[] newArray(int size) {
            return new TestQuestionsEntity[size];
        }
    };
}
