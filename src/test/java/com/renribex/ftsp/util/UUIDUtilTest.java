/*
 * Draws 20,001 ids in a row and requires each one to be strictly greater than the one before,
 * which also rules out repeats.
 */
package com.renribex.ftsp.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UUIDUtilTest {

    @Test
    void idsIncreaseAndDoNotRepeat() {
        long last = UUIDUtil.nextId();
        for (int i = 0; i < 20000; i++) {
            long next = UUIDUtil.nextId();
            assertTrue(next > last, next + " after " + last);
            last = next;
        }
    }
}
