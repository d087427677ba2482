package jaltaro.dangjian.net;

public class ProfileBean {

    private ProfileDataBean data;
    private String msg;
    private int code;

    public ProfileDataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }


    /**
     * birthday, joinTime and level read 0 when unset. nickname, avatar, bio, address and company
     * read null.
     */
    public static class ProfileDataBean {

        private String nickname;
        private String avatar;
        private String bio;
        private String address;
        private int level;
        private long joinTime;

        public String getBio() {
            return bio;
        }

        public long getBirthday() {
            return birthday;
        }

        private long birthday;

        public String getAvatar() {
            return avatar;
        }

        public String getAddress() {
            return address;
        }

        public long getJoinTime() {
            return joinTime;
        }

        public String getCompany() {
            return company;
        }

        public int getLevel() {
            return level;
        }

        public String getNickname() {
            return nickname;
        }

        private String company;
    }
}
