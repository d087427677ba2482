/*
 * Groups a title and content with a list of VoteCheckBoxChildEntity options and an int realCheck.
 * The constructor takes the list, title and content. realCheck starts at 0 and changes only
 * through setRealCheck.
 */
package mg.dangjian.entity;

import java.util.List;

public class VoteCheckBoxEntity {
    List<VoteCheckBoxChildEntity> childEntities;
    int realCheck;
    String title;
    String content;

    /**
     * Keeps the caller's list reference, so later edits to that list show through
     * getChildEntities(); a null list is stored as null.
     */
    public VoteCheckBoxEntity(List<VoteCheckBoxChildEntity> childEntities, String title, String content) {
        this.childEntities = childEntities;
        this.title = title;
        this.content = content;
    }

    public List<VoteCheckBoxChildEntity> getChildEntities() {
        return childEntities;
    }

    public String getContent() {
        return content;
    }

    public int getRealCheck() {
        return realCheck;
    }

    public String getTitle() {
        return title;
    }

    public void setChildEntities(List<VoteCheckBoxChildEntity> childEntities) {
        this.childEntities = childEntities;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRealCheck(int realCheck) {
        this.realCheck = realCheck;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
