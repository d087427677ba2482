/*
 * Describes one entry named by the mother string, with four independent flags: isSelect, isToday,
 * isPaid and isNoContent. Every value is set at construction and can be changed by its setter. The
 * flags are only stored here; nothing in this class derives one flag from another.
 */
package mg.dangjian.entity;

public class PartyPayMonthEntity {
    private String mother;
    private boolean isSelect;
    private boolean isToday;
    private boolean isNoContent;
    private boolean isPaid;

    /**
     * The parameters run isSelect, isToday, isPaid, isNoContent, which differs from the field
     * declaration order. All four are booleans, so swapped arguments still compile; for example,
     * new PartyPayMonthEntity("3", false, true, false, false) sets only isToday.
     */
    public PartyPayMonthEntity(String mother, boolean isSelect, boolean isToday,boolean isPaid,boolean isNoContent) {
        this.mother = mother;
        this.isSelect = isSelect;
        this.isToday = isToday;
        this.isPaid = isPaid;
        this.isNoContent = isNoContent;
    }

    public String getMother() {
        return mother;
    }

    public boolean isNoContent() {
        return isNoContent;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setMother(String mother) {
        this.mother = mother;
    }

    public void setNoContent(boolean noContent) {
        isNoContent = noContent;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setToday(boolean today) {
        isToday = today;
    }
}
