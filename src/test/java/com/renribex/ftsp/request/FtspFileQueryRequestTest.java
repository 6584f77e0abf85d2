/*
 * Starts QueryStubServer on a free port over a temporary storage folder and queries it with
 * queryByRemoteFileName. A stored file comes back as a single entry with its remote path and byte
 * size. A name with no file behind it comes back unsuccessful with the message "查询无数据".
 */
package com.renribex.ftsp.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.renribex.ftsp.request.dto.FtspFileQueryDto;
import com.renribex.stub.QueryStubServer;
import com.renribex.stub.StubSettings;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtspFileQueryRequestTest {

    @Test
    void findsAStoredFileAndNotAMissingOne(@TempDir Path storage) throws Exception {
        // The remote name is the file's path relative to the storage folder, with a leading slash.
        Path dir = Files.createDirectories(storage.resolve("FTSP/FTSP0000000009901"));
        Files.writeString(dir.resolve("a.txt"), "hello");
        StubSettings s = new StubSettings();
        s.storage = storage.toFile();
        // Port 0 lets the system choose a free port, which is read back through server.port().
        s.queryPort = 0;
        QueryStubServer server = QueryStubServer.start(s);
        try {
            FtspFileQueryDto found = FtspFileQueryRequest.queryByRemoteFileName("127.0.0.1", server.port(), "/FTSP/FTSP0000000009901/a.txt");
            assertTrue(found.isSuccess());
            assertEquals(1, found.getData().size());
            JSONObject file = found.getData().getJSONObject(0);
            assertEquals("/FTSP/FTSP0000000009901/a.txt", file.getString("path"));
            // 5 is the UTF-8 byte length of "hello".
            assertEquals(5, file.getLongValue("size"));

            FtspFileQueryDto missing = FtspFileQueryRequest.queryByRemoteFileName("127.0.0.1", server.port(), "/FTSP/FTSP0000000009901/b.txt");
            assertFalse(missing.isSuccess());
            assertEquals("查询无数据", missing.getMsg());
        } finally {
            server.close();
        }
    }
}
