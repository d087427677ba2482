package mg.dangjian.net;

import java.util.List;

/**
 * A page of messages in one category (/api/message/index).
 */
public class MessageListBean {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * is_read has a setter so a message shows as read once opened, before the list reloads.
         */
        public static class ListBean {

            private int id;
            private String content;
            private long create_time;
            private boolean is_read;

            public int getId() {
                return id;
            }

            public String getContent() {
                return content;
            }

            public long getCreate_time() {
                return create_time;
            }

            public boolean isIs_read() {
                return is_read;
            }

            public void setIs_read(boolean is_read) {
                this.is_read = is_read;
            }
        }
    }
}
