package mg.dangjian.model;

/**
 * The row chosen in a SimpleChooseDialogFragment (its position and text), posted on the EventBus.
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
