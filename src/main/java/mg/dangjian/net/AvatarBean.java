package mg.dangjian.net;

public class AvatarBean {

    private String msg;
    private DataBean data;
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
     * Holds only the uploaded avatar's path, reached as getData().getImgUrl(). getData() is null
     * when unset.
     */
    public static class DataBean {

        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
