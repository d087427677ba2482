/*
 * Models a JSON reply that Gson fills by field name: a status code, a message and a data object
 * holding a list of entries. Each entry is a flat record whose fields mirror the JSON keys one to
 * one. The nested classes are static, so Gson can create them without an outer instance.
 */
package mg.dangjian.net;

import java.util.List;

public class BranchBean {


    /**
     * Null when the reply has no data key, so getData must be checked before getList is called on
     * it.
     */
    private DataBean data;
    private String msg;
    /**
     * Top-level reply code; it is separate from the per-entry status field inside ListBean.
     */
    private int status;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class DataBean {
        /**
         * Null when the data object has no list key, and empty when the key holds an empty array.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Each field is filled from the JSON key of the same name. A field whose key is absent
         * stays 0 or null, and a key with no matching field is skipped.
         */
        public static class ListBean {

            private String keywords;
            private String model;
            private String qiandaoaddress;
            private int model_id;
            private int check;
            private String reply_model;
            /**
             * Typed as Object, so Gson builds whatever the JSON holds: a Double, a String, a
             * Boolean, a map, a list, or null.
             */
            private Object extend;
            private int icon;
            private int score;
            /**
             * Held as long so values above 2147483647 still fit; create_time uses the same type.
             */
            private long update_time;
            private String title;
            private int tongjiscore;
            /**
             * Held as String, so a numeric JSON value arrives as its literal text, for example
             * 30.5 becomes "30.5"; jing behaves the same way.
             */
            private String wei;
            private long create_time;
            private String groups;
            private int ismenu;
            private String jing;
            private String description;
            private int reply;
            /**
             * A String here, unlike the int type field in BirthdayGiftListBean.ListBean.
             */
            private String type;
            private String template_lists;
            private int display;
            private String name;
            private int id;
            private int sort;
            /**
             * Per-entry status, read from the key inside each list element and not from the
             * reply's top level.
             */
            private int status;
            private int list_row;
            private String model_sub;
            private int allow_publish;
            private String template_edit;
            private String meta_title;
            private int link_id;
            private String template_index;
            private int pid;
            private String template_detail;

            public String getKeywords() {
                return keywords;
            }

            public String getModel() {
                return model;
            }

            public String getQiandaoaddress() {
                return qiandaoaddress;
            }

            public int getModel_id() {
                return model_id;
            }

            public int getCheck() {
                return check;
            }

            public String getReply_model() {
                return reply_model;
            }

            /**
             * Callers must check the runtime type of the returned value before casting it, as the
             * extend field shows.
             */
            public Object getExtend() {
                return extend;
            }

            public int getIcon() {
                return icon;
            }

            public int getScore() {
                return score;
            }

            public long getUpdate_time() {
                return update_time;
            }

            public String getTitle() {
                return title;
            }

            public int getTongjiscore() {
                return tongjiscore;
            }

            public String getWei() {
                return wei;
            }

            public long getCreate_time() {
                return create_time;
            }

            public String getGroups() {
                return groups;
            }

            public int getIsmenu() {
                return ismenu;
            }

            public String getJing() {
                return jing;
            }

            public String getDescription() {
                return description;
            }

            public int getReply() {
                return reply;
            }

            public String getType() {
                return type;
            }

            public String getTemplate_lists() {
                return template_lists;
            }

            public int getDisplay() {
                return display;
            }

            public String getName() {
                return name;
            }

            public int getId() {
                return id;
            }

            public int getSort() {
                return sort;
            }

            public int getStatus() {
                return status;
            }

            public int getList_row() {
                return list_row;
            }

            public String getModel_sub() {
                return model_sub;
            }

            public int getAllow_publish() {
                return allow_publish;
            }

            public String getTemplate_edit() {
                return template_edit;
            }

            public String getMeta_title() {
                return meta_title;
            }

            public int getLink_id() {
                return link_id;
            }

            public String getTemplate_index() {
                return template_index;
            }

            public int getPid() {
                return pid;
            }

            public String getTemplate_detail() {
                return template_detail;
            }

            /**
             * The setters only assign; Gson writes fields directly by reflection, so none of these
             * run during parsing.
             */
            public void setKeywords(String keywords) {
                this.keywords = keywords;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public void setQiandaoaddress(String qiandaoaddress) {
                this.qiandaoaddress = qiandaoaddress;
            }

            public void setModel_id( int model_id) {
                this.model_id = model_id;
            }

            public void setCheck( int check) {
                this.check = check;
            }

            public void setReply_model(String reply_model) {
                this.reply_model = reply_model;
            }

            public void setExtend(Object extend) {
                this.extend = extend;
            }

            public void setIcon( int icon) {
                this.icon = icon;
            }

            public void setScore( int score) {
                this.score = score;
            }

            public void setUpdate_time(long update_time) {
                this.update_time = update_time;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setTongjiscore( int tongjiscore) {
                this.tongjiscore = tongjiscore;
            }

            public void setWei(String wei) {
                this.wei = wei;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }

            public void setGroups(String groups) {
                this.groups = groups;
            }

            public void setIsmenu( int ismenu) {
                this.ismenu = ismenu;
            }

            public void setJing(String jing) {
                this.jing = jing;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setReply( int reply) {
                this.reply = reply;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setTemplate_lists(String template_lists) {
                this.template_lists = template_lists;
            }

            public void setDisplay( int display) {
                this.display = display;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setId( int id) {
                this.id = id;
            }

            public void setSort( int sort) {
                this.sort = sort;
            }

            public void setStatus( int status) {
                this.status = status;
            }

            public void setList_row( int list_row) {
                this.list_row = list_row;
            }

            public void setModel_sub(String model_sub) {
                this.model_sub = model_sub;
            }

            public void setAllow_publish( int allow_publish) {
                this.allow_publish = allow_publish;
            }

            public void setTemplate_edit(String template_edit) {
                this.template_edit = template_edit;
            }

            public void setMeta_title(String meta_title) {
                this.meta_title = meta_title;
            }

            public void setLink_id( int link_id) {
                this.link_id = link_id;
            }

            public void setTemplate_index(String template_index) {
                this.template_index = template_index;
            }

            public void setPid( int pid) {
                this.pid = pid;
            }

            public void setTemplate_detail(String template_detail) {
                this.template_detail = template_detail;
            }
        }
    }
}
