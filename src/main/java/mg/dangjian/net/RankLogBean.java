package jaltaro.dangjian.net;

import java.util.List;

public class ScoreListBean {

    private String msg;
    private int code;
    private List<ScoreItemBean> data;

    public List<ScoreItemBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * scoreTime is a long and reads 0 when unset, so 0 cannot be told apart from a missing time.
     */
    public static class ScoreItemBean {

        private String scoreName;
        private long scoreTime;
        private int scoreId;

        public String getScoreName() {
            return scoreName;
        }

        public long getScoreTime() {
            return scoreTime;
        }

        public int getScoreId() {
            return scoreId;
        }
    }
}
