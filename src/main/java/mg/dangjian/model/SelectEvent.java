package mg.dangjian.model;

/**
 * The item chosen in a SimpleChooseDialogFragment, posted on the EventBus: its position in the
 * list and its text.
 */
public class SelectEvent {
    private final int index;
    private final String message;

    public SelectEvent(int index, String message) {
        this.index = index;
        this.message = message;
    }

    public int getIndex() {
        return index;
    }

    public String getMessage() {
        return message;
    }
}
