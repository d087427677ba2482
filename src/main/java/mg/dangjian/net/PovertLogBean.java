package mg.dangjian.net;

import java.util.List;

/**
 * Help log of one archive (/api/jingzhunfupin/rizhi).
 */
public class PovertLogBean {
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
     * cover_id holds image paths relative to the server address and may be null. create_time is
     * in seconds.
     */
    public static class DataBean {
        private String title;
        private long create_time;
        private String content;
        private List<String> cover_id;

        public String getContent() {
            return content;
        }

        public List<String> getCover_id() {
            return cover_id;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getTitle() {
            return title;
        }
    }
}
