package mg.dangjian.net;

import java.util.List;

/**
 * Random member avatars and branch icons for the home screen (/api/index/getrandavatar).
 */
public class RandomAvatarBean {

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

    /**
     * dangyuan and zuzhi are separate lists with no tie between them. Either is null when unset,
     * and their sizes need not agree. Paths are relative to the server address.
     */
    public static class DataBean {

        private List<DangyuanBean> dangyuan;
        private List<ZuzhiBean> zuzhi;

        public List<ZuzhiBean> getZuzhi() {
            return zuzhi;
        }

        public List<DangyuanBean> getDangyuan() {
            return dangyuan;
        }

        public static class DangyuanBean {

            private String avatar;

            public String getAvatar() {
                return avatar;
            }
        }

        public static class ZuzhiBean {

            private String icon;

            public String getIcon() {
                return icon;
            }
        }
    }
}
