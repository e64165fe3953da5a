package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders: each builds the map of one hit.
 */
public class HitBuilders {
    /**
     * The event hit builder: category, action, label and value go
     * into the hit map that build() builds.
     */
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>(Map.of("&t", "event"));

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    /**
     * The item hit builder: transaction id, name, SKU, category,
     * price, quantity and currency go into the hit map that build() builds.
     */
    public static class ItemBuilder {
        private final Map<String, String> hit = new HashMap<>(Map.of("&t", "item"));

        public ItemBuilder setTransactionId(String id) {
            hit.put("&ti", id);
            return this;
        }

        public ItemBuilder setName(String name) {
            hit.put("&in", name);
            return this;
        }

        public ItemBuilder setSku(String sku) {
            hit.put("&ic", sku);
            return this;
        }

        public ItemBuilder setCategory(String category) {
            hit.put("&iv", category);
            return this;
        }

        public ItemBuilder setPrice(double price) {
            hit.put("&ip", Double.toString(price));
            return this;
        }

        public ItemBuilder setQuantity(long quantity) {
            hit.put("&iq", Long.toString(quantity));
            return this;
        }

        public ItemBuilder setCurrencyCode(String currency) {
            hit.put("&cu", currency);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    /**
     * The screen view hit builder; the tracker adds the screen name.
     */
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return new HashMap<>(Map.of("&t", "screenview"));
        }
    }

    /**
     * The transaction hit builder: id, affiliation, revenue, tax,
     * shipping and currency go into the hit map that build() builds.
     */
    public static class TransactionBuilder {
        private final Map<String, String> hit = new HashMap<>(Map.of("&t", "transaction"));

        public TransactionBuilder setTransactionId(String id) {
            hit.put("&ti", id);
            return this;
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            hit.put("&ta", affiliation);
            return this;
        }

        public TransactionBuilder setRevenue(double revenue) {
            hit.put("&tr", Double.toString(revenue));
            return this;
        }

        public TransactionBuilder setTax(double tax) {
            hit.put("&tt", Double.toString(tax));
            return this;
        }

        public TransactionBuilder setShipping(double shipping) {
            hit.put("&ts", Double.toString(shipping));
            return this;
        }

        public TransactionBuilder setCurrencyCode(String currency) {
            hit.put("&cu", currency);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
