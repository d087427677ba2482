package mg.dangjian.net;

import java.util.List;

/**
 * Daily point tasks (/api/liwu/jifenguize). getData returns the stored list itself, or null.
 */
public class DailyTaskBean {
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
     * The list comes back in stored order; the screen sorts it. url is the task's key and decides
     * which screen the task opens. A task is done when count reaches totalcount.
     */
    public static class DataBean {
        private String cover_id;
        private String content;
        private String title;
        private String url;
        private int count;
        private int totalcount;

        public String getTitle() {
            return title;
        }

        public int getCount() {
            return count;
        }

        public String getContent() {
            return content;
        }

        public String getCover_id() {
            return cover_id;
        }

        public int getTotalcount() {
            return totalcount;
        }

        public String getUrl() {
            return url;
        }
    }
}
