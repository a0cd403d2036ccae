package com.brivibex.dordelix.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URI;
import java.net.SocketException;
import java.util.Collections;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * With the cloud setting melretia.nexoCloudUrl (README) that server must accept a connection;
     * otherwise a network interface other than loopback must be up, so a call to the cloud can
     * leave the phone.
     */
    public static boolean isServerReachable() {
        String cloudUrl = System.getProperty("melretia.nexoCloudUrl");
        if (cloudUrl != null && !cloudUrl.isEmpty()) {
            URI uri = URI.create(cloudUrl);
            int port = uri.getPort() > 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(uri.getHost(), port), 2000);
                return true;
            } catch (IOException | IllegalArgumentException e) {
                return false;
            }
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException | NullPointerException e) {
            return false;
        }
        return false;
    }
}
