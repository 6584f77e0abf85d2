/*
 * Covers the four trans modes, 0 to 3. For each mode, the bytes that encryptAndCompress produces
 * must come back unchanged through decryptAndDecompress and through a WriteFileThread that writes
 * the download's temp file. The receiving pipeline must rebuild a ChunkFile sent through Netty's
 * ObjectEncoder and throw on another serialized class. Content that was never encoded must fail
 * with the matching response code.
 */
package com.renribex.ftsp.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.entity.ChunkFile;
import com.renribex.ftsp.entity.FtspDownloadFile;
import com.renribex.ftsp.entity.FtspUploadFile;
import com.renribex.ftsp.thread.WriteFileThread;
import com.renribex.ftsp.util.ChannelUtil;

import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.serialization.ObjectEncoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The sender's encrypt/compress for each TransMode is undone by the receiver, both in the handler
 * and in the parallel writer thread.
 */
class TransModeCodecTest {

    /**
     * An empty anonymous subclass is enough because the tests call only its encode and decode
     * methods, with no channel attached.
     */
    private static final FileCommonClientHandler HANDLER = new FileCommonClientHandler() {
    };

    /**
     * Fifty repeats of mixed ASCII, multi-byte UTF-8 and digits give repetitive content, so the
     * assertion below can expect every non-plain mode to change the bytes.
     */
    private static final byte[] DATA = "abcabcabc 文件内容 0123456789 abcabcabc".repeat(50).getBytes(StandardCharsets.UTF_8);

    @TempDir
    Path dir;

    /**
     * Mode 0 is the only one expected to leave the bytes as they are; FtspConfigTest shows that
     * mode 4 is refused.
     */
    @ParameterizedTest
    @ValueSource(ints = {0, 1, 2, 3})
    void senderEncodingIsUndoneByHandlerAndWriterThread(int mode) throws Exception {
        FtspUploadFile upload = new FtspUploadFile("/r.txt", dir.resolve("l.txt").toString(), mode);
        ChunkFile chunk = ChunkFile.getFirstChunk(DATA);
        // A clone is passed so DATA stays intact for the later comparisons; the encoded result is
        // read back from the chunk.
        HANDLER.encryptAndCompress(upload, chunk, DATA.clone());
        byte[] sent = chunk.getContent();
        assertEquals(mode == 0, java.util.Arrays.equals(DATA, sent), "mode " + mode + " changes the bytes unless plain");

        FtspDownloadFile download = new FtspDownloadFile("/r.txt", dir.resolve("d.txt").toString(), mode);
        // The handler is given a copy so that the original chunk keeps its encoded content; the
        // writer thread below must decode that same content on its own.
        ChunkFile received = chunk.copy();
        HANDLER.decryptAndDecompress(download, received);
        assertArrayEquals(DATA, received.getContent());

        download.setFlowNo("F1");
        // One chunk is queued and setFinish(true) is called before start, so the thread has
        // everything it needs to write and end; join waits for it.
        WriteFileThread writer = new WriteFileThread(download, null);
        writer.getChunkFileList().add(chunk.copy());
        writer.setFinish(true);
        writer.start();
        writer.join();
        // A failure inside the thread is kept and read back through getFtpException, not thrown to
        // the test, so null here means the write succeeded.
        assertNull(writer.getFtpException());
        assertArrayEquals(DATA, Files.readAllBytes(Path.of(download.getTempLocalFileName())));
    }

    @Test
    void thePipelineDecodesMessagesAndRefusesOtherClasses() {
        EmbeddedChannel sender = new EmbeddedChannel(new ObjectEncoder());
        EmbeddedChannel receiver = new EmbeddedChannel();
        ChannelUtil.channelCommonSetting(receiver);
        // The sender encodes both objects, and each readOutbound gives one serialized message to
        // feed the receiver.
        sender.writeOutbound(ChunkFile.getFirstChunk(DATA), new File("other"));
        receiver.writeInbound((Object) sender.readOutbound());
        assertArrayEquals(DATA, ((ChunkFile) receiver.readInbound()).getContent());
        // A java.io.File is serializable but is not a class the pipeline accepts, so decoding its
        // message throws DecoderException.
        assertThrows(DecoderException.class, () -> receiver.writeInbound((Object) sender.readOutbound()));
    }

    @Test
    void corruptContentFailsWithDecompressOrDecryptCode() throws Exception {
        FtspDownloadFile compressed = new FtspDownloadFile("/r", dir.resolve("a").toString(), 2);
        // DATA was never compressed, so decompressing it in mode 2 must fail with
        // FILE_DECOMPRESS_FAIL.
        ChunkFile chunk = ChunkFile.getFirstChunk(DATA.clone());
        FtpException e = assertThrows(FtpException.class, () -> HANDLER.decryptAndDecompress(compressed, chunk));
        assertEquals(FtspResponseConstant.FILE_DECOMPRESS_FAIL.getCode(), e.getCode());

        FtspDownloadFile encrypted = new FtspDownloadFile("/r", dir.resolve("b").toString(), 1);
        // Seventeen zero bytes are not something mode 1 could have produced, so decrypting them
        // fails with FILE_DECRYPT_FAIL.
        ChunkFile odd = ChunkFile.getFirstChunk(new byte[17]);
        e = assertThrows(FtpException.class, () -> HANDLER.decryptAndDecompress(encrypted, odd));
        assertEquals(FtspResponseConstant.FILE_DECRYPT_FAIL.getCode(), e.getCode());
    }
}
