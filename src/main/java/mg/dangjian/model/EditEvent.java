package mg.dangjian.model;

/**
 * The text typed into a CustomEditTextBottomPopup, posted on the EventBus when OK is pressed.
 */
public class EditEvent {
    private final String message;

    public EditEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
