// STAND-IN (not the real server): replaces the FTSP node's file query port (6001); format below.
package com.renribex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * STAND-IN (not the real server): replaces the FTSP node's file query port (settings.queryPort,
 * 6001). It lists the real entries of settings.storage.
 * <p>
 * Framing both ways: 6 decimal digits (UTF-8 byte length of the body), then the UTF-8 body.
 * Request: the query JSON of FtFileMsgGen.getQuery, {"data":{"key":{"fileName":..,"parentPath":..}},..}.
 * The entries named fileName directly in the folder parentPath (relative to settings.storage; a
 * ".." segment finds nothing) are answered as
 * <pre>
 * {"data":"{\"total\":N,\"data\":[{\"name\":..,\"path\":\"/a/b.txt\",\"size\":..,\"lastModified\":ms,\"dir\":false}]}"}
 * </pre>
 * where data is a JSON string. A request that cannot be read gets {"msg":"bad request: .."}.
 */
public class QueryStubServer extends FramedStubServer {

    private final StubSettings settings;

    private QueryStubServer(StubSettings settings) throws IOException {
        super(settings.queryPort);
        this.settings = settings;
    }

    public static QueryStubServer start(StubSettings s) throws IOException {
        QueryStubServer server = new QueryStubServer(s);
        server.serveInBackground();
        return server;
    }

    @Override
    protected String answer(String request) {
        JSONArray files = new JSONArray();
        try {
            JSONObject key = JSON.parseObject(request).getJSONObject("data").getJSONObject("key");
            String fileName = key.getString("fileName");
            String parentPath = key.getString("parentPath");
            Path dir = resolve(settings.storage, parentPath == null ? "" : parentPath);
            if (dir != null && fileName != null && !fileName.isEmpty() && Files.isDirectory(dir)) {
                try (Stream<Path> entries = Files.list(dir)) {
                    entries.filter(p -> p.getFileName().toString().equals(fileName)).forEach(p -> files.add(file(p)));
                }
            }
        } catch (IOException | RuntimeException e) {
            JSONObject bad = new JSONObject();
            bad.put("msg", "bad request: " + e.getMessage());
            return bad.toJSONString();
        }
        JSONObject data = new JSONObject();
        data.put("total", files.size());
        data.put("data", files);
        JSONObject result = new JSONObject();
        result.put("data", data.toJSONString());
        return result.toJSONString();
    }

    private JSONObject file(Path p) {
        JSONObject f = new JSONObject(true);
        try {
            f.put("name", p.getFileName().toString());
            f.put("path", remoteName(settings.storage, p));
            f.put("size", Files.size(p));
            f.put("lastModified", Files.getLastModifiedTime(p).toMillis());
            f.put("dir", Files.isDirectory(p));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return f;
    }
}
