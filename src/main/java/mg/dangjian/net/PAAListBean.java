package mg.dangjian.net;

import java.util.List;

/**
 * Poverty-alleviation archives (/api/jingzhunfupin/fupin).
 */
public class PAAListBean {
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
     * A helped person with the archive id. id reads 0 when unset.
     */
    public static class DataBean {

        private String fupinren;
        private int id;

        public String getFupinren() {
            return fupinren;
        }

        public int getId() {
            return id;
        }
    }
}
