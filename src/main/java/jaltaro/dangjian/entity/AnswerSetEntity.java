/*
 * Groups three sections, first, second and third, as one set. The three-argument constructor sets
 * all three, while the no-argument constructor leaves them null.
 */
package jaltaro.dangjian.entity;

import jaltaro.dangjian.net.SectionResponse;

public class AnswerSetEntity {
    SectionResponse.SectionPage.Section first;
    SectionResponse.SectionPage.Section second;

    public AnswerSetEntity() {
    }

    public SectionResponse.SectionPage.Section getFirst() {
        return first;
    }

    public SectionResponse.SectionPage.Section getSecond() {
        return second;
    }

    public SectionResponse.SectionPage.Section getThird() {
        return third;
    }

    /**
     * Only first and second have setters, so third can be given only through the three-argument
     * constructor; otherwise it stays null.
     */
    SectionResponse.SectionPage.Section third;

    public AnswerSetEntity(SectionResponse.SectionPage.Section first, SectionResponse.SectionPage.Section second, SectionResponse.SectionPage.Section third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public void setFirst(SectionResponse.SectionPage.Section first) {
        this.first = first;
    }

    public void setSecond(SectionResponse.SectionPage.Section second) {
        this.second = second;
    }
}
