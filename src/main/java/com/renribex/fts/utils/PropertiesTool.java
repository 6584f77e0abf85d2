/*
 * Loads properties files, closing the stream afterwards, and sets entries while skipping nulls.
 */
package com.renribex.fts.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties 读写工具
 */
public class PropertiesTool {

    public static void load(Properties properties, File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
    }

    public static void load(Properties properties, String fileName) throws IOException {
        load(properties, new File(fileName));
    }

    /**
     * 值为 null 时不设置
     */
    public static void setByNullSafe(Properties properties, String key, String value) {
        // Properties rejects null values with NullPointerException, hence the check.
        if (null != value) {
            properties.setProperty(key, value);
        }
    }
}
