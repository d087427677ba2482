package mg.dangjian.net;

import java.util.List;

public class ApprovalTypeBean {

    private String msg;
    private int status;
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
     * One approval module (/api/shenpi/shenpilist). name is the module key sent back as "name".
     * cover_id is a list of image paths and can be null. getCover_id returns the stored list
     * itself.
     */
    public static class DataBean {

        private long create_time;

        public long getCreate_time() {
            return create_time;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        private String title;
        private List<String> cover_id;
        private String desc;
        private String name;

        public List<String> getCover_id() {
            return cover_id;
        }
    }
}
