/*
 * Tracks one test question by id with answered and selected flags, and can be passed through a
 * Parcel.
 */
package jaltaro.dangjian.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TestQuestionsEntity implements Parcelable {
    int questionId;
    boolean answered;
    boolean selected;

    public TestQuestionsEntity(int questionId, boolean answered) {
        this.questionId = questionId;
        this.answered = answered;
    }

    public int getQuestionId() {
        return questionId;
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * selected is the only field with a setter, so it is the one flag that changes after
     * construction.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.questionId);
        // Only questionId and answered are written, with the boolean stored as one byte (1 for
        // true); selected is not parcelled, so a rebuilt copy starts unselected.
        dest.writeByte(this.answered ? (byte) 1 : (byte) 0);
    }

    protected TestQuestionsEntity(Parcel in) {
        this.questionId = in.readInt();
        // Reads in the same order as writeToParcel, int then byte, and any nonzero byte reads back
        // as true.
        this.answered = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TestQuestionsEntity> CREATOR = new Parcelable.Creator<TestQuestionsEntity>() {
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
