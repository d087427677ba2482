package jaltaro.dangjian.net;

import java.util.List;

public class SignListBean {

    private String msg;
    private int code;
    private SignGroupBean data;

    public SignGroupBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }


    /**
     * Wraps the list in an object, reached as getData().getSigns().
     */
    public static class SignGroupBean {
        private List<SignItemBean> signs;

        public List<SignItemBean> getSigns() {
            return signs;
        }

        /**
         * signImage is a single string, not a list. signId and signTime read 0 when unset.
         */
        public static class SignItemBean {

            private int signId;
            private long signTime;
            private String signAddress;
            private String signRemark;
            private String signImage;

            public String getSignAddress() {
                return signAddress;
            }

            public long getSignTime() {
                return signTime;
            }

            public int getSignId() {
                return signId;
            }

            public String getSignRemark() {
                return signRemark;
            }

            public String getSignImage() {
                return signImage;
            }
        }
    }
}
