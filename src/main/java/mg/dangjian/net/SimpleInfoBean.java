/*
 * Status envelope whose text field is named message, not msg.
 */
package mg.dangjian.net;

public class SimpleInfoBean {

    private String message;
    private int status;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

}
