package de.ralbeza;

import java.io.IOException;
import java.io.UncheckedIOException;

import de.ralbeza.server.CrmServer;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app as the tests and the start run it: after the app's own client setup, every request goes
 * to the CRM stand-in on this machine, with the host it was meant for in the Host header.
 */
public class TestCentralStation extends CentralStation {
    @Override
    protected void configureHttpClient(OkHttpClient.Builder builder) {
        super.configureHttpClient(builder);
        final int port;
        try {
            port = CrmServer.shared().port();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl local = request.url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            return chain.proceed(request.newBuilder().url(local).header("Host", request.url().host()).build());
        });
    }
}
