// STAND-IN (not the real server): socket framing shared by the XML (6005) and query (6001) stand-ins.
package com.renribex.stub;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN (not the real server): the socket part shared by the XML and query stand-ins, which
 * replace the FTSP node's XML transfer port and its query port. One request per connection, framed
 * both ways as the clients frame it: 6 decimal digits giving the UTF-8 byte length of the body,
 * then the body. Each connection is served in its own daemon thread.
 */
abstract class FramedStubServer {

    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, getClass().getSimpleName());
        t.setDaemon(true);
        return t;
    });

    protected FramedStubServer(int port) throws IOException {
        server = new ServerSocket(port);
    }

    /** The reply body for one request body. */
    protected abstract String answer(String request);

    /** Starts the accept loop in a background thread. */
    protected void serveInBackground() {
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    pool.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed by close(), or a failed accept: the loop condition decides
                }
            }
        });
    }

    private void serve(Socket socket) {
        try (Socket sc = socket) {
            sc.setSoTimeout(60 * 1000);
            DataInputStream in = new DataInputStream(sc.getInputStream());
            byte[] head = new byte[6];
            in.readFully(head);
            byte[] body = new byte[Integer.parseInt(new String(head, StandardCharsets.US_ASCII).trim())];
            in.readFully(body);
            byte[] reply = answer(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            byte[] frame = new byte[6 + reply.length];
            System.arraycopy(String.format("%06d", reply.length).getBytes(StandardCharsets.US_ASCII), 0, frame, 0, 6);
            System.arraycopy(reply, 0, frame, 6, reply.length);
            OutputStream out = sc.getOutputStream();
            out.write(frame);
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.err.println(getClass().getSimpleName() + ": " + e);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
        pool.shutdownNow();
    }

    /**
     * A remote name (like /FTSP/FTSP0000000009901/a.txt) as a path under the storage folder, or
     * null when it has a ".." segment.
     */
    static Path resolve(File storage, String remoteName) {
        String rel = remoteName.replace('\\', '/').replaceAll("^/+", "");
        for (String part : rel.split("/")) {
            if (part.equals("..")) {
                return null;
            }
        }
        Path root = storage.toPath().toAbsolutePath().normalize();
        Path path = root.resolve(rel).normalize();
        return path.startsWith(root) ? path : null;
    }

    /** The remote name of a path under the storage folder: /a/b.txt */
    static String remoteName(File storage, Path path) {
        Path root = storage.toPath().toAbsolutePath().normalize();
        return "/" + root.relativize(path).toString().replace('\\', '/');
    }
}
