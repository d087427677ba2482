/*
 * Groups up to three EbookBean.DataBean.ListBean items, book1 to book3, into one object. They are
 * filled either all at once by the three-argument constructor or one at a time through the setters
 * after the no-argument constructor. A slot left unset stays null, so readers must check each
 * getter's result.
 */
package mg.dangjian.entity;

import mg.dangjian.net.EbookBean;

public class EBookEntity {
    EbookBean.DataBean.ListBean book1;
    EbookBean.DataBean.ListBean book2;
    EbookBean.DataBean.ListBean book3;

    public EBookEntity() {
    }

    public EbookBean.DataBean.ListBean getBook1() {
        return book1;
    }

    public EbookBean.DataBean.ListBean getBook2() {
        return book2;
    }

    public EbookBean.DataBean.ListBean getBook3() {
        return book3;
    }

    public void setBook1(EbookBean.DataBean.ListBean book1) {
        this.book1 = book1;
    }

    public void setBook2(EbookBean.DataBean.ListBean book2) {
        this.book2 = book2;
    }

    public void setBook3(EbookBean.DataBean.ListBean book3) {
        this.book3 = book3;
    }

    /**
     * Stores the three references as given, without copying them; null is accepted for any slot.
     */
    public EBookEntity(EbookBean.DataBean.ListBean book1, EbookBean.DataBean.ListBean book2, EbookBean.DataBean.ListBean book3) {
        this.book1 = book1;
        this.book2 = book2;
        this.book3 = book3;

    }
}
