/*
 * Holds a label list response: msg, code and a list of name and value pairs, returned as stored.
 */
package mg.dangjian.net;

import java.util.List;

public class LabelListBean {

    private String msg;
    private int code;
    private List<LabelBean> data;

    public List<LabelBean> getData() {
        return data;
    }


    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }


    /**
     * labelName and labelValue are separate strings; either reads null when unset.
     */
    public static class LabelBean {

        private String labelName;
        private String labelValue;


        public String getLabelValue() {
            return labelValue;
        }

        public String getLabelName() {
            return labelName;
        }

    }
}
