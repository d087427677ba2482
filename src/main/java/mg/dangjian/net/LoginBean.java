package jaltaro.dangjian.net;

public class NoticeBean {

    private NoticeDataBean data;
    private String msg;
    private int code;

    public NoticeDataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }


    /**
     * A single notice rather than a list. noticeId reads 0 when unset.
     */
    public static class NoticeDataBean {

        private String content;
        private int noticeId;

        public String getContent() {
            return content;
        }

        public int getNoticeId() {
            return noticeId;
        }
    }
}
