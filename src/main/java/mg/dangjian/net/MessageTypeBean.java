/*
 * Response of message categories: the payload wraps a list of categories, each with an id, a
 * title, icons, a description and an unread count. No field has a setter, so unset ones keep Java
 * defaults.
 */
package mg.dangjian.net;

import java.util.List;

/**
 * Message categories (/api/message/category).
 */
public class MessageTypeBean {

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
         * no_read_num counts the unread messages. cover_id holds icon paths relative to the
         * server address; the first one is shown.
         */
        public static class ListBean {

            private int id;
            private String title;
            /**
             * May be null or empty; check the size before reading the first icon, since get(0) on
             * an empty list throws IndexOutOfBoundsException.
             */
            private List<String> cover_id;
            private String desc;
            /**
             * Reads 0 when unset, the same as having no unread messages.
             */
            private int no_read_num;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public List<String> getCover_id() {
                return cover_id;
            }

            public String getDesc() {
                return desc;
            }

            public int getNo_read_num() {
                return no_read_num;
            }
        }
    }
}
