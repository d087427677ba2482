package mg.dangjian.entity;

/**
 * One row of the join-the-party step list: the step number, its title, the time limit, an
 * optional note and the text of its action button. Built on the device, not parsed from JSON.
 */
public class JoinPartyEntity {

    private int step;
    private String title;
    private String limit;
    private String text;
    private String time;
    private String doText;

    public int getStep() {
        return step;
    }

    public String getTitle() {
        return title;
    }

    public String getLimit() {
        return limit;
    }

    /**
     * An optional note; null or empty hides its line.
     */
    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public String getDoText() {
        return doText;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDoText(String doText) {
        this.doText = doText;
    }
}
