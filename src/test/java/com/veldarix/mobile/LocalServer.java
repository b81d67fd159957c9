package com.veldarix.mobile;

import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.stubserver.StubServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
        return server;
    }
}
