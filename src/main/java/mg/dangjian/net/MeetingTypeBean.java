package mg.dangjian.net;

import java.util.List;

/**
 * Categories of branch activities (/api/zhibuhuodong/category).
 */
public class MeetingTypeBean {

    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * press marks the highlighted category; it is kept on the device and never sent by the
     * server.
     */
    public static class DataBean {

        private int id;
        private String title;
        private boolean press;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isPress() {
            return press;
        }

        public void setPress(boolean press) {
            this.press = press;
        }
    }
}
