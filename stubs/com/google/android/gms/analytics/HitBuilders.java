// Stand-in for Google Analytics' HitBuilders: each builder makes the hit's map of fields.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    private HitBuilders() {
    }

    private static void put(Map<String, String> hit, String key, String value) {
        if (value != null) {
            hit.put(key, value);
        }
    }

    public static class ScreenViewBuilder {

        private final Map<String, String> hit = new HashMap<String, String>();
        private int products;

        public ScreenViewBuilder() {
            hit.put("hitType", "screenview");
        }

        public ScreenViewBuilder addProduct(Product product) {
            products++;
            for (Map.Entry<String, String> e : product.toMap().entrySet()) {
                hit.put("product" + products + "." + e.getKey(), e.getValue());
            }
            return this;
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            for (Map.Entry<String, String> e : action.toMap().entrySet()) {
                hit.put("productAction." + e.getKey(), e.getValue());
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder() {
            hit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            put(hit, "category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            put(hit, "action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            put(hit, "label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class SocialBuilder {

        private final Map<String, String> hit = new HashMap<String, String>();

        public SocialBuilder() {
            hit.put("hitType", "social");
        }

        public SocialBuilder setNetwork(String network) {
            put(hit, "network", network);
            return this;
        }

        public SocialBuilder setAction(String action) {
            put(hit, "action", action);
            return this;
        }

        public SocialBuilder setTarget(String target) {
            put(hit, "target", target);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
