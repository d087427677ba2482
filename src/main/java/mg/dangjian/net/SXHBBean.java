package mg.dangjian.net;

import java.util.List;

/**
 * A page of thought reports (/api/huibaoandcn/huibao).
 */
public class SXHBBean {

    private int status;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    /**
     * uid is compared with the signed-in user's uid to mark the reader's own reports.
     * create_time reads 0 when unset.
     */
    public static class DataBean {

        private int id;
        private String title;
        private int uid;
        private long create_time;

        public String getAvatar() {
            return avatar;
        }

        private String avatar;

        public String getContent() {
            return content;
        }

        private String content;

        public long getCreate_time() {
            return create_time;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        private String username;
    }
}
