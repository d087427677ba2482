package mg.dangjian.net;

import java.util.List;

/**
 * Members of the signed-in member's branch (/api/zhibu/zhibudangyuan).
 */
public class GroupMemberListBean {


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
     * Unlike the other entries here, this one is mutable. A change to select is seen by anyone
     * holding the same list from getData.
     */
    public static class DataBean {

        private int uid;
        private String username;
        private String avatar;
        private String zhiwu;
        private boolean select;

        public String getUsername() {
            return username;
        }

        public int getUid() {
            return uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getZhiwu() {
            return zhiwu;
        }

        public boolean isSelect() {
            return select;
        }

        /**
         * Changes the item in place. select starts false until set; it is kept on the device and
         * never sent by the server.
         */
        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
