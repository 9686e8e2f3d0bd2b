// Stand-in for the SuperSDK host library (the maker's, served nowhere): posted by the host when the game starts a payment.
package com.fenmetix.libsupersdk.event;

import com.fenmetix.libsupersdk.model.PaymentData;

public class PayEvent {
    private final PaymentData paymentData;

    public PayEvent(PaymentData paymentData) {
        this.paymentData = paymentData;
    }

    public PaymentData getPaymentData() {
        return paymentData;
    }
}
