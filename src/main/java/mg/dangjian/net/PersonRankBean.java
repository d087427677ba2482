package jaltaro.dangjian.net;

import java.util.List;

/**
 * data may be null. Inside it, address and lines may each be null independently.
 */
public class OrderDetailResponse {
    private int code;
    private String message;
    private OrderDetail data;

    public OrderDetail getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public static class OrderDetail {

        private Address address;
        private List<OrderLine> lines;

        public Address getAddress() {
            return address;
        }

        public List<OrderLine> getLines() {
            return lines;
        }

        /**
         * quantity is a bare count. Its unit is known only from the free-text unit field.
         */
        public static class OrderLine {
            private String name;
            private int quantity;
            private String sku;
            private String unit;

            public String getSku() {
                return sku;
            }

            public int getQuantity() {
                return quantity;
            }

            public String getName() {
                return name;
            }

            public String getUnit() {
                return unit;
            }
        }


        /**
         * Nothing here enforces any relation between total and index.
         */
        public static class Address {
            private int total;
            private int index;
            private String street;
            private String city;

            public String getCity() {
                return city;
            }

            public int getIndex() {
                return index;
            }

            public int getTotal() {
                return total;
            }

            public String getStreet() {
                return street;
            }
        }
    }
}
