package com.renribex.fts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Needs a MariaDB on 127.0.0.1:3306 with database FTSP and user ftsp/ftsp, as .ci/run sets up.
 */
class OceanBaseDemoTest {

    @Test
    void connectsAndPrintsThatTheConnectionIsOpen() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 3306), 1000);
        } catch (IOException e) {
            // assumeTrue(false) aborts the test as skipped, not failed.
            assumeTrue(false, "no database on 127.0.0.1:3306 (.ci/run starts one)");
        }
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setProperty("oceanbase.url", "jdbc:oceanbase://127.0.0.1:3306/FTSP?useUnicode=true&characterEncoding=utf-8");
            System.setProperty("oceanbase.user", "ftsp");
            System.setProperty("oceanbase.password", "ftsp");
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            OceanBaseDemo.main(new String[0]);
        } finally {
            System.setOut(stdout);
            // Cleared in finally so the properties do not leak into later tests in the same JVM.
            System.clearProperty("oceanbase.url");
            System.clearProperty("oceanbase.user");
            System.clearProperty("oceanbase.password");
        }
        // The whole trimmed output must equal "false", so any extra line printed by main fails the
        // check.
        assertEquals("false", printed.toString(StandardCharsets.UTF_8).trim());
    }
}
