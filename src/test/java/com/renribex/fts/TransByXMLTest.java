/*
 * Checks what TransByXML prints in two cases: a subscribe routed through the fts.xml.address
 * property to XmlStubServer, and a length-framed reply that a SegmentedReplyServer sends with
 * pauses. Each test swaps standard output for a buffer. In finally it restores the output and
 * clears the property, so the other test starts from the same state.
 */
package com.renribex.fts;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.stub.StubSettings;
import com.renribex.stub.XmlStubServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransByXMLTest {

    @Test
    void subscribeGoesToTheAddressSetting(@TempDir Path storage) throws Exception {
        // The source file must exist under storage for the reply to carry sourceExists true.
        Files.createDirectories(storage.resolve("FTSP/S"));
        Files.writeString(storage.resolve("FTSP/S/sub.txt"), "s");
        StubSettings s = new StubSettings();
        s.storage = storage.toFile();
        XmlStubServer server = XmlStubServer.start(s);
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // read when TransByXML is first used, so before that
            System.setProperty("fts.xml.address", "127.0.0.1");
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            TransByXML.subscribeFile("/FTSP/T/sub.txt", "/FTSP/S/sub.txt", "SUB001", "FTSP0000000009901", "FTSP");
        } finally {
            System.setOut(stdout);
            System.clearProperty("fts.xml.address");
            server.close();
        }
        String out = printed.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("传输结果：<?xml version=\"1.0\" encoding=\"UTF-8\"?><FileRoot><status>ok</status>"
                + "<operation>subscribe</operation><FileMsgFlag>801</FileMsgFlag>"), out);
        assertTrue(out.contains("<subscribeId>SUB001</subscribeId><source>/FTSP/S/sub.txt</source>"
                + "<sourceExists>true</sourceExists>"), out);
    }

    @Test
    void aReplyInSeveralSegmentsIsPrintedWhole() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The pieces join into the header 000011, a length of 11, and the 11-character body
        // <FileRoot/>. The splits fall inside both the header and the body.
        try (SegmentedReplyServer node = new SegmentedReplyServer("000", "011<Fil", "eRoot/>")) {
            System.setProperty("fts.xml.address", "127.0.0.1");
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            TransByXML.send("<x/>");
        } finally {
            System.setOut(stdout);
            System.clearProperty("fts.xml.address");
        }
        String out = printed.toString(StandardCharsets.UTF_8);
        // The line separator right after the body shows the printed reply is exactly those 11
        // bytes, read across the 150 ms pauses.
        assertTrue(out.contains("传输结果：<FileRoot/>" + System.lineSeparator()), out);
    }
}
