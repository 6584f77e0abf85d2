/*
 * Hands out long ids from a single IdWorker, created once with arguments 0 and 0 when the class
 * loads.
 */
package com.renribex.ftsp.util;

public class UUIDUtil {

    private static IdWorker idWorker;

    static {
        idWorker = new IdWorker(0, 0);
    }

    public static long nextId() {
        return idWorker.nextId();
    }

    public static void main(String[] args) {
        System.out.println(nextId());
    }

}
