// Stand-in for Google Play billing's Purchase: what a successful purchase flow bought.
package com.lannoria.whocantdraw.iab;

public class Purchase {

    private final String packageName;
    private final String sku;
    private final String orderId;

    Purchase(String packageName, String sku, String orderId) {
        this.packageName = packageName;
        this.sku = sku;
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }
}
