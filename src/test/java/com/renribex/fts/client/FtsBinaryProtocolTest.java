/*
 * Exercises FtpClientConfig, FtpGetStream and the node list against an FtspStubServer on a free
 * port. It also covers two lower-level pieces: BaseFtp's message reading and FtsStream's MD5. Each
 * test writes its own properties file into the temporary folder and loads it through
 * FtpClientConfig.getInstance. SysCfg.defPieceNum and the shared config path are static, so they
 * are set or reset around each test.
 */
package com.renribex.fts.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.fts.common.FtpException;
import com.renribex.fts.common.FtsStream;
import com.renribex.fts.constant.SysCfg;
import com.renribex.fts.dto.InitDto;
import com.renribex.fts.model.Node;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.stub.FtspStubServer;
import com.renribex.stub.StubSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FtpClientConfig, FtpGetStream and the node list over the binary protocol of the file stand-in.
 */
class FtsBinaryProtocolTest {

    @TempDir
    Path tmp;
    FtspStubServer server;
    int defPieceNum;

    @BeforeEach
    void start() throws Exception {
        StubSettings settings = new StubSettings().users("U1:pw1:T1");
        settings.storage = tmp.resolve("storage").toFile();
        settings.ftspPort = 0;
        server = FtspStubServer.start(settings);
        defPieceNum = SysCfg.defPieceNum;
        SysCfg.defPieceNum = 64 * 1024;
    }

    @AfterEach
    void stop() {
        server.close();
        SysCfg.defPieceNum = defPieceNum;
        // Clears the path set by the shared-instance test so later getInstance calls do not reuse
        // it.
        FtpClientConfig.setConfFilePath(null);
    }

    Path configFile(String passwd, String extra) throws IOException {
        // The extra text is appended after the fixed keys, so a test can add nodelist entries.
        return Files.writeString(tmp.resolve("FtpClientConfig.properties"), "servers.connect=127.0.0.1:" + server.port()
                + "\nconnect.timeout=10\nuid=U1\npasswd=" + passwd + "\nSM4Code=0123456789abcdef\n" + extra);
    }

    byte[] stored(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the bytes fixed for each size.
        new Random(size).nextBytes(bytes);
        Path file = tmp.resolve("storage/U1/T1").resolve(name);
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
        return bytes;
    }

    @Test
    void getStreamReturnsTheStoredBytesPlainAndEncryptedCompressed() throws Exception {
        byte[] bytes = stored("g.bin", 200 * 1024 + 7);
        FtpClientConfig config = FtpClientConfig.getInstance(configFile("pw1", "").toString());
        // Mode 0 and mode 3 must both hand back exactly the stored bytes.
        for (int mode : new int[] {0, 3}) {
            FtpGetStream get = new FtpGetStream("/U1/T1/g.bin", "T1", mode, config);
            assertTrue(get.doGetFile(), "mode " + mode);
            assertArrayEquals(bytes, get.getFileBytes(), "mode " + mode);
        }
    }

    @Test
    void wrongPasswordRaisesTheServersCode() throws Exception {
        stored("w.bin", 10);
        FtpClientConfig config = FtpClientConfig.getInstance(configFile("bad", "").toString());
        // A wrong password comes back as a thrown FtpException carrying the server's
        // AUTH_FAIL_USER_PASSWD_NOT_MATCH code.
        FtpException e = assertThrows(FtpException.class, () -> new FtpGetStream("/U1/T1/w.bin", "T1", config).doGetFile());
        assertEquals(FtspResponseConstant.AUTH_FAIL_USER_PASSWD_NOT_MATCH.getCode(), e.getCode());
    }

    @Test
    void updateConfSavesTheNodeListAndTheSavedFileStillLogsIn() throws Exception {
        byte[] bytes = stored("u.bin", 1000);
        Path file = configFile("pw1", "");
        FtpClientConfig config = FtpClientConfig.getInstance(file.toString());
        // updateConf writes back into the same properties file it was loaded from.
        assertTrue(config.updateConf());

        Properties saved = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            saved.load(in);
        }
        assertEquals("1", saved.getProperty("nodelist.version"));
        assertTrue(saved.getProperty("nodesInfo").contains("127.0.0.1:" + server.port()), saved.getProperty("nodesInfo"));
        // The saved password is no longer plain; it now starts with ${SM4}.
        assertTrue(saved.getProperty("passwd").startsWith("${SM4}"));

