package com.drasarix.bounci.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The tests' handler for https URLs, found through -Djava.protocol.handler.pkgs: each request goes
 * over plain HTTP to this machine, at the port in the install.port property (else a closed one),
 * so no test reaches an outside server.
 */
public class Handler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new URL("http", "127.0.0.1", Integer.getInteger("install.port", 9), url.getFile()).openConnection();
    }
}
