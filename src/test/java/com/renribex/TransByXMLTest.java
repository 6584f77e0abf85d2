/*
 * Runs a synchronous download of a file that XmlStubServer's empty storage folder does not hold,
 * and checks the reply TransByXML prints. Standard output is swapped for a buffer around the call.
 * It is restored in finally, and the server closed, even when the call throws.
 */
package com.renribex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.stub.StubSettings;
import com.renribex.stub.XmlStubServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransByXMLTest {

    @Test
    void downloadOfAMissingFilePrintsTheRefusal(@TempDir Path storage) throws Exception {
        StubSettings s = new StubSettings();
        s.storage = storage.toFile();
        XmlStubServer server = XmlStubServer.start(s);
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            TransByXML t = new TransByXML();
            // The remote path names a file that was never written under storage, so the reply must
            // report it missing.
            t.config("127.0.0.1", "FTSP", "FTSP0000000009901", "/local/d.txt", "/FTSP/FTSP0000000009901/d.txt", "true");
            // Redirected after config, so only what downloadFile prints is captured.
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            t.downloadFile(false);
        } finally {
            System.setOut(stdout);
            server.close();
        }
        String out = printed.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("----- 传输结果 开始-----"), out);
        assertTrue(out.contains("<status>fail</status><operation>download</operation><FileMsgFlag>601</FileMsgFlag>"
                + "<async>false</async>"), out);
        assertTrue(out.contains("<Uid>FTSP</Uid><tranCode>FTSP0000000009901</tranCode><source>/FTSP/FTSP0000000009901/d.txt</source>"
                + "<sourceExists>false</sourceExists><message>source not found</message>"), out);
    }
}
