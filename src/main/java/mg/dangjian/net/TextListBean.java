/*
 * Models a response made of an int status, a message and a DataBean payload that holds two lists,
 * CategoryBean records and ListBean entries. The outer class, DataBean and CategoryBean are plain
 * holders with getters and setters and no logic. ListBean implements the
 * BaseRecyclerViewAdapterHelper MultiItemEntity interface, so a multi-type adapter can call
 * getItemType to choose a row layout for each entry. That method maps the type field, and for some
 * types the number of cover_id entries, onto one of six int constants declared in ListBean. The
 * local isRead flag is kept separate from the is_read value.
 */
package mg.dangjian.net;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * No method here validates status or msg or checks for null; getData and the lists below return
 * whatever was stored, including null.
 */
public class TextListBean {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Both lists are returned as the same references that were stored, not copies, so adding or
     * removing through a returned list changes this DataBean too.
     */
    public static class DataBean {
        private List<CategoryBean> category;
        private List<ListBean> list;

        public List<CategoryBean> getCategory() {
            return category;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setCategory(List<CategoryBean> category) {
            this.category = category;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Thirty fields of ints, longs, strings and one Object, each with a matching getter and
         * setter and no other behavior.
         */
        public static class CategoryBean {

            private int id;
            private String name;
            private String title;
            private int icon;
            private int link_id;
            private String model;
            private String model_sub;
            private String type;
            private int pid;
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
            private int display;
            private String groups;
            private long create_time;
            private long update_time;
            private int status;
            private int ismenu;
            private int reply;
            /**
             * Declared as Object, so a value of any type can be held; getExtend hands it back
             * without conversion and the caller must cast it.
             */
            private Object extend;
            private int allow_publish;
            private String reply_model;
            private int check;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getTitle() {
                return title;
            }

            public int getIcon() {
                return icon;
            }

            public int getLink_id() {
                return link_id;
            }

            public String getModel() {
                return model;
            }

            public String getModel_sub() {
                return model_sub;
            }

            public String getType() {
                return type;
            }

            public int getPid() {
                return pid;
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

            public int getDisplay() {
                return display;
            }

            public String getGroups() {
                return groups;
            }

            public long getCreate_time() {
                return create_time;
            }

            public long getUpdate_time() {
                return update_time;
            }

            public int getStatus() {
                return status;
            }

            public int getIsmenu() {
                return ismenu;
            }

            public int getReply() {
                return reply;
            }

            public Object getExtend() {
                return extend;
            }

            public int getAllow_publish() {
                return allow_publish;
            }

            public String getReply_model() {
                return reply_model;
            }

            public int getCheck() {
                return check;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setIcon(int icon) {
                this.icon = icon;
            }

            public void setLink_id(int link_id) {
                this.link_id = link_id;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public void setModel_sub(String model_sub) {
                this.model_sub = model_sub;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPid(int pid) {
                this.pid = pid;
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

            public void setDisplay(int display) {
                this.display = display;
            }

            public void setGroups(String groups) {
                this.groups = groups;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }

            public void setUpdate_time(long update_time) {
                this.update_time = update_time;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setIsmenu(int ismenu) {
                this.ismenu = ismenu;
            }

            public void setReply(int reply) {
                this.reply = reply;
            }

            public void setExtend(Object extend) {
                this.extend = extend;
            }

            public void setAllow_publish(int allow_publish) {
                this.allow_publish = allow_publish;
            }

            public void setReply_model(String reply_model) {
                this.reply_model = reply_model;
            }

            public void setCheck(int check) {
                this.check = check;
            }
        }

        /**
         * One list entry; its row kind comes only from getItemType, which reads type and cover_id
         * and no other field.
         */
        public static class ListBean implements MultiItemEntity {
            /**
             * View-type values returned by getItemType, grouped by hundreds: 101 to 103 for the
             * text and image rows, then 201, 301 and 401 each tied to a single type value. All six
             * differ, so each branch of getItemType yields its own value.
             */
            public static final int TEXT = 101;
            public static final int IMG_SINGLE = 102;
            public static final int IMG_MULTI = 103;

            public static final int AUDIO = 201;

            public static final int VIDEO = 301;
            public static final int PPT = 401;

            private String content;
            private String biaoqian;
            private int view;
            private int is_sc;
            private int zannum;
            private int pinglunnum;
            private int xuexirenshu;
            private String model_name;
            private String laiyuan;
            private String url;
            private String upfile;
            private int id;
            private String title;
            private long create_time;
            /**
             * Raw code read by getItemType; values 0 through 5 have branches there and anything
             * else maps to TEXT.
             */
            private int type;
            private int is_read;
            /**
             * The number of entries decides the image variant for type 0, 1 and 5; a null list and
             * an empty list are treated alike.
             */
            private List<String> cover_id;

            private boolean isRead;//自定义的阅读记录

            public String getContent() {
                return content;
            }

            public String getBiaoqian() {
                return biaoqian;
            }

            public int getView() {
                return view;
            }

            public int getIs_sc() {
                return is_sc;
            }

            public int getZannum() {
                return zannum;
            }

            public int getPinglunnum() {
                return pinglunnum;
            }

            public int getXuexirenshu() {
                return xuexirenshu;
            }

            public String getModel_name() {
                return model_name;
            }

            public String getLaiyuan() {
                return laiyuan;
            }

            public String getUrl() {
                return url;
            }

            public String getUpfile() {
                return upfile;
            }

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public long getCreate_time() {
                return create_time;
            }

            public int getType() {
                return type;
            }

            public int getIs_read() {
                return is_read;
            }

            public List<String> getCover_id() {
                return cover_id;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setBiaoqian(String biaoqian) {
                this.biaoqian = biaoqian;
            }

            public void setView(int view) {
                this.view = view;
            }

            public void setIs_sc(int is_sc) {
                this.is_sc = is_sc;
            }

            public void setZannum(int zannum) {
                this.zannum = zannum;
            }

            public void setPinglunnum(int pinglunnum) {
                this.pinglunnum = pinglunnum;
            }

            public void setXuexirenshu(int xuexirenshu) {
                this.xuexirenshu = xuexirenshu;
            }

            public void setModel_name(String model_name) {
                this.model_name = model_name;
            }

            public void setLaiyuan(String laiyuan) {
                this.laiyuan = laiyuan;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUpfile(String upfile) {
                this.upfile = upfile;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setIs_read(int is_read) {
                this.is_read = is_read;
            }

            public void setCover_id(List<String> cover_id) {
                this.cover_id = cover_id;
            }

            /**
             * Reads the boolean flag, not is_read; setRead and setIs_read each change only their
             * own field, so the two can disagree.
             */
            public boolean isRead() {
                return isRead;
            }

            public void setRead(boolean read) {
                isRead = read;
            }

            /**
             * Always returns one of the six constants. For type 0 or 1, no covers give TEXT, one
             * or two covers give IMG_SINGLE and three or more give IMG_MULTI. Type 2 gives AUDIO,
             * 3 gives VIDEO and 4 gives PPT without looking at covers. Type 5 gives TEXT or
             * IMG_SINGLE, and every other value gives TEXT.
             */
            @Override
            public int getItemType() {
                switch (type) {
                    case 0:
                    // Case 0 falls through to this label, so types 0 and 1 share the same
                    // cover-count logic.
                    case 1:
                        //按封面图数量区分无图、单图、多图
                        if (cover_id == null || cover_id.size() < 1) {
                            return TEXT;
                        } else {
                            // Only more than two covers count as multi: with two entries size() is
                            // 2, the test fails and IMG_SINGLE is returned; with three it returns
                            // IMG_MULTI.
                            if (cover_id.size() > 2)
                                return IMG_MULTI;
                            return IMG_SINGLE;
                        }
                    // The media cases from here to case 4 map straight to one constant each and
                    // never read cover_id, so a null cover list is harmless for them.
                    case 2:
                        return AUDIO;
                    case 3:
                        return VIDEO;
                    case 4:
                        return PPT;
                    case 5:
                        //有封面图时只显示单图
                        if (cover_id == null || cover_id.size() < 1) {
                            return TEXT;
                        } else {
                            return IMG_SINGLE;
                        }
                    // Unlisted codes such as 6 or -1 land here, so an entry with an unexpected
                    // type still gets the TEXT value instead of an undeclared one.
                    default:
                        return TEXT;

                }
            }
        }
    }
}
