/*
 * Checks whether a textual IP equals an address of any local network interface; an interface query
 * failure yields false.
 */
package com.renribex.fts.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 网络工具
 */
public class NetUtil {

    /**
     * 判断 ip 是否为本机某个网卡的地址
     */
    public static boolean checkLocalIp(String ip) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Matching is by exact text, so a host name such as localhost never matches.
                    if (address.getHostAddress().equals(ip)) {
                        return true;
                    }
                }
            }
        } catch (SocketException e) {
            return false;
        }
        return false;
    }
}
