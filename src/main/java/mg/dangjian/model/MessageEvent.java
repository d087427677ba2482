/*
 * Carries a message string plus optional int, String and boolean extras, and is posted through
 * EventBus; the dialog fragment in this document posts one whose message is "refresh_status".
 */
package mg.dangjian.model;

public class MessageEvent {
    String message;
    int intExtra;
    String strExtra;
    boolean boolExtra;

    /**
     * Each constructor sets the message and at most two extras; any extra it leaves out keeps its
     * default of 0, null or false.
     */
    public MessageEvent( String message) {
        this.message = message;
    }

    public MessageEvent( String message, int intExtra) {
        this.message = message;
        this.intExtra = intExtra;
    }

    public MessageEvent( String message, String strExtra) {
        this.message = message;
        this.strExtra = strExtra;
    }

    public MessageEvent( String message, boolean boolExtra) {
        this.message = message;
        this.boolExtra = boolExtra;
    }

    public MessageEvent( String message, int intExtra, String strExtra) {
        this.message = message;
        this.intExtra = intExtra;
        this.strExtra = strExtra;
    }

    public MessageEvent( String message, int intExtra, boolean boolExtra) {
        this.message = message;
        this.intExtra = intExtra;
        this.boolExtra = boolExtra;
    }

    public int getIntExtra() {
        return intExtra;
    }

    public String getMessage() {
        return message;
    }

    public String getStrExtra() {
        return strExtra;
    }

    public boolean isBoolExtra() {
        return boolExtra;
    }

    /**
     * With these setters an event can be changed after it is built, and EventBus hands every
     * subscriber the same instance.
     */
    public void setBoolExtra(boolean boolExtra) {
        this.boolExtra = boolExtra;
    }

    public void setIntExtra(int intExtra) {
        this.intExtra = intExtra;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStrExtra(String strExtra) {
        this.strExtra = strExtra;
    }
}
