/*
 * Contract for each shop: a page script, an asynchronous coupon lookup that reports through a
 * callback, and a button icon.
 */
package com.evrolor.pushuo.coupon;

public interface CouponProvider {
    String getScript();

    void queryCoupon(
            Integer userId,
            String token,
            String productId,
            ResultCallback callback);

    int getIconResId();
}
