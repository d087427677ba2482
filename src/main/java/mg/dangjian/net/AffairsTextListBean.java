package jaltaro.dangjian.net;

import java.util.List;

public class ActivityListBean {

    private String msg;
    private int code;
    private ActivityGroupBean data;

    public ActivityGroupBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }


    /**
     * data wraps the list in an object, so callers go through getData().getActivities(). Either
     * step can return null.
     */
    public static class ActivityGroupBean {
        private List<ActivityItemBean> activities;

        public List<ActivityItemBean> getActivities() {
            return activities;
        }

        public static class ActivityItemBean {

            private String activityName;
            private int activityId;

            public int getActivityId() {
                return activityId;
            }

            public String getActivityName() {
                return activityName;
            }
        }
    }
}
