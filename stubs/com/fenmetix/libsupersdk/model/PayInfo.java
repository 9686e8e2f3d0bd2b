// Stand-in for the SuperSDK host library (the maker's, served nowhere): an order from the SuperSDK server.
package com.fenmetix.libsupersdk.model;

public class PayInfo {
    private final AResData resData;

    public PayInfo(AResData resData) {
        this.resData = resData == null ? new AResData() : resData;
    }

    public boolean isOk() {
        return "ok".equals(resData.getStatus());
    }

    /** The SuperSDK order id. */
    public String getOrderId() {
        return valueOf("orderId");
    }

    public String getOrderAmount() {
        return valueOf("orderAmount");
    }

    public String getProductName() {
        return valueOf("productName");
    }

    public String getProductId() {
        return valueOf("productId");
    }

    /** The order's currency, null when the order names none. */
    public String getCurrencyType() {
        return resData.getData("currencyType");
    }

    /** The payment channel's order id, set once the order was checked; "" before. */
    public String getSdkOrderId() {
        return valueOf("sdkOrderId");
    }

    private String valueOf(String key) {
        String value = resData.getData(key);
        return value == null ? "" : value;
    }

    @Override
    public String toString() {
        return "PayInfo{" + resData + "}";
    }
}
