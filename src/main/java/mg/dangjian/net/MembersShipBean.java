/*
 * Response of the reader's membership. getData() gives a wrapper whose single info object carries
 * the member's profile, branch and transfer review flag. Both data and info can be null, so check
 * each level before use; there are no setters.
 */
package mg.dangjian.net;

/**
 * My party membership (/api/zhibu/dangji).
 */
public class MembersShipBean {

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

        private InfoBean info;

        public InfoBean getInfo() {
            return info;
        }

        /**
         * zuzhicat is the id of the member's branch; zhibutitle and zhibuaddress its name and
         * address. lastzuzhitime is in seconds. is_shenhe is 1 while a transfer is under review.
         */
        public static class InfoBean {

            /**
             * Unset, this reads 0, which cannot be told from a branch id of 0.
             */
            private int zuzhicat;
            private String avatar;
            private String username;
            private String zhiwu;
            private String zhibutitle;
            private String zhibuaddress;
            /**
             * A long in seconds that reads 0 when unset; for java.util.Date multiply by 1000, so
             * 1500000000 becomes 1500000000000 ms.
             */
            private long lastzuzhitime;
            /**
             * An absent value reads 0, so a missing flag shows as no review in progress.
             */
            private int is_shenhe;

            public int getZuzhicat() {
                return zuzhicat;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getUsername() {
                return username;
            }

            public String getZhiwu() {
                return zhiwu;
            }

            public String getZhibutitle() {
                return zhibutitle;
            }

            public String getZhibuaddress() {
                return zhibuaddress;
            }

            public long getLastzuzhitime() {
                return lastzuzhitime;
            }

            public int getIs_shenhe() {
                return is_shenhe;
            }
        }
    }
}
