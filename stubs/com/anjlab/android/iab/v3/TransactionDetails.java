package com.anjlab.android.iab.v3;

// Stand-in for the anjlab billing library's TransactionDetails: only the auto-renewing flag.
public class TransactionDetails {
    public final PurchaseInfo purchaseInfo;

    /**
     * Takes the flag, unlike the library's constructor, which takes a PurchaseInfo.
     */
    TransactionDetails(boolean autoRenewing) {
        purchaseInfo = new PurchaseInfo(autoRenewing);
    }

    public static class PurchaseInfo {
        public final PurchaseData purchaseData;

        PurchaseInfo(boolean autoRenewing) {
            purchaseData = new PurchaseData(autoRenewing);
        }
    }

    public static class PurchaseData {
        public final boolean autoRenewing;

        PurchaseData(boolean autoRenewing) {
            this.autoRenewing = autoRenewing;
        }
    }
}
