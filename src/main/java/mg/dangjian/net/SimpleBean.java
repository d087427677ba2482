package mg.dangjian.net;

public class SimpleBean {

    /**
     * Typed as Object, so callers must check the runtime type and cast before use. Gson reads a
     * JSON number here as a Double.
     */
    private Object data;
    private String msg;
    private int status;

    public Object getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }


}
