package mg.dangjian.net;

import java.util.List;

public class StarBean {

    private String msg;
    private int status;
    private DataBean data;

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
     * My favourites (/api/shoucang/index). Wraps the list in an object, reached as
     * getData().getList().
     */
    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One saved article: url is relative to the server address and content is its text for
         * reading aloud. id and create_time read 0 when unset.
         */
        public static class ListBean {

            private int id;
            private long create_time;
            private String title;
            private String url;
            private String content;

            public String getTitle() {
                return title;
            }

            public long getCreate_time() {
                return create_time;
            }

            public int getId() {
                return id;
            }

            public String getUrl() {
                return url;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
