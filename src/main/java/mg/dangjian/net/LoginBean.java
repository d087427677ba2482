package mg.dangjian.net;

public class LoginBean {

    private DataBean data;
    private String msg;
    private int status;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }


    /**
     * A single login result rather than a list. uid reads 0 and token null when unset.
     */
    public static class DataBean {

        private String token;
        private int uid;

        public String getToken() {
            return token;
        }

        public int getUid() {
            return uid;
        }
    }
}
