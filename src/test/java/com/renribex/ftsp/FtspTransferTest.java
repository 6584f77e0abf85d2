/*
 * Runs the upload and download jobs for files, streams and folders against an FtspStubServer on a
 * free port, with uid U1, password pw1 and code T1. It checks the bytes stored under storage/U1/T1
 * or written back locally. Each job is set up by the config helpers with host, port and
 * credentials and a third configExt value of 512 KiB. It is then run by its do method, which
 * reports failure through the FtspFileResult's code. Further tests cover SM4 passwords, failure
 * codes, repeat checks, name clashes when folders are flattened, and redirection to another node.
 */
package com.renribex.ftsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.entity.FtspCommonFile;
import com.renribex.ftsp.entity.FtspDownloadDir;
import com.renribex.ftsp.entity.FtspDownloadFile;
import com.renribex.ftsp.entity.FtspDownloadStream;
import com.renribex.ftsp.entity.FtspFileResult;
import com.renribex.ftsp.entity.FtspUploadDir;
import com.renribex.ftsp.entity.FtspUploadFile;
import com.renribex.ftsp.entity.FtspUploadStream;
import com.renribex.ftsp.util.sm.SM4Utils;
import com.renribex.stub.FtspStubServer;
import com.renribex.stub.StubSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The six FTSP jobs against the file stand-in, and the rules they rest on.
 */
class FtspTransferTest {

    static final String UID = "U1";
    static final String PASSWORD = "pw1";
    static final String CODE = "T1";

    @TempDir
    Path tmp;
    Path storage;
    Path local;
    FtspStubServer server;

