/*
 * Models a JSON reply that Gson fills by field name: a status code, a message and a data object
 * holding a typed item list plus two untyped lists. The nested classes are static, so Gson can
 * create them without an outer instance. Any key missing from the JSON leaves its field at 0, null
 * or false, and keys with no matching field are skipped.
 */
package mg.dangjian.net;

import java.util.List;

public class BirthdayGiftListBean {

    /**
     * Null when the reply has no data key, so check it before calling getList on it.
     */
    private DataBean data;
    private String msg;
    /**
     * Stays 0 when the key is absent; 0 matches neither 1 nor -1, the two codes the fragment in
     * this document treats specially.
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
         * Gson has no element type for a wildcard list, so it builds generic values: a Double for
         * a number, a String, or a LinkedTreeMap for an object. curid below is parsed the same
         * way.
         */
        private List<?> category;
        /**
         * The concrete element type lets Gson build a ListBean for each array element.
         */
        private List<ListBean> list;
        private List<?> curid;

        public List<?> getCategory() {
            return category;
        }

        public List<ListBean> getList() {
            return list;
        }

        public List<?> getCurid() {
            return curid;
        }

        public void setCategory(List<?> category) {
            this.category = category;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setCurid(List<?> curid) {
            this.curid = curid;
        }

        public static class ListBean {

            /**
             * Held as long, so values above the int limit of 2147483647 (a millisecond count, for
             * example) still fit; update_time uses the same type.
             */
            private long create_time;
            private int price;
            private String title;
            private int zannum;
            private int pinglunnum;
            private int xuexirenshu;
            private int is_read;
            private String url;
            private int type;
            private int is_sc;
            private String model_name;
            private int id;
            private String content;
            private long update_time;
            /**
             * Expects a JSON array of strings; a single string under this key makes parsing fail.
             */
            private List<String> cover_id;
            /**
             * Not private and not transient, so Gson fills it only when the reply has an isSelect
             * key; otherwise it stays false until setSelect changes it.
             */
            boolean isSelect;

            public long getCreate_time() {
                return create_time;
            }

            public int getPrice() {
                return price;
            }

            public String getTitle() {
                return title;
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

            public int getIs_read() {
                return is_read;
            }

            public String getUrl() {
                return url;
            }

            public int getType() {
                return type;
            }

            public int getIs_sc() {
                return is_sc;
            }

            public String getModel_name() {
                return model_name;
            }

            public int getId() {
                return id;
            }

            public String getContent() {
                return content;
            }

            public long getUpdate_time() {
                return update_time;
            }

            public List<String> getCover_id() {
                return cover_id;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }

            public void setPrice( int price) {
                this.price = price;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setZannum( int zannum) {
                this.zannum = zannum;
            }

            public void setPinglunnum( int pinglunnum) {
                this.pinglunnum = pinglunnum;
            }

            public void setXuexirenshu( int xuexirenshu) {
                this.xuexirenshu = xuexirenshu;
            }

            public void setIs_read( int is_read) {
                this.is_read = is_read;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setType( int type) {
                this.type = type;
            }

            public void setIs_sc( int is_sc) {
                this.is_sc = is_sc;
            }

            public void setModel_name(String model_name) {
                this.model_name = model_name;
            }

            public void setId( int id) {
                this.id = id;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setUpdate_time(long update_time) {
                this.update_time = update_time;
            }

            public void setCover_id(List<String> cover_id) {
                this.cover_id = cover_id;
            }

            public boolean isSelect() {
                return isSelect;
            }

            /**
             * The field is named isSelect, so the accessors are isSelect and setSelect.
             */
            public void setSelect(boolean select) {
                isSelect = select;
            }
        }
    }
}
