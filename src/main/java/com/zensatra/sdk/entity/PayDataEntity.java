/*
 * Holds the pay page reply. The outer class has no fields. The JSON maps onto DataBean, whose
 * nested Data object carries referer.
 */
package com.zensatra.sdk.entity;

/**
 * 支付页面回传的数据：{"data":{"referer":"..."}}。
 */
public class PayDataEntity {

    public static class DataBean {

        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {

            private String referer;

            public String getReferer() {
                return referer;
            }
        }
    }
}
