package jaltaro.dangjian.net;

public class EmptyResultBean {

    /**
     * Typed as Object, so callers must check the runtime type and cast before use.
     */
    private Object data;
    private String msg;
    private int code;

    public Object getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }


}
