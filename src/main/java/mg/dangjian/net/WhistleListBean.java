package mg.dangjian.net;

import java.util.List;

/**
 * A page of whistle cases (/api/chuishao/index).
 */
public class WhistleListBean {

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

    /**
     * is_fabu tells whether the reader may raise a case.
     */
    public static class DataBean {

        private boolean is_fabu;
        private List<ListBean> list;

        public boolean isIs_fabu() {
            return is_fabu;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * keshiid is the reader's department on the case, -1 when the reader has none.
         * keshistatus is 0 until that department reports. baodaocount of totalcount departments
         * have reported.
         */
        public static class ListBean {

            private int id;
            private int keshiid;
            private int keshistatus;
            private int status;
            private String category_title;
            private long create_time;
            private int baodaocount;
            private int totalcount;

            public int getId() {
                return id;
            }

            public int getKeshiid() {
                return keshiid;
            }

            public int getKeshistatus() {
                return keshistatus;
            }

            public int getStatus() {
                return status;
            }

            public String getCategory_title() {
                return category_title;
            }

            public long getCreate_time() {
                return create_time;
            }

            public int getBaodaocount() {
                return baodaocount;
            }

            public int getTotalcount() {
                return totalcount;
            }
        }
    }
}
