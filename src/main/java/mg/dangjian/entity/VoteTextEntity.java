/*
 * Holds title, text and vote strings with an isDone flag, all set by the constructor and
 * changeable through setters; the flag uses the isDone()/setDone() boolean-property naming.
 */
package mg.dangjian.entity;

public class VoteTextEntity {
    String title;
    String text;
    String vote;

    boolean isDone;

    /**
     * The three strings come in the order title, text, vote; because they share a type, swapped
     * arguments compile silently.
     */
    public VoteTextEntity(String title, String text, String vote, boolean isDone) {
        this.title = title;
        this.text = text;
        this.vote = vote;
        this.isDone = isDone;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getVote() {
        return vote;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }
}
