/*
 * Mutable holder that pairs a test's info (TestListBean.DataBean) with its question list
 * (TestBean.DataBean.ShitiBean) and two ints, score and time. Only the implicit no-argument
 * constructor exists, so each value is filled by its setter; until then the ints read 0 and the
 * references read null.
 */
package mg.dangjian.entity;

import java.util.List;

import mg.dangjian.net.TestBean;
import mg.dangjian.net.TestListBean;

public class FuckTestEntity {

    private int score;
    private TestListBean.DataBean testInfo;
    private List<TestBean.DataBean.ShitiBean> testlist;
    private int time;


    public int getScore() {
        return score;

    }

    public TestListBean.DataBean getTestInfo() {
        return testInfo;
    }


    public List<TestBean.DataBean.ShitiBean> getTestlist() {
        return testlist;
    }

    public int getTime() {
        return time;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTestInfo(TestListBean.DataBean testInfo) {
        this.testInfo = testInfo;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getTestlist().
     */
    public void setTestlist(List<TestBean.DataBean.ShitiBean> testlist) {
        this.testlist = testlist;
    }

    public void setTime(int time) {
        this.time = time;
    }

}
