/*
 * Carries one product's ids, link and coupon text as a Serializable value; Gson fills its private
 * fields by name from response data.
 */
package com.evrolor.pushuo;

import java.io.Serializable;

/**
 * 产品
 */
public class Product implements Serializable {

    private Long productId;

    private String couponInfo;

    private Long itemId;

    private String itemUrl;

    @Override
    public String toString() {
        // Prints productId under the key id, the same key the response data uses.
        return "Product{" +
                "id=" + productId +
                ", itemId=" + itemId +
                ", itemUrl='" + itemUrl + '\'' +
                ", couponInfo='" + couponInfo + '\'' +
                '}';
    }
}
