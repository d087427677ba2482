package mg.dangjian.net;

/**
 * One poverty-alleviation archive (/api/jingzhunfupin/detail).
 */
public class PAADetailBean {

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
     * dizhi address, yuanyin cause of poverty, jihua plan, renshu household size, xiaoguo result:
     * all text shown as entered, any of them may be null or empty. bgtime and endtime are the
     * help period in seconds.
     */
    public static class DataBean {

        private String dizhi;
        private String yuanyin;
        private String jihua;
        private String renshu;
        private String xiaoguo;
        private long bgtime;
        private long endtime;

        public String getDizhi() {
            return dizhi;
        }

        public String getYuanyin() {
            return yuanyin;
        }

        public String getJihua() {
            return jihua;
        }

        public String getRenshu() {
            return renshu;
        }

        public String getXiaoguo() {
            return xiaoguo;
        }

        public long getBgtime() {
            return bgtime;
        }

        public long getEndtime() {
            return endtime;
        }
    }
}
