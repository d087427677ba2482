/*
 * Receives exam paper data, question count, current index and question list; every method does
 * nothing, so a caller overrides only what it needs.
 */
package jaltaro.dangjian.entity;

import java.util.List;

import jaltaro.dangjian.net.TestBean;
import jaltaro.dangjian.net.TestListBean;

public class ExamCallback {
    public void setData(TestListBean.DataBean paper){}
    public void setCount(int count){}
    public void setIndex(int index){}
    public void setQuestions(List<TestBean.DataBean.ShitiBean> questions){}
}
