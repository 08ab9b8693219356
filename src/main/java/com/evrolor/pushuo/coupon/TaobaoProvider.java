/*
 * Looks up a coupon by asking a remote service for details of the product id the page script
 * found. queryCoupon posts that id and the user id as a form on a new thread. parseItemId accepts
 * only code "0" with a non-zero numeric "itemId" inside "data". The success map carries the id
 * returned by the server, as text, and every outcome reaches the callback on the worker thread.
 */
package com.evrolor.pushuo.coupon;

import com.evrolor.pushuo.R;

import com.google.gson.JsonSyntaxException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TaobaoProvider implements CouponProvider {

    /**
     * "data" is read as text and parsed again as an object. For example,
     * {"code":"0","data":{"itemId":123}} gives 123. An itemId of 0 throws code 10251, and
     * malformed JSON or a missing key gives code 10249.
     */
    private Long parseItemId(String result) throws Exception {
        try {
            JSONObject data = new JSONObject(result);

            if (data.getString("code") == null) {
                throw new Exception("该产品商家未设置省钱购，code: 10250");
            } else if (!data.getString("code").equals("0")) {
                throw new Exception(data.getString("msg"));
            } else {
                JSONObject d = new JSONObject(data.getString("data"));
                long itemId = d.getLong("itemId");

                if (itemId == 0) {
                    throw new Exception("该产品商家未设置省钱购，code: 10251");
                } else {
                    return itemId;
                }
            }
        } catch (JsonSyntaxException e) {
            throw new Exception("该产品商家未设置省钱购，code: 10249");
        } catch (JSONException e) {
            throw new Exception("该产品商家未设置省钱购，code: 10249");
        }
    }

    @Override
    public String getScript() {
        // Takes the id from the "item_id" query parameter, otherwise from "id"; with neither it
        // reports 0. The id goes through the "pushuo" bridge, or the webkit handler with method
        // 'find_product'.
        return "javascript:(function(w){if(!(window.location.protocol==='http:'||window.location.protocol==='https:')){return}function getParameterByName(url,name){let match=RegExp('[?&]'+name+'=([^&]*)').exec(url);return match&&decodeURIComponent(match[1].replace(/\\+/g,' '))}function retrieveProductIdFromUrl(url){if(url!==undefined){let itemId=getParameterByName(url,'item_id');let id=getParameterByName(url,'id');if(itemId){return itemId}if(id){return id}return null}return null}let url=window.location&&window.location.href;if(url!==undefined){let itemId=retrieveProductIdFromUrl(url);if(itemId==null){itemId=0}if(window.pushuo){let g=window.pushuo;g.findProduct(itemId)}else{if(window.webkit&&window.webkit.messageHandlers){g=window.webkit.messageHandlers.pushuo;g.postMessage({method:'find_product',id:itemId})}}}})(window);";
    }

    @Override
    public void queryCoupon(final Integer userId,
                            final String token,
                            final String itemId,
                            final ResultCallback callback) {
        // A new client is built per call with a 10-second connect timeout. Read and write timeouts
        // keep OkHttp's defaults.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        final OkHttpClient client = builder.build();

        FormBody.Builder formBuilder = new FormBody.Builder();
        // itemId is the id findProduct stored. userId is sent as decimal text, "0" when the intent
        // lacked it.
        formBuilder.add("itemId", itemId);
        formBuilder.add("userId", "" + userId);
        FormBody body = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://app.coupon-api.example/api/tbk/prodetail");
        requestBuilder.header("token", token);
        requestBuilder.post(body);

        final Request request = requestBuilder.build();

        // execute() blocks, so the request runs on its own thread, and the callback fires there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null response body ends in the NullPointerException branch with code
                    // 100248.
                    String result = client.newCall(request).execute().body().string();
                    long itemId = parseItemId(result);
                    Map<Object, Object> ret = new HashMap<>();
                    // The server's id is formatted as decimal text, for example 123 becomes "123".
                    ret.put("data", "" + itemId);
                    ret.put("success", 1);
                    callback.onResult(null, ret);
                } catch (IOException e) {
                    // Network failures report the plain message with no code.
                    e.printStackTrace();
                    callback.onResult(new Error("该产品商家未设置省钱购"), null);
                } catch (NullPointerException e) {
                    callback.onResult(new Error("该产品商家未设置省钱购，code: 100248"), null);
                } catch (Exception e) {
                    // Any other exception, including those thrown by parseItemId, forwards its own
                    // message.
                    callback.onResult(new Error(e.getMessage()), null);
                }
            }
        }).start();
    }

    @Override
    public int getIconResId() {
        return R.drawable.gel;
    }
}
