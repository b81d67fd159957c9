package com.veldarix.mobile;

import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.stubserver.StubServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

/** Starts the server replacement on 127.0.0.1 and points the client's run-time server settings at it. */
final class LocalServer {

    private LocalServer() {
    }

    static StubServer start() throws Exception {
        return start(StubServer.DEFAULT_DATA);
    }

    /** As above, with the server's data from that file. */
    static StubServer start(String dataFile) throws Exception {
        StubServer server = StubServer.start(dataFile, 0, 0);
        for (Field field : WorldsmartProperties.class.getFields()) {
            boolean settable = Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers());
            if (settable && (field.getName().startsWith("WEBSERVERURL") || field.getName().startsWith("WS_ACCOUNT_URL"))) {
                field.set(null, server.accountUrl());
            }
        }
        WorldsmartProperties.DEFAULT_IM_IP = server.imUrl();
        WorldsmartProperties.DEFAULT_GW_IP = server.gatewayUrl();
        WorldsmartProperties.DEFAULT_NODE_IP = server.nodeUrl();
        WorldsmartProperties.DEFAULT_API_SERVER = server.apiUrl();
        WorldsmartProperties.DEFAULT_LIVE_STREAM_PLAY_SERVER = server.accountUrl() + "livestreamrecordings/";
        logCollectorIs(server.accountUrl());
        return server;
    }

    /**
     * The network's part: the log collector's fixed name (MediaUploadHandler) leads to the server replacement; no other https host is reachable.
     * Android's HTTP client sends a space in a URL as %20 (the JVM's sends it raw, which a server refuses): so does http here.
     */
    private static void logCollectorIs(String url) throws IOException {
        System.setProperty("localserver.logcollector", url);
        URL jvms = new URL("http://127.0.0.1/"); // made before the factory is set: it keeps the JVM's own http handler
        try {
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL(jvms, u.toExternalForm().replace(" ", "%20")).openConnection();
                }
            } : !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!"logcollector.example".equals(u.getHost())) throw new UnknownHostException(u.getHost());
                    return new URL(System.getProperty("localserver.logcollector") + u.getFile().substring(1)).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier start in this JVM; it reads the address from the property
        }
    }
}
