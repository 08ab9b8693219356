/*
 * Tests each CouponProvider's queryCoupon against the local TLS Backend rule, as user 7 with token
 * tk. The tests check the request sent, the result map returned, and the error message for each
 * kind of failure. They also check MapListTypeAdapter, which turns backend JSON into the maps and
 * lists the results are built from.
 */
package com.evrolor.pushuo.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponProvidersTest {
    private static final String NOT_SET = "该产品商家未设置省钱购";

    @Rule
    public final Backend backend = new Backend();

    /** The provider's answer to user 7 with token tk: the error's message, or null, and the result. */
    private static Object[] query(CouponProvider provider, String id) throws InterruptedException {
        // The callback may run on another thread. Awaiting the latch makes the array's writes
        // visible here, and the await fails the test if no answer comes within 10 seconds.
        CountDownLatch answered = new CountDownLatch(1);
        Object[] answer = new Object[2];
        provider.queryCoupon(7, "tk", id, (error, result) -> {
            answer[0] = error == null ? null : error.getMessage();
            answer[1] = result;
            answered.countDown();
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        return answer;
    }

    private static Map<Object, Object> found(String id) {
        Map<Object, Object> result = new HashMap<>();
        result.put("data", id);
        result.put("success", 1);
        return result;
    }

    @Test
    public void taobaoProviderPostsTheItemAndReturnsItsId() throws InterruptedException {
        // The answer is queued before the query; the request is read back only after the provider
        // has answered.
        backend.answer("{\"code\":\"0\",\"data\":{\"itemId\":123}}");

        Object[] answer = query(new TaobaoProvider(), "123");

        RecordedRequest request = backend.request("app.coupon-api.example");
        assertEquals("POST /api/tbk/prodetail HTTP/1.1", request.getRequestLine());
        assertEquals("tk", request.getHeader("token"));
        assertEquals("itemId=123&userId=7", request.getBody().readUtf8());
        assertNull(answer[0]);
        assertEquals(found("123"), answer[1]);
    }

    @Test
    public void taobaoProviderExplainsEachFailure() throws InterruptedException {
        // An itemId of 0 gives code 10251. A backend code other than 0 passes its msg through, a
        // body that is not JSON gives code 10249, and a network failure gives the bare message
        // with no code.
        backend.answer("{\"code\":\"0\",\"data\":{\"itemId\":0}}");
        assertEquals(NOT_SET + "，code: 10251", query(new TaobaoProvider(), "123")[0]);
        backend.answer("{\"code\":\"401\",\"msg\":\"登录过期\"}");
        assertEquals("登录过期", query(new TaobaoProvider(), "123")[0]);
        backend.answer("not json");
        assertEquals(NOT_SET + "，code: 10249", query(new TaobaoProvider(), "123")[0]);
        backend.down();
        assertEquals(NOT_SET, query(new TaobaoProvider(), "123")[0]);
    }

    @Test
    public void jdProviderPostsTheSkuAndSaysWhetherItHasProfit() throws InterruptedException {
        backend.answer("{\"code\":\"0\",\"data\":true}");
        Object[] answer = query(new JdProvider(), "88");
        RecordedRequest request = backend.request("app.coupon-api.example");
        assertEquals("POST /api/jd/promotion/exsitProfit HTTP/1.1", request.getRequestLine());
        assertEquals("tk", request.getHeader("token"));
        // The jingdong provider sends the id as skuId instead of itemId.
        assertEquals("skuId=88&userId=7", request.getBody().readUtf8());
        assertEquals(found("88"), answer[1]);

        backend.answer("{\"code\":\"0\",\"data\":false}");
        assertEquals(NOT_SET + "，code: 10251", query(new JdProvider(), "88")[0]);
    }

    @Test
    public void alibabaProviderReturnsTheProductItFound() throws InterruptedException {
        // The 1688 provider queues no backend answer and returns the id it was given. An empty id
        // gives the bare not-set message.
        assertEquals(found("5566"), query(new Alibaba1688Provider(), "5566")[1]);
        assertEquals(NOT_SET, query(new Alibaba1688Provider(), "")[0]);
    }

    @Test
    public void mapListTypeAdapterReadsIntegersAsLongAndDecimalsAsDouble() throws IOException {
        Map<?, ?> read = (Map<?, ?>) new MapListTypeAdapter().fromJson(
                "{\"id\":5,\"price\":9.9,\"tags\":[\"a\",1,true,null],\"shop\":{\"name\":\"s\"}}");

        // Integers are read as Long and decimals as Double. Inside lists, nulls are kept and the
        // nested objects become maps.
        assertEquals(5L, read.get("id"));
        assertEquals(9.9, read.get("price"));
        assertEquals(Arrays.asList("a", 1L, true, null), read.get("tags"));
        assertEquals("s", ((Map<?, ?>) read.get("shop")).get("name"));
    }
}
