/*
 * Stand-in for the Amazon Mobile Analytics SDK (module not served): builds a Google Play purchase
 * event (_monetization.purchase) from what it was given; product id, formatted price and
 * transaction id are required, the quantity is optional.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

public class GooglePlayMonetizationEventBuilder {
    private final EventClient eventClient;
    private String productId;
    private String formattedItemPrice;
    private String transactionId;
    private Double quantity;

    private GooglePlayMonetizationEventBuilder(EventClient eventClient) {
        this.eventClient = eventClient;
    }

    public static GooglePlayMonetizationEventBuilder create(EventClient eventClient) {
        return new GooglePlayMonetizationEventBuilder(eventClient);
    }

    public GooglePlayMonetizationEventBuilder withProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public GooglePlayMonetizationEventBuilder withFormattedItemPrice(String formattedItemPrice) {
        this.formattedItemPrice = formattedItemPrice;
        return this;
    }

    public GooglePlayMonetizationEventBuilder withTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public GooglePlayMonetizationEventBuilder withQuantity(Double quantity) {
        this.quantity = quantity;
        return this;
    }

    /** The purchase event, or null when a required value is missing. */
    public AnalyticsEvent build() {
        if (productId == null || formattedItemPrice == null || transactionId == null) {
            return null;
        }
        AnalyticsEvent event = eventClient.createEvent("_monetization.purchase")
                .withAttribute("_store", "Google Play")
                .withAttribute("_product_id", productId)
                .withAttribute("_item_price_formatted", formattedItemPrice)
                .withAttribute("_transaction_id", transactionId);
        if (quantity != null) {
            event.addMetric("_quantity", quantity);
        }
        return event;
    }
}
