/*
 * Holds an envelope of status code, message and a DataBean whose dangfei amount sits beside a list
 * of ListBean records, each with month, year, pay_code, create_time and status. Accessors only
 * store and return fields; unset numbers read as 0 and unset references as null.
 */
package mg.dangjian.net;

import java.util.List;

public class PartyPayBean {

    private DataBean data;
    private String msg;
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
         * Stored as a float, which keeps about seven significant digits, so 0.1f is held as
         * roughly 0.100000001 and exact equality checks on it can fail.
         */
        private float dangfei;
        /**
         * getList returns this same list object, not a copy; it is null until setList runs.
         */
        private List<ListBean> list;

        public float getDangfei() {
            return dangfei;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setDangfei(float dangfei) {
            this.dangfei = dangfei;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            /**
             * month and year are separate ints with no range check, so setMonth(13) is kept as
             * given.
             */
            private int month;
            private int year;
            private String pay_code;
            private long create_time;
            private int status;

            public int getMonth() {
                return month;
            }

            public int getYear() {
                return year;
            }

            public String getPay_code() {
                return pay_code;
            }

            public long getCreate_time() {
                return create_time;
            }

            public int getStatus() {
                return status;
            }

            public void setMonth(int month) {
                this.month = month;
            }

            public void setYear(int year) {
                this.year = year;
            }

            public void setPay_code(String pay_code) {
                this.pay_code = pay_code;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
