package mg.dangjian.net;

import java.util.List;

/**
 * One branch activity (/api/zhibuhuodong/detail).
 */
public class MeetingDetailBean {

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
     * Times are longs in seconds. renshu is the expected attendance, baodaocount those who
     * reported, qingjiacount those on leave, liexirenshu the observers. isbaodao is above 0 once
     * the reader has reported. wei, jing and juli are text parsed as latitude, longitude and the
     * allowed distance in metres; wei and jing are null when the activity has no place on the map.
     */
    public static class DataBean {

        private int status;
        private String title;
        private String username;
        private String avatar;
        private long create_time;
        private long bgtime;
        private long endtime;
        private AddressBean address;
        private int renshu;
        private int baodaocount;
        private int qingjiacount;
        private int liexirenshu;
        private String jiluren;
        private String zhuchiren;
        private String content;
        private List<String> cover_id;
        private int isbaodao;
        private String wei;
        private String jing;
        private String juli;

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public long getCreate_time() {
            return create_time;
        }

        public long getBgtime() {
            return bgtime;
        }

        public long getEndtime() {
            return endtime;
        }

        public AddressBean getAddress() {
            return address;
        }

        public int getRenshu() {
            return renshu;
        }

        public int getBaodaocount() {
            return baodaocount;
        }

        public void setBaodaocount(int baodaocount) {
            this.baodaocount = baodaocount;
        }

        public int getQingjiacount() {
            return qingjiacount;
        }

        public int getLiexirenshu() {
            return liexirenshu;
        }

        public String getJiluren() {
            return jiluren;
        }

        public String getZhuchiren() {
            return zhuchiren;
        }

        public String getContent() {
            return content;
        }

        public List<String> getCover_id() {
            return cover_id;
        }

        public int getIsbaodao() {
            return isbaodao;
        }

        public String getWei() {
            return wei;
        }

        public String getJing() {
            return jing;
        }

        public String getJuli() {
            return juli;
        }

        /**
         * The meeting place; address is its text.
         */
        public static class AddressBean {

            private String address;

            public String getAddress() {
                return address;
            }
        }
    }
}
