/*
 * Response of the logs on a branch activity: a status, a message and a list of entries, each with
 * the writer's avatar and name, the text and a time.
 */
package mg.dangjian.net;

import java.util.List;

/**
 * Logs posted on a branch activity (/api/zhibuhuodong/rizhi).
 */
public class MeetingCommetBean {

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

    public static class DataBean {

        private String avatar;
        private String username;
        private String content;
        /**
         * A long that reads 0 when unset, so a missing time cannot be told from 0.
         */
        private long create_time;

        public String getAvatar() {
            return avatar;
        }

        public String getUsername() {
            return username;
        }

        public String getContent() {
            return content;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
