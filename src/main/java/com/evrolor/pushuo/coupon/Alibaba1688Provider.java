/*
 * Supplies the page script and a coupon lookup for one shop. The script takes a product id from
 * the "/offer/….html" part of the page URL and hands it to the host. The lookup makes no network
 * call: it echoes that id back as a success result.
 */
package com.evrolor.pushuo.coupon;

import com.evrolor.pushuo.R;

import java.util.HashMap;
import java.util.Map;

public class Alibaba1688Provider implements CouponProvider {

    @Override
    public String getScript() {
        // Runs only on http or https pages. A URL with no "/offer/" match reports id 0, which the
        // activity treats as no product. The id goes through the "pushuo" bridge when present,
        // otherwise through the webkit message handler with method 'find_1688_product'.
        return "javascript:(function(w){if(!(window.location.protocol==='http:'||window.location.protocol==='https:')){return}function getParameterByName(url,name){let match=RegExp('[?&]'+name+'=([^&]*)').exec(url);return match&&decodeURIComponent(match[1].replace(/\\\\+/g,' '))}function get1688ProductId(url){if(url!==undefined){let match=RegExp('/offer/(.*).html').exec(url);return match&&match[1]}}let url=window.location&&window.location.href;if(url!==undefined){let productId=get1688ProductId(url);if(productId==null){productId=0}if(window.pushuo){let g=window.pushuo;g.findProduct(productId)}else{if(window.webkit&&window.webkit.messageHandlers){g=window.webkit.messageHandlers.pushuo;g.postMessage({method:'find_1688_product',id:productId})}}}})(window);";
    }

    @Override
    public void queryCoupon(final Integer userId,
                            final String token,
                            final String productId,
                            final ResultCallback callback) {
        // A null or empty id fails at once with the fixed message. Here the callback runs on the
        // caller's thread, unlike the network providers.
        if (productId == null || productId.isEmpty()) {
            Error error = new Error("该产品商家未设置省钱购");
            callback.onResult(error, null);
            return;
        }
        // Same result shape as the other providers: "data" holds the product id and "success" is
        // 1.
        Map<Object, Object> ret = new HashMap<>();
        ret.put("data", productId);
        ret.put("success", 1);
        callback.onResult(null, ret);
    }

    @Override
    public int getIconResId() {
        return R.drawable.gel;
    }
}