        // Reloading the rewritten file proves the ${SM4} password and the saved node list work for
        // a real download.
        FtpClientConfig reloaded = FtpClientConfig.getInstance(file.toString());
        assertEquals(server.port(), reloaded.getDataNodeList(null).get(0).getFtpServPort());
        FtpGetStream get = new FtpGetStream("/U1/T1/u.bin", "T1", reloaded);
        assertTrue(get.doGetFile());
        assertArrayEquals(bytes, get.getFileBytes());
    }

    @Test
    void theSharedInstanceIsLoadedWhicheverGetInstanceComesFirst() throws Exception {
        FtpClientConfig.setConfFilePath(configFile("pw1", "").toString());
        FtpClientConfig shared = FtpClientConfig.getInstance(false);
        // Once the path is set, getInstance() and getInstance(false) must give the same loaded
        // object, whichever is called first.
        assertEquals(shared, FtpClientConfig.getInstance());
        assertEquals("127.0.0.1", shared.getServerIp());
        assertEquals(server.port(), shared.getPort());
    }

    @Test
    void aReadTimeoutInsideAMessageIsNotRetried() throws Exception {
        try (ServerSocket node = new ServerSocket(0)) {
            Thread sender = new Thread(() -> {
                try (Socket peer = node.accept()) {
                    // half of the length field, then nothing until after the first read timeout
                    peer.getOutputStream().write(new byte[] {0, 0});
                    // The reader's own timeout must expire within these 2.5 s for the test to
                    // pass, since the client socket is opened without one here.
                    Thread.sleep(2500);
                } catch (IOException | InterruptedException e) {
                    // the reader has given up
                }
            });
            sender.start();
            try (Socket socket = new Socket("127.0.0.1", node.getLocalPort())) {
                // An empty anonymous subclass is enough to call readDtoAndCheck.
                BaseFtp ftp = new BaseFtp() {
                };
                // With the message already begun, the timeout must reach the caller as
                // SocketTimeoutException instead of being retried.
                assertThrows(SocketTimeoutException.class, () -> ftp.readDtoAndCheck(socket, socket.getInputStream(), InitDto.class));
            }
            // Waits for the sender to finish its sleep before the server socket is closed.
            sender.join();
        }
    }

    @Test
    void streamHashingResumedAtAPositionCoversTheWholeStream() throws Exception {
        byte[] bytes = "0123456789".getBytes(StandardCharsets.UTF_8);
        FtsStream stream = new FtsStream(bytes);
        stream.openForRead(0);
        // Trace: after openForRead(0), moving to position 4 must still hash bytes 0123. The read
        // then yields 456789, and the final digest must equal the MD5 of all ten bytes.
        stream.reMd5ForRead(4);
        byte[] rest = new byte[6];
        assertEquals(6, stream.read(rest, 6));
        assertEquals("456789", new String(rest, StandardCharsets.UTF_8));
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes)), stream.digestFileMd5());
    }

    @Test
    void dataNodeListPutsMasterNodesFirst() throws Exception {
        String nodes = "[{\"nodeName\":\"a\",\"addr\":\"h1:1\",\"ms\":\"s\"},{\"nodeName\":\"b\",\"addr\":\"h2:2\",\"ms\":\"m\"},"
                + "{\"nodeName\":\"c\",\"addr\":\"h3:3\",\"ms\":\"s\"},{\"nodeName\":\"d\",\"addr\":\"h4:4\",\"ms\":\"m\"}]";
        FtpClientConfig config = FtpClientConfig.getInstance(configFile("pw1", "nodelist.version=1\nnodesInfo=" + nodes).toString());
        // The list comes from nodesInfo in the file. Nodes with ms m come first in their listed
        // order, b before d, and those with s follow in either order.
        List<Node> list = config.getDataNodeList(null);
        assertEquals(4, list.size());
        assertEquals("b", list.get(0).getName());
        assertEquals("d", list.get(1).getName());
        assertTrue(List.of("a", "c").containsAll(List.of(list.get(2).getName(), list.get(3).getName())));
    }
}
