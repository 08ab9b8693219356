package com.evrolor.pushuo.coupon;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.rules.ExternalResource;

/**
 * The backend, on this machine, over TLS: the code's https backend URLs reach it through the JVM's
 * HTTPS proxy setting, and the JVM trusts its certificate for the backend hosts.
 */
public class Backend extends ExternalResource {
    private static final String PASSWORD = "backend";
    private final MockWebServer server = new MockWebServer();
    private File trustStore;

    @Override
    protected void before() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("backend.example")
                .addSubjectAlternativeName("app.coupon-api.example")
                .build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("backend", certificate.certificate());
        trustStore = File.createTempFile("backend", ".p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    }

    @Override
    protected void after() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        trustStore.delete();
        down();
    }

    /** Answers the next request, which comes through a tunnel of its own. */
    public void answer(String body) {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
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

    /** The next request, sent over TLS through a tunnel to the host's https port. */
    public RecordedRequest request(String host) throws InterruptedException {
        assertEquals("CONNECT " + host + ":443 HTTP/1.1", server.takeRequest(10, TimeUnit.SECONDS).getRequestLine());
        return server.takeRequest(10, TimeUnit.SECONDS);
    }
}
