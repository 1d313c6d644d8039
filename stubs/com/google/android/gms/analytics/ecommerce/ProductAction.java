// Stand-in for Google Analytics' ecommerce ProductAction: the action and transaction fields of a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> fields = new HashMap<String, String>();

    public ProductAction(String action) {
        // Plain keys here; the real class uses protocol parameters, "&pa" for the action and "&ti"
        // for the id.
        fields.put("action", action);
    }

    public ProductAction setTransactionId(String id) {
        fields.put("transactionId", id);
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        fields.put("affiliation", affiliation);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        fields.put("revenue", String.valueOf(revenue));
        return this;
    }

    public ProductAction setTransactionTax(double tax) {
        fields.put("tax", String.valueOf(tax));
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        fields.put("shipping", String.valueOf(shipping));
        return this;
    }

    /** The fields set so far; read by HitBuilders.ScreenViewBuilder. */
    public Map<String, String> toMap() {
        return new HashMap<String, String>(fields);
    }
}
