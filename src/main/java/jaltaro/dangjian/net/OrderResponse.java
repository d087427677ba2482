/*
 * Models a coded response whose data is an Order: a float rating plus a list of line items, each
 * with a name and integer quantity, price and discount. No field is assigned in this file, so
 * unset values read 0 or null. Nothing here computes totals or applies discounts.
 */
package jaltaro.dangjian.net;

import java.util.List;

public class OrderResponse {
    private int code;
    private String message;
    private Order data;

    public Order getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }


    public static class Order {
        private float rating;
        private List<OrderItem> items;

        public float getRating() {
            return rating;
        }

        public List<OrderItem> getItems() {
            return items;
        }

        public static class OrderItem {
            private String name;
            private int quantity;
            private int price;
            private int discount;

            public int getDiscount() {
                return discount;
            }

            public String getName() {
                return name;
            }

            public int getQuantity() {
                return quantity;
            }

            public int getPrice() {
                return price;
            }
        }
    }
}
