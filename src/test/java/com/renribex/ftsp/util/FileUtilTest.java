/*
 * Requires isLock to return true for a file that nobody holds, and lockFile to lock that same file
 * afterwards, so the check must not keep a lock. Closing the channel then releases the lock.
 */
package com.renribex.ftsp.util;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

    @Test
    void aLockCheckLeavesTheFileFreeToLock(@TempDir Path dir) throws Exception {
        File file = Files.writeString(dir.resolve("f.lock"), "").toFile();
        assertTrue(FileUtil.isLock(file));
        FileLock lock = FileUtil.lockFile(file);
        assertNotNull(lock);
        lock.channel().close();
    }
}
