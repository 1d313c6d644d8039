// Stand-in for Google Analytics' HitBuilders: each builder makes the hit's map of fields.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    private HitBuilders() {
    }

    /** The hit's fields, starting with its type; a null value is left out. */
    public static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> hit = new HashMap<String, String>();

        HitBuilder(String hitType) {
            // The type is keyed "hitType" here; the real builder stores it under the protocol
            // parameter "&t".
            hit.put("hitType", hitType);
        }

        /**
         * Package-private here; the real HitBuilder's set is public.
         */
        T set(String key, String value) {
            if (value != null) {
                hit.put(key, value);
            }
            return self();
        }

        T setAll(String prefix, Map<String, String> fields) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                set(prefix + e.getKey(), e.getValue());
            }
            return self();
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        private int products;

        public ScreenViewBuilder() {
            super("screenview");
        }

        public ScreenViewBuilder addProduct(Product product) {
            products++;
            return setAll("product" + products + ".", product.toMap());
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            return setAll("productAction.", action.toMap());
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            // Event fields use plain keys here, where the real builder uses "&ec", "&ea" and
            // "&el".
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }
    }

    public static class SocialBuilder extends HitBuilder<SocialBuilder> {

        public SocialBuilder() {
            super("social");
        }

        public SocialBuilder setNetwork(String network) {
            return set("network", network);
        }

        public SocialBuilder setAction(String action) {
            return set("action", action);
        }

        public SocialBuilder setTarget(String target) {
            return set("target", target);
        }
    }
}
