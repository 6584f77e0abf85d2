package com.renribex.fts;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Answers one XML request on port 6005, writing the reply in the given pieces with a pause after
 * each, as a longer reply arrives in several segments.
 */
public class SegmentedReplyServer implements AutoCloseable {

    private final ServerSocket serverSocket;
    private final Thread thread;

    public SegmentedReplyServer(String... pieces) throws IOException {
        serverSocket = new ServerSocket(6005);
        thread = new Thread(() -> {
            try (Socket socket = serverSocket.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[6];
                in.readFully(head);
                in.readFully(new byte[Integer.parseInt(new String(head, StandardCharsets.UTF_8))]);
                OutputStream out = socket.getOutputStream();
                for (String piece : pieces) {
                    out.write(piece.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    Thread.sleep(150);
                }
            } catch (IOException | InterruptedException e) {
                // the client sees what arrived
            }
        });
        thread.start();
    }

    @Override
    public void close() throws Exception {
        thread.join(5000);
        serverSocket.close();
    }
}
