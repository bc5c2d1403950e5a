/*
 * A stand-in for the app's streaming servers, which can't be had here: a small HTTP server on this
 * machine, on localhost:8765, that the start and the tests run. It serves
 *  - /tv/live.m3u8: a live HLS media playlist, a sliding window of five segments whose media
 *    sequence and program date move on with the clock, with no end tag;
 *  - /tv/N.mp3: segment N, generated: packed MPEG audio, frames of silence;
 *  - /audio/I for I = 0..4: an endless 16-bit mono PCM WAV stream, a tone of its own for each
 *    index, sent with a short burst and then at the pace of real time, as a live radio sends it.
 */
package streamserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.concurrent.Executors;

public final class StreamServer {

    public static final int PORT = 8765;

    /** MPEG-1 Layer III, 96 kbit/s, 48 kHz, mono: 288 bytes and 24 ms a frame. */
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, 0x74, (byte) 0xC0};
    private static final int FRAME_BYTES = 288;
    private static final int FRAMES_PER_SEGMENT = 50;
    private static final long SEGMENT_MS = FRAMES_PER_SEGMENT * 24;
    private static final int WINDOW = 5;

    private static final int RATE = 8000;
    private static final int BURST_MS = 3000;
    private static final int CHUNK_MS = 100;

    private final HttpServer server;

    private StreamServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/tv/", this::tv);
        server.createContext("/audio/", this::audio);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stream-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public static StreamServer start() throws IOException {
        return new StreamServer();
    }

    public void stop() {
        server.stop(0);
    }

    private void tv(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/tv/".length());
        if (name.equals("live.m3u8")) {
            long first = System.currentTimeMillis() / SEGMENT_MS - WINDOW;
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n")
                    .append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n')
                    .append("#EXT-X-PROGRAM-DATE-TIME:").append(Instant.ofEpochMilli(first * SEGMENT_MS)).append('\n');
            for (long n = first; n < first + WINDOW; n++) {
                playlist.append(String.format("#EXTINF:%.3f,\n%d.mp3\n", SEGMENT_MS / 1000.0, n));
            }
            send(exchange, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
        } else if (name.matches("\\d+\\.mp3")) {
            byte[] segment = new byte[FRAME_BYTES * FRAMES_PER_SEGMENT];
            for (int frame = 0; frame < FRAMES_PER_SEGMENT; frame++) {
                System.arraycopy(FRAME_HEADER, 0, segment, frame * FRAME_BYTES, FRAME_HEADER.length);
            }
            send(exchange, "audio/mpeg", segment);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private void audio(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/audio/".length());
        if (!name.matches("[0-4]")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        double hertz = 440 + 110 * Integer.parseInt(name);
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(wavHeader());
            long sample = 0;
            long start = System.currentTimeMillis();
            for (long sentMs = 0; ; sentMs += CHUNK_MS) {
                long wait = start + sentMs - BURST_MS - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                ByteBuffer chunk = ByteBuffer.allocate(RATE * CHUNK_MS / 1000 * 2).order(ByteOrder.LITTLE_ENDIAN);
                while (chunk.hasRemaining()) {
                    chunk.putShort((short) (8000 * Math.sin(2 * Math.PI * hertz * sample++ / RATE)));
                }
                out.write(chunk.array());
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // The listener went away, or the server stopped.
        }
    }

    /** A WAV header whose sizes are left at their largest, since a live stream has no end. */
    private static byte[] wavHeader() {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(-1)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(-1);
        return header.array();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
