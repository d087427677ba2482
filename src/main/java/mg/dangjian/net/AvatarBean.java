package jaltaro.dangjian.net;

public class NameContainerBean {

    private String msg;
    private NameDataBean data;
    private int code;

    public NameDataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * Holds only a name, reached as getData().getName(). getData() is null when unset.
     */
    public static class NameDataBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
