/*
 * Holds title, text, vote and imgUrl strings with an isDone flag, all given to the constructor and
 * changeable through setters. It carries the same fields as VoteTextEntity, plus imgUrl.
 */
package mg.dangjian.entity;

public class VoteImgEntity {
    String title;
    String text;
    String vote;
    String imgUrl;

    boolean isDone;

    /**
     * The four strings share a type, so arguments passed out of order still compile; the order is
     * title, text, vote, imgUrl.
     */
    public VoteImgEntity(String title, String text, String vote, String imgUrl, boolean isDone) {
        this.title = title;
        this.text = text;
        this.vote = vote;
        this.imgUrl = imgUrl;
        this.isDone = isDone;
    }

    public String getImgUrl() {
        return imgUrl;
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

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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
