/*
 * Holds an envelope whose data is a list of DataBean records rather than a single object,
 * alongside msg and status. Each DataBean is a flat set of ints, Strings and one long, read and
 * written through plain accessors with no validation, so unset ints stay 0 and unset Strings stay
 * null.
 */
package mg.dangjian.net;

import java.util.List;

public class PerspectiveListBean {

    private String msg;
    private int status;
    /**
     * Null until setData is called; an empty list and a null list are distinct states that callers
     * must both handle.
     */
    private List<DataBean> data;

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested, so records can be built on their own and then collected into the outer list.
     */
    public static class DataBean {

        private int typeid;
        private String typename;
        private String typetitle;
        private String typemodel;
        private int zuzhicat;
        /**
         * No field is computed from another; id, pid and the other ints change only through their
         * own setters.
         */
        private int id;
        private int pid;
        private int pinlunid;
        private int model_id;
        private int uid;
        private String content;
        private int view;
        private int status;
        /**
         * update_time is an int while create_time is a long, so setUpdate_time accepts only values
         * up to 2147483647.
         */
        private int update_time;
        private long create_time;

        public int getTypeid() {
            return typeid;
        }

        public String getTypename() {
            return typename;
        }

        public String getTypetitle() {
            return typetitle;
        }

        public String getTypemodel() {
            return typemodel;
        }

        public int getZuzhicat() {
            return zuzhicat;
        }

        public int getId() {
            return id;
        }

        public int getPid() {
            return pid;
        }

        public int getPinlunid() {
            return pinlunid;
        }

        public int getModel_id() {
            return model_id;
        }

        public int getUid() {
            return uid;
        }

        /**
         * Returns the stored String reference, or null if it was never set.
         */
        public String getContent() {
            return content;
        }

        public int getView() {
            return view;
        }

        public int getStatus() {
            return status;
        }

        public int getUpdate_time() {
            return update_time;
        }

        public long getCreate_time() {
            return create_time;
        }

        /**
         * Setters overwrite unconditionally; calling one twice keeps the second value.
         */
        public void setTypeid(int typeid) {
            this.typeid = typeid;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public void setTypetitle(String typetitle) {
            this.typetitle = typetitle;
        }

        public void setTypemodel(String typemodel) {
            this.typemodel = typemodel;
        }

        public void setZuzhicat(int zuzhicat) {
            this.zuzhicat = zuzhicat;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setPinlunid(int pinlunid) {
            this.pinlunid = pinlunid;
        }

        public void setModel_id(int model_id) {
            this.model_id = model_id;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setView(int view) {
            this.view = view;
        }

        /**
         * Any int is accepted; no set of allowed status values is checked here.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public void setUpdate_time(int update_time) {
            this.update_time = update_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }
    }
}
