package com.evrolor.pushuo.coupon;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

/** The backend, on this machine: the code's backend URLs reach it through the JVM's HTTP proxy setting. */
public class Backend extends ExternalResource {
    private final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        down();
    }

    public void answer(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    /** Stops the server: requests fail with a network error. */
    public void down() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public RecordedRequest request() throws InterruptedException {
        return server.takeRequest(10, TimeUnit.SECONDS);
    }
}
