package mg.dangjian.net;

import java.util.List;

/**
 * Server-driven entry buttons: the Affairs channel grid (/api/index/daohangcategory type=5) and
 * the services menu (/api/daohang/fuwu, whose top level holds the "shangbu" and "xiabu" groups
 * with their entries in _child).
 */
public class ButtonIndexBean {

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
     * One entry. is_link 2 means url is a web page; otherwise active names the screen to open.
     */
    public static class DataBean {

        private String title;
        private String cover_id;
        private int is_link;
        private String active;
        private String url;
        private List<ChildBeanX> _child;

        public String getTitle() {
            return title;
        }

        public String getCover_id() {
            return cover_id;
        }

        public int getIs_link() {
            return is_link;
        }

        public String getActive() {
            return active;
        }

        public String getUrl() {
            return url;
        }

        public List<ChildBeanX> get_child() {
            return _child;
        }

        public static class ChildBeanX {

            private String title;
            private String cover_id;
            private int is_link;
            private String active;
            private String url;
            /**
             * Sub-entries shown as tabs when the entry opens; null or empty when it has none.
             */
            private List<ChildBean> _child;

            public String getTitle() {
                return title;
            }

            public String getCover_id() {
                return cover_id;
            }

            public int getIs_link() {
                return is_link;
            }

            public String getActive() {
                return active;
            }

            public String getUrl() {
                return url;
            }

            public List<ChildBean> get_child() {
                return _child;
            }

            public static class ChildBean {

                private String title;
                private String active;

                public String getTitle() {
                    return title;
                }

                public String getActive() {
                    return active;
                }
            }
        }
    }
}