    @BeforeEach
    void start() throws Exception {
        storage = Files.createDirectories(tmp.resolve("storage"));
        local = Files.createDirectories(tmp.resolve("local"));
        // Each users entry is uid:password:transCode.
        StubSettings settings = new StubSettings().users(UID + ":" + PASSWORD + ":" + CODE);
        settings.storage = storage.toFile();
        settings.ftspPort = 0;
        server = FtspStubServer.start(settings);
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /**
     * The same size and seed always give the same bytes.
     */
    static byte[] data(int size, long seed) {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    <T extends FtspCommonFile> T config(T file) throws FtpException {
        // Both helpers return the job itself, so a test can set it up and run it in one
        // expression.
        return config(file, PASSWORD, CODE);
    }

    <T extends FtspCommonFile> T config(T file, String password, String code) throws FtpException {
        file.config("127.0.0.1", server.port(), UID, password, code);
        // Of the seven configExt values only the third, 512 * 1024, is given; the rest are null.
        file.configExt(null, null, 512 * 1024, null, null, null, null);
        return file;
    }

    Path stored(String name) {
        return storage.resolve(UID).resolve(CODE).resolve(name);
    }

    Path localFile(String name, byte[] bytes) throws IOException {
        Path file = local.resolve(name);
        // Parent folders are made first, so names like tree/x/y/b.txt can be written.
        Files.createDirectories(file.getParent());
        return Files.write(file, bytes);
    }

    @Test
    void uploadFileStoresTheBytesUnderUidAndTransCode() throws Exception {
        byte[] bytes = data(1300 * 1024, 1);
        Path file = localFile("up.bin", bytes);
        // Upload takes the remote name relative to the home folder, then the local path, then
        // transfer mode 0.
        FtspFileResult result = config(new FtspUploadFile("/up.bin", file.toString(), 0)).doUploadFile();
        assertTrue(result.isTransResult(), result.toString());
        assertArrayEquals(bytes, Files.readAllBytes(stored("up.bin")));
        // The returned remote name is the full path, /U1/T1/up.bin.
        assertEquals("/" + UID + "/" + CODE + "/up.bin", result.getRemoteFileNameReturn());
        // A successful upload also leaves a .dcfscfg file beside the stored one.
        assertTrue(Files.exists(stored("up.bin.dcfscfg")));
    }

    @Test
    void downloadFileWritesTheStoredBytes() throws Exception {
        byte[] bytes = data(700 * 1024, 2);
        // stored("d") only serves to reach and create the U1/T1 folder.
        Files.createDirectories(stored("d").getParent());
        Files.write(stored("d.bin"), bytes);
        // The sub folder does not exist yet, so the download must make it.
        Path target = local.resolve("sub/d.bin");
        FtspFileResult result = config(new FtspDownloadFile("/" + UID + "/" + CODE + "/d.bin", target.toString(), 1))
                .doDownloadFile();
        assertTrue(result.isTransResult(), result.toString());
        assertArrayEquals(bytes, Files.readAllBytes(target));
    }

    @Test
    void uploadAndDownloadStream() throws Exception {
        byte[] bytes = data(600 * 1024, 3);
        // The stream is uploaded to a path under the home folder and downloaded back by its full
        // path, both in mode 2.
        FtspUploadStream upload = config(new FtspUploadStream("/s/stream.bin", bytes, 2));
        assertTrue(upload.doUploadStream().isTransResult());
        assertArrayEquals(bytes, Files.readAllBytes(stored("s/stream.bin")));

        FtspDownloadStream download = config(new FtspDownloadStream("/" + UID + "/" + CODE + "/s/stream.bin", 2));
        assertTrue(download.doDownloadStream().isTransResult());
        assertArrayEquals(bytes, download.getFileData());
    }

    @Test
    void uploadDirAndDownloadDirKeepTheTree() throws Exception {
        byte[] a = data(800 * 1024, 4);
        byte[] b = data(10, 5);
        localFile("tree/a.bin", a);
        localFile("tree/x/y/b.txt", b);
        // An empty file and, below it, an empty folder must both survive the round trip, as the
        // size and isDirectory checks show.
        localFile("tree/x/empty.txt", new byte[0]);
        Files.createDirectories(local.resolve("tree/none"));
        FtspUploadDir upload = config(new FtspUploadDir("/dir", local.resolve("tree").toRealPath().toString(), 3));
        FtspFileResult up = upload.doUploadDir();
        assertTrue(up.isTransResult(), up.toString());
        assertArrayEquals(a, Files.readAllBytes(stored("dir/a.bin")));
        assertArrayEquals(b, Files.readAllBytes(stored("dir/x/y/b.txt")));
        assertEquals(0, Files.size(stored("dir/x/empty.txt")));
        assertTrue(Files.isDirectory(stored("dir/none")));

        // Downloading into a folder that does not exist yet rebuilds the same tree there.
        Path back = local.resolve("back");
        FtspDownloadDir download = config(new FtspDownloadDir("/" + UID + "/" + CODE + "/dir", back.toString(), 0));
        FtspFileResult down = download.doDownloadDir();
        assertTrue(down.isTransResult(), down.toString());
        assertArrayEquals(a, Files.readAllBytes(back.resolve("a.bin")));
        assertArrayEquals(b, Files.readAllBytes(back.resolve("x/y/b.txt")));
        assertEquals(0, Files.size(back.resolve("x/empty.txt")));
        assertTrue(Files.isDirectory(back.resolve("none")));
    }

    @Test
    void uploadDirTakesARelativeFolderName() throws Exception {
        localFile("rel/x/r.txt", data(20, 14));
        // A path relative to the working folder, built by relativize, must work like an absolute
        // one.
        String relative = Path.of("").toAbsolutePath().relativize(local.resolve("rel").toRealPath()).toString();
        FtspFileResult result = config(new FtspUploadDir("/rel", relative, 0)).doUploadDir();
        assertTrue(result.isTransResult(), result.toString());
        assertTrue(Files.exists(stored("rel/x/r.txt")));
    }

    @Test
    void parallelDirDownloadResumesALaterSubFileWithoutARetry() throws Exception {
        byte[] b = data(300 * 1024, 12);
        byte[] c = data(800 * 1024, 13);
        Files.createDirectories(stored("p"));
        Files.write(stored("p/b.bin"), b);
        Files.write(stored("p/c.bin"), c);
        Path back = Files.createDirectories(local.resolve("pback"));
        // c.bin was broken off after its first piece
        Path partial = Files.write(local.resolve("c.part"), Arrays.copyOf(c, 600 * 1024));
        // The .dcfscfg file beside the target points tmpFile at that partial copy.
        Files.writeString(back.resolve("c.bin.dcfscfg"), "tmpFile=" + partial);
        FtspDownloadDir download = config(new FtspDownloadDir("/" + UID + "/" + CODE + "/p", back.toString(), 0));
        // The seventh configExt value, true, is added on top of the earlier setup; the test name
        // ties it to a parallel download.
        download.configExt(null, null, 512 * 1024, null, null, null, true);
        FtspFileResult result = download.doDownloadDir();
        assertTrue(result.isTransResult(), result.toString());
        // A retry count of 0 shows c.bin was completed from the partial copy without a retry. Both
        // files must then match byte for byte.
        assertEquals(0, download.getFtspFileConfig().getCurrentRetryCount());
        assertArrayEquals(b, Files.readAllBytes(back.resolve("b.bin")));
        assertArrayEquals(c, Files.readAllBytes(back.resolve("c.bin")));
    }

    @Test
    void transMode3RoundTripsAFileWithSm4Password() throws Exception {
        byte[] bytes = data(1100 * 1024, 6);
        Path file = localFile("m3.bin", bytes);
        // The password is passed as ${SM4} followed by the hex from encryptUserPwd, and the server
        // must accept it like the plain one.
        String sm4Password = "${SM4}" + SM4Utils.getInstance().encryptUserPwd(PASSWORD);
        assertTrue(config(new FtspUploadFile("/m3.bin", file.toString(), 3), sm4Password, CODE)
                .doUploadFile().isTransResult());
        Path target = local.resolve("m3.back");
        assertTrue(config(new FtspDownloadFile("/" + UID + "/" + CODE + "/m3.bin", target.toString(), 3))
                .doDownloadFile().isTransResult());
        assertArrayEquals(bytes, Files.readAllBytes(target));
    }

    @Test
    void authFailuresAndMissingFilesGiveTheirCodes() throws Exception {
        Path file = localFile("a.txt", data(10, 7));
        // Failures come back as a false result with a code, not as the exception FtpGet throws.
        FtspFileResult wrongPassword = config(new FtspUploadFile("/a.txt", file.toString(), 0), "bad", CODE).doUploadFile();
        assertFalse(wrongPassword.isTransResult());
        assertEquals(FtspResponseConstant.AUTH_FAIL_USER_PASSWD_NOT_MATCH.getCode(), wrongPassword.getResponseCode());

        // Code X is not one of the user's codes, so authentication fails on the code rather than
        // the password.
        FtspFileResult unknownCode = config(new FtspDownloadFile("/" + UID + "/X/a.txt", file + ".d", 0), PASSWORD, "X")
                .doDownloadFile();
        assertEquals(FtspResponseConstant.AUTH_FAIL_TRANSCODE_NOT_EXIST.getCode(), unknownCode.getResponseCode());

        // A missing local source and a missing remote file each get their own code.
        FtspFileResult noLocal = config(new FtspUploadFile("/a.txt", local.resolve("none.txt").toString(), 0)).doUploadFile();
        assertEquals(FtspResponseConstant.LOCAL_FILE_NOT_EXIST.getCode(), noLocal.getResponseCode());

        FtspFileResult noRemote = config(new FtspDownloadFile("/" + UID + "/" + CODE + "/none.txt", file + ".d", 0))
                .doDownloadFile();
        assertEquals(FtspResponseConstant.REMOTE_FILE_NOT_EXIST.getCode(), noRemote.getResponseCode());
    }

    @Test
    void repeatCheckSkipsTheSecondUpload() throws Exception {
        Path file = localFile("r.txt", data(100, 8));
        assertTrue(config(new FtspUploadFile("/r.txt", file.toString(), 0)).doUploadFile().isTransResult());
        FtspUploadFile again = config(new FtspUploadFile("/r.txt", file.toString(), 0));
        // The second configExt value, true, makes the second identical upload report
        // FILE_REPEAT_SUCCESS while still counting as a success.
        again.configExt(null, true, null, null, null, null, null);
        FtspFileResult result = again.doUploadFile();
        assertTrue(result.isTransResult());
        assertEquals(FtspResponseConstant.FILE_REPEAT_SUCCESS.getCode(), result.getResponseCode());
    }

    @Test
    void coverModeRenamesOrRejectsSameNamesInOneFolder() throws Exception {
        // Two files with the same name sit in different subfolders.
        localFile("same/a/n.txt", data(5, 9));
        localFile("same/b/n.txt", data(6, 10));
        String dir = local.resolve("same").toRealPath().toString();

        FtspUploadDir rename = config(new FtspUploadDir("/flat", dir, 0));
        // With these settings both files land directly in /flat. Choice 1 keeps one as n.txt and
        // renames the other n(1).txt.
        rename.configExtForDir(true, true, 1, null);
        assertTrue(rename.doUploadDir().isTransResult());
        assertTrue(Files.exists(stored("flat/n.txt")));
        assertTrue(Files.exists(stored("flat/n(1).txt")));

        FtspUploadDir reject = config(new FtspUploadDir("/flat2", dir, 0));
        // Choice 2 makes the same clash fail the job, with COVER_NAME_REPEAT's message inside the
        // result's message.
        reject.configExtForDir(true, true, 2, null);
        FtspFileResult result = reject.doUploadDir();
        assertFalse(result.isTransResult());
        assertTrue(result.getResponseMsg().contains(FtspResponseConstant.COVER_NAME_REPEAT.getMessage()), result.getResponseMsg());
    }

    @Test
    void linkChangeFollowsTheNodeTheServerNames() throws Exception {
        // A second server, first, with its own storage folder, redirects code T1 to the address of
        // server.
        StubSettings redirecting = new StubSettings().users(UID + ":" + PASSWORD + ":" + CODE);
        redirecting.storage = tmp.resolve("other").toFile();
        redirecting.ftspPort = 0;
        redirecting.redirects.put(CODE, "127.0.0.1:" + server.port());
        FtspStubServer first = FtspStubServer.start(redirecting);
        try {
            Path file = localFile("l.txt", data(50, 11));
            FtspUploadFile upload = new FtspUploadFile("/l.txt", file.toString(), 0);
            upload.config("127.0.0.1", first.port(), UID, PASSWORD, CODE);
            assertTrue(upload.doUploadFile().isTransResult());
            // The file lands in server's storage, not first's, so the upload followed the
            // redirect.
            assertTrue(Files.exists(stored("l.txt")));
        } finally {
            first.close();
        }
    }
}
