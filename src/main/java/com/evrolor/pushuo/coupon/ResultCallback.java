/*
 * Reports a lookup outcome: either an Error, or a null error with a result map.
 */
package com.evrolor.pushuo.coupon;

import java.util.Map;

interface ResultCallback {
    @SuppressWarnings("rawtypes")
    void onResult(Error error, Map result);
}
