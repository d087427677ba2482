package mg.dangjian.net;

import java.util.List;

/**
 * E-book list (/dianzishu/apilist.html, or /api/notlogin/lists?name=dianzishu for guests).
 */
public class EbookBean {
    private int status;
    private String msg;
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

    public static class DataBean {

        private List<ListBean> list;


        public List<ListBean> getList() {
            return list;
        }

        /**
         * Books are not sorted here. upfile is the TXT file's path and cover_id the cover image
         * paths, both relative to the server address; cover_id may be null.
         */
        public static class ListBean {
            private int id;
            private String upfile;
            private List<String> cover_id;

            public List<String> getCover_id() {
                return cover_id;
            }

            public int getId() {
                return id;
            }

            public String getUpfile() {
                return upfile;
            }
        }
    }
}
