package mg.dangjian.model;

/**
 * A pair of strings posted on the EventBus: a title (or key) and its content.
 */
public class StringEvent {
    private final String title;
    private final String content;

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
