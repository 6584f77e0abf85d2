/*
 * Calls FtspXmlTransRequest.broadcastFile against XmlStubServer and against a
 * SegmentedReplyServer, checking the reply string it returns.
 */
package com.renribex.fts.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.fts.SegmentedReplyServer;
import com.renribex.stub.StubSettings;
import com.renribex.stub.XmlStubServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtspXmlTransRequestTest {

    @Test
    void broadcastReturnsTheNodesReply(@TempDir Path storage) throws Exception {
        Files.createDirectories(storage.resolve("src"));
        // The source must exist under storage; the reply then reports its sourceType as file.
        Files.writeString(storage.resolve("src/b.txt"), "b");
        StubSettings s = new StubSettings();
        s.storage = storage.toFile();
        XmlStubServer server = XmlStubServer.start(s);
        try {
            String reply = new FtspXmlTransRequest().broadcastFile("127.0.0.1", "/src/b.txt", "/target/b.txt", "B001", true);
            // The reply starts with the XML declaration and echoes the operation, flag 701, async
            // true and both paths in order.
            assertTrue(reply.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><FileRoot><status>ok</status>"
                    + "<operation>broadcast</operation><FileMsgFlag>701</FileMsgFlag><async>true</async>"
                    + "<ClientFileName>/src/b.txt</ClientFileName><FileName>/target/b.txt</FileName>"), reply);
            assertTrue(reply.contains("<castId>B001</castId>") && reply.contains("<sourceType>file</sourceType>"), reply);
        } finally {
            server.close();
        }
    }

    @Test
    void aReplyInSeveralSegmentsIsReadWhole() throws Exception {
        try (SegmentedReplyServer node = new SegmentedReplyServer("000", "011<Fil", "eRoot/>")) {
            // The pieces form a 6-digit length header of 11 and the body <FileRoot/>. The body
            // must come back whole, without the header, read across the pauses between pieces.
            assertEquals("<FileRoot/>", new FtspXmlTransRequest().broadcastFile("127.0.0.1", "/a", "/b", "B002", true));
        }
    }
}
