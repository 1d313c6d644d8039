// Stand-in for Google Analytics' ecommerce Product: the fields of a product in a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {

    private final Map<String, String> fields = new HashMap<String, String>();

    public Product setName(String name) {
        fields.put("name", name);
        return this;
    }

    public Product setVariant(String variant) {
        fields.put("variant", variant);
        return this;
    }

    public Product setCategory(String category) {
        fields.put("category", category);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("price", String.valueOf(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        fields.put("quantity", String.valueOf(quantity));
        return this;
    }

    /** The fields set so far; read by HitBuilders.ScreenViewBuilder. */
    public Map<String, String> toMap() {
        return new HashMap<String, String>(fields);
    }
}
