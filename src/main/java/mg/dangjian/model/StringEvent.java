package mg.dangjian.model;

/**
 * Event carrying two texts: a title and a content (the step pages send a step's submission and
 * review times in them; the rank pages a key and a branch title).
 */
public class StringEvent {
    String title;
    String content;

    public StringEvent(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
