/*
 * Replaces ESAPI's resource lookup so configuration files are read only through the system class
 * loader, which returns null when a file is not found.
 */
package com.renribex.fts.security;

import java.io.IOException;
import java.io.InputStream;

import org.owasp.esapi.reference.DefaultSecurityConfiguration;

public class ESAPIConfiguration extends DefaultSecurityConfiguration {

    @Override
    public InputStream getResourceStream(String filename) throws IOException {
        return ClassLoader.getSystemResourceAsStream(filename);
    }
}
