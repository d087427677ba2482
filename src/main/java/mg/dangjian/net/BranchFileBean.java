package mg.dangjian.net;

import java.util.List;

/**
 * Files shared in the branch (/api/zhibu/qunfilelist).
 */
public class BranchFileBean {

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

    public static class DataBean {

        private String filename;
        /**
         * The file's path relative to the server address.
         */
        private String cover_id;
        private String avatar;
        private String username;
        private long create_time;
        /**
         * Size in bytes.
         */
        private long filesize;
        /**
         * Kept on the device: true once the file is in the download folder. Never sent by the
         * server.
         */
        private boolean exist;

        public String getFilename() {
            return filename;
        }

        public String getCover_id() {
            return cover_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUsername() {
            return username;
        }

        public long getCreate_time() {
            return create_time;
        }

        public long getFilesize() {
            return filesize;
        }

        public boolean isExist() {
            return exist;
        }

        public void setExist(boolean exist) {
            this.exist = exist;
        }
    }
}
