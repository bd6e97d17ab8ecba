package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

// Stand-in for Play Billing's ProductDetails: one price, as a single-phase subscription offer or as
// a one-time offer.
public class ProductDetails {
    private final String mFormattedPrice;
    private final boolean mSubscription;

    public ProductDetails(String formattedPrice, boolean subscription) {
        mFormattedPrice = formattedPrice;
        mSubscription = subscription;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        // Always one offer with one phase; real subscriptions may list several offers and phases,
        // such as a free trial before the paid price.
        return mSubscription ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mSubscription ? null : new OneTimePurchaseOfferDetails();
    }

    public class SubscriptionOfferDetails {
        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public class PricingPhase {
        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }
}

