/*
 * Runs each FTP client transfer class against an FtspStubServer that stores files under a
 * temporary folder, with the connection read from the static FTPConfig fields. Before each test
 * the server starts on a free port, and the four FTPConfig fields are saved and replaced. After
 * each test they are restored and the server closed, so no test sees another's settings. Stored
 * files sit under storage/U1/T1, which matches the HOME path the client reports.
 */
package com.renribex.fts.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.fts.common.FtpException;
import com.renribex.fts.constant.FTPConfig;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.stub.FtspStubServer;
import com.renribex.stub.StubSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FtpPut, FtpGet, FtpPutStream, FtpPutDir and FtpGetDir against the file stand-in, configured
 * through FTPConfig as the demos do.
 */
class FtpClientTransferTest {

    static final String UID = "U1";
    static final String CODE = "T1";
    static final String HOME = "/" + UID + "/" + CODE;

    @TempDir
    Path tmp;
    Path storage;
    FtspStubServer server;
    FtpClientConfig config;

    boolean savedConfig;
    String savedConnect;
    String savedUid;
    String savedPasswd;

    @BeforeEach
    void start() throws Exception {
        storage = Files.createDirectories(tmp.resolve("storage"));
        // Each users entry reads uid:password:transCode.
        StubSettings settings = new StubSettings().users(UID + ":pw1:" + CODE);
        settings.storage = storage.toFile();
        // Port 0 asks for a free port; server.port() gives the one taken.
        settings.ftspPort = 0;
        server = FtspStubServer.start(settings);
        savedConfig = FTPConfig.config;
        savedConnect = FTPConfig.serverConnect;
        savedUid = FTPConfig.uid;
        savedPasswd = FTPConfig.passwd;
        FTPConfig.config = false;
        FTPConfig.serverConnect = "127.0.0.1:" + server.port();
        FTPConfig.uid = UID;
        FTPConfig.passwd = "pw1";
        // Built only after the FTPConfig fields above are set.
        config = new FtpClientConfig(false);
    }

    @AfterEach
    void stop() {
        FTPConfig.config = savedConfig;
        FTPConfig.serverConnect = savedConnect;
        FTPConfig.uid = savedUid;
        FTPConfig.passwd = savedPasswd;
        server.close();
    }

    static Path write(Path file, int size, long seed) throws IOException {
        byte[] bytes = new byte[size];
        // A fixed seed gives the same bytes on every run, so a failure can be repeated.
        new Random(seed).nextBytes(bytes);
        Files.createDirectories(file.getParent());
        return Files.write(file, bytes);
    }

    /**
     * Maps a name to where the server keeps it for uid U1 and code T1.
     */
    Path stored(String name) {
        return storage.resolve(UID).resolve(CODE).resolve(name);
    }

    static void assertSameBytes(Path expected, Path actual) throws IOException {
        assertArrayEquals(Files.readAllBytes(expected), Files.readAllBytes(actual));
    }

    @Test
    void putStoresTheLocalFile() throws Exception {
        Path local = write(tmp.resolve("a.bin"), 3000, 1);
        // The upload names the remote file relative to the home folder and gets back the full
        // path, here /U1/T1/a.bin.
        assertEquals(HOME + "/a.bin", new FtpPut(local.toString(), "/a.bin", CODE, 0, config).doPutFile());
        assertSameBytes(local, stored("a.bin"));
    }

    @Test
    void getWritesTheStoredFile() throws Exception {
        Path remote = write(stored("g.bin"), 5000, 2);
        Path local = tmp.resolve("down/g.bin");
        // A download, unlike an upload, takes the full /U1/T1 path.
        assertTrue(new FtpGet(HOME + "/g.bin", local.toString(), CODE, 3, config).doGetFile());
        assertSameBytes(remote, local);
    }

    @Test
    void putStreamStoresTheBytes() throws Exception {
        byte[] bytes = Files.readAllBytes(write(tmp.resolve("s.bin"), 4000, 3));
        assertEquals(HOME + "/s.bin", new FtpPutStream(bytes, "/s.bin", CODE, 2, config).doPutFile());
        assertArrayEquals(bytes, Files.readAllBytes(stored("s.bin")));
    }

    @Test
    void putDirStoresTheTreeWithSubfolders() throws Exception {
        Path a = write(tmp.resolve("tree/a.bin"), 2000, 4);
        Path b = write(tmp.resolve("tree/x/y/b.txt"), 10, 5);
        // Both the nested x/y folder and the top-level file must arrive under /dir.
        new FtpPutDir(tmp.resolve("tree").toRealPath().toString(), "/dir", CODE, true, 1, config).doPutFileDir();
        assertSameBytes(a, stored("dir/a.bin"));
        assertSameBytes(b, stored("dir/x/y/b.txt"));
    }

    @Test
    void getDirBringsTheTreeBack() throws Exception {
        Path a = write(stored("dir/a.bin"), 2500, 6);
        Path b = write(stored("dir/x/b.txt"), 20, 7);
        Path back = tmp.resolve("back");
        assertTrue(new FtpGetDir(HOME + "/dir", back.toString(), CODE, true, 0, config).doGetFileDir());
        assertSameBytes(a, back.resolve("a.bin"));
        assertSameBytes(b, back.resolve("x/b.txt"));
    }

    @Test
    void unknownRemoteFileThrowsTheServerCode() throws Exception {
        FtpGet get = new FtpGet(HOME + "/none.txt", tmp.resolve("none.txt").toString(), CODE, 0, config);
        // A missing remote file surfaces as a thrown FtpException whose code is the server's
        // REMOTE_FILE_NOT_EXIST.
        FtpException e = assertThrows(FtpException.class, get::doGetFile);
        assertEquals(FtspResponseConstant.REMOTE_FILE_NOT_EXIST.getCode(), e.getCode());
    }
}
