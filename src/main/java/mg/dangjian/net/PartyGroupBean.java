/*
 * Holds a nested object graph of plain fields: an outer envelope with a status code, a message and
 * a DataBean, which in turn carries a curid string, a typed list of CategoryBean entries and an
 * untyped list. Every accessor only stores or returns a field, with no checks and no copying, so
 * an unset int reads as 0 and an unset String, list or object reads as null. Setters and getters
 * can be called in any order, and the last setter call for a field wins.
 */
package mg.dangjian.net;

import java.util.List;

public class PartyGroupBean  {

    /**
     * Null until setData runs, so chaining getData().getCategory() on a fresh bean throws
     * NullPointerException.
     */
    private DataBean data;
    private String msg;
    /**
     * Defaults to 0 when never set, so a reader cannot tell an explicit 0 from a value that was
     * never supplied.
     */
    private int status;

    /**
     * Returns the stored DataBean itself, so edits made through it change this bean.
     */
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

    /**
     * Static nested, so it can be created without an outer PartyGroupBean; setData is what links
     * the two.
     */
    public static class DataBean {

        /**
         * Plain String with no parsing; null until setCurid runs.
         */
        private String curid;
        /**
         * The element type is fixed as CategoryBean, unlike list below.
         */
        private List<CategoryBean> category;
        /**
         * Declared with a wildcard, so elements come back as Object and need a cast, and nothing
         * but null can be added through this reference.
         */
        private List<?> list;

        /**
         * Returns the stored list itself, not a copy, so changes a caller makes to it appear here.
         */
        public List<CategoryBean> getCategory() {
            return category;
        }

        public String getCurid() {
            return curid;
        }

        /**
         * Returns the same stored reference; null if setList was never called.
         */
        public List<?> getList() {
            return list;
        }

        public void setCategory(List<CategoryBean> category) {
            this.category = category;
        }

        public void setCurid(String curid) {
            this.curid = curid;
        }

        public void setList(List<?> list) {
            this.list = list;
        }

        /**
         * Flat record of ints, Strings, one long and one Object; none of its fields is derived
         * from another, and every setter overwrites its field unconditionally.
         */
        public static class CategoryBean {
            private int id;
            private int pid;
            private String model;
            private String type;
            private String title;
            private int icon;
            private int sort;
            private int list_row;
            private String meta_title;
            private String keywords;
            private String description;
            private String template_index;
            private String template_lists;
            private String template_detail;
            private String template_edit;
            private int model_id;
            private String model_sub;
            private int allow_publish;
            private int display;
            private int reply;
            private int check;
            private String reply_model;
            /**
             * Typed as Object, so any value is kept exactly as assigned and callers must check its
             * runtime type before casting.
             */
            private Object extend;
            /**
             * create_time is a long but update_time below is an int, so setUpdate_time only takes
             * values up to 2147483647 while create_time takes any long.
             */
            private long create_time;
            private int update_time;
            private int status;
            private String groups;
            private int ismenu;
            private int link_id;
            private String name;

            public int getId() {
                return id;
            }

            public int getPid() {
                return pid;
            }

            public String getModel() {
                return model;
            }

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public int getIcon() {
                return icon;
            }

            public int getSort() {
                return sort;
            }

            public int getList_row() {
                return list_row;
            }

            public String getMeta_title() {
                return meta_title;
            }

            public String getKeywords() {
                return keywords;
            }

            public String getDescription() {
                return description;
            }

            public String getTemplate_index() {
                return template_index;
            }

            public String getTemplate_lists() {
                return template_lists;
            }

            public String getTemplate_detail() {
                return template_detail;
            }

            public String getTemplate_edit() {
                return template_edit;
            }

            public int getModel_id() {
                return model_id;
            }

            public String getModel_sub() {
                return model_sub;
            }

            public int getAllow_publish() {
                return allow_publish;
            }

            public int getDisplay() {
                return display;
            }

            public int getReply() {
                return reply;
            }

            public int getCheck() {
                return check;
            }

            public String getReply_model() {
                return reply_model;
            }

            /**
             * Returns the stored reference unchanged, possibly null.
             */
            public Object getExtend() {
                return extend;
            }

            public long getCreate_time() {
                return create_time;
            }

            public int getUpdate_time() {
                return update_time;
            }

            public int getStatus() {
                return status;
            }

            public String getGroups() {
                return groups;
            }

            public int getIsmenu() {
                return ismenu;
            }

            public int getLink_id() {
                return link_id;
            }

            public String getName() {
                return name;
            }

            /**
             * No range check: zero, negative or repeated ids are stored exactly as given.
             */
            public void setId(int id) {
                this.id = id;
            }

            /**
             * Nothing ties pid to id or to any other CategoryBean's fields; it is stored as given.
             */
            public void setPid(int pid) {
                this.pid = pid;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setIcon(int icon) {
                this.icon = icon;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }

            public void setList_row(int list_row) {
                this.list_row = list_row;
            }

            public void setMeta_title(String meta_title) {
                this.meta_title = meta_title;
            }

            public void setKeywords(String keywords) {
                this.keywords = keywords;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setTemplate_index(String template_index) {
                this.template_index = template_index;
            }

            public void setTemplate_lists(String template_lists) {
                this.template_lists = template_lists;
            }

            public void setTemplate_detail(String template_detail) {
                this.template_detail = template_detail;
            }

            public void setTemplate_edit(String template_edit) {
                this.template_edit = template_edit;
            }

            public void setModel_id(int model_id) {
                this.model_id = model_id;
            }

            public void setModel_sub(String model_sub) {
                this.model_sub = model_sub;
            }

            public void setAllow_publish(int allow_publish) {
                this.allow_publish = allow_publish;
            }

            public void setDisplay(int display) {
                this.display = display;
            }

            public void setReply(int reply) {
                this.reply = reply;
            }

            public void setCheck(int check) {
                this.check = check;
            }

            public void setReply_model(String reply_model) {
                this.reply_model = reply_model;
            }

            /**
             * Stores the reference as passed, with no copy, so later changes to that object show
             * through getExtend.
             */
            public void setExtend(Object extend) {
                this.extend = extend;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }

            public void setUpdate_time(int update_time) {
                this.update_time = update_time;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setGroups(String groups) {
                this.groups = groups;
            }

            public void setIsmenu(int ismenu) {
                this.ismenu = ismenu;
            }

            public void setLink_id(int link_id) {
                this.link_id = link_id;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }

}
