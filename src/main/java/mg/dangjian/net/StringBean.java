package mg.dangjian.net;

/**
 * Response whose data is a single string: an order string, a QR image path or a new record id.
 */
public class StringBean {

    private String data;
    private String msg;
    private int status;

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }
}
