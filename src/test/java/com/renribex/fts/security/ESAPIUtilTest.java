/*
 * Checks ESAPIUtil's file-name validation and its Oracle SQL encoding with a few fixed inputs.
 */
package com.renribex.fts.security;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.owasp.esapi.errors.ValidationException;

class ESAPIUtilTest {

    @Test
    void safeFileNamesPassAndParentPathsAreRejected() throws ValidationException {
        assertEquals("report_2026.txt", ESAPIUtil.getSafeFileName("report_2026.txt"));
        // A name with a parent step and an empty name must each throw ValidationException. A
        // single quote is doubled.
        assertThrows(ValidationException.class, () -> ESAPIUtil.getSafeFileName("../etc/passwd"));
        assertThrows(ValidationException.class, () -> ESAPIUtil.getSafeFileName(""));
        assertEquals("O''Brien", ESAPIUtil.encodeForSQLOracle("O'Brien"));
        // a plain name with no folder part, of a file not made yet
        assertDoesNotThrow(() -> ESAPIUtil.isSafeFileName("not_made_yet.txt"));
    }
}
