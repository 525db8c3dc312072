/*
 * Stand-in for the Amazon Mobile Analytics SDK (module not served): builds an Amazon Appstore
 * purchase event (_monetization.purchase) from what it was given; product id and formatted price
 * are required.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

public class AmazonMonetizationEventBuilder {
    private final EventClient eventClient;
    private String productId;
    private String formattedItemPrice;

    private AmazonMonetizationEventBuilder(EventClient eventClient) {
        this.eventClient = eventClient;
    }

    public static AmazonMonetizationEventBuilder create(EventClient eventClient) {
        return new AmazonMonetizationEventBuilder(eventClient);
    }

    public AmazonMonetizationEventBuilder withProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public AmazonMonetizationEventBuilder withFormattedItemPrice(String formattedItemPrice) {
        this.formattedItemPrice = formattedItemPrice;
        return this;
    }

    /** The purchase event, or null when a required value is missing. */
    public AnalyticsEvent build() {
        if (productId == null || formattedItemPrice == null) {
            return null;
        }
        return eventClient.createEvent("_monetization.purchase")
                .withAttribute("_store", "Amazon")
                .withAttribute("_product_id", productId)
                .withAttribute("_item_price_formatted", formattedItemPrice);
    }
}
