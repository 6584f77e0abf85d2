/*
 * Turns a classpath resource name into an absolute file path when the resource is a plain file.
 */
package com.renribex.fts.utils;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * 类路径资源工具
 */
public class MClassLoaderUtil {

    /**
     * 类路径上资源文件的绝对路径；资源不存在或不在文件系统中时返回 null
     */
    public static String getResourceFile(String name) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // getContextClassLoader can return null, so fall back to this class's own loader.
        if (null == loader) {
            loader = MClassLoaderUtil.class.getClassLoader();
        }
        URL url = loader.getResource(name);
        // Resources inside a jar have a "jar" URL rather than a file path, so they yield null.
        if (null == url || !"file".equals(url.getProtocol())) {
            return null;
        }
        try {
            // toURI decodes escapes such as %20, which url.getPath would leave in place.
            return new File(url.toURI()).getAbsolutePath();
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
