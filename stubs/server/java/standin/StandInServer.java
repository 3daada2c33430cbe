/*
 * Stand-in for the trading server, which cannot be had on this machine.
 * This file is its entry and transport: one local port serves both the WebSocket endpoint /ws
 * (the app's api_domain and new_api_domain sockets) and plain HTTP (pages, KYC uploads, deposit
 * redirects, video info). It is a separate program that speaks JSON; it uses none of the app's
 * classes.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Start with {@link #start(int)} (in-process, e.g. from a test) or {@link #main(String[])}
 * (standalone). All threads are daemons, so the server also ends with the JVM that started it.
 *
 * Layout: a front socket on the loopback address, port, reads the head of each connection and hands it to the
 * WebSocket server (requests carrying "Upgrade: websocket") or to the HTTP server, both listening on
 * loopback ports chosen by the system.
 */
public final class StandInServer {

    public static final int DEFAULT_PORT = 8765;
    private static final long TICK_MILLIS = 1000L;
    private static final int MAX_HEAD = 64 * 1024;

    private final State mState;
    private final Gateway mGateway;
    private final HttpServer mHttp;
    private final ServerSocket mFront;
    private final ScheduledExecutorService mTimer;
    private volatile boolean mStopped;

    private StandInServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mState = new State();

        mGateway = new Gateway(new InetSocketAddress(loopback, 0), mState);
        mGateway.setDaemon(true);
        mGateway.setReuseAddr(true);
        mGateway.start();
        try {
            if (!mGateway.awaitStart(10, TimeUnit.SECONDS)) {
                throw new IOException("WebSocket server did not start");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }

        mHttp = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        mHttp.createContext("/", new Pages(mState, mGateway));
        mHttp.setExecutor(Executors.newCachedThreadPool(daemonThreads("standin-http")));
        // The HTTP server's dispatcher thread takes the daemon flag of the thread that starts it.
        Thread starter = daemonThreads("standin-http-start").newThread(mHttp::start);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }

        mFront = new ServerSocket();
        mFront.setReuseAddress(true);
        mFront.bind(new InetSocketAddress(loopback, port));
        Thread acceptor = daemonThreads("standin-front").newThread(this::acceptLoop);
        acceptor.start();

        mTimer = Executors.newSingleThreadScheduledExecutor(daemonThreads("standin-market"));
        mTimer.scheduleAtFixedRate(() -> {
            try {
                mGateway.tick();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, TICK_MILLIS, TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Starts the server on the loopback address (WebSocket at ws://localhost:port/ws, HTTP pages at
     * http://localhost:port/...). Returns once it accepts connections.
     */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int getPort() {
        return mFront.getLocalPort();
    }

    /** Stops accepting, closes every connection and the timer. Safe to call twice. */
    public void stop() {
        if (mStopped) {
            return;
        }
        mStopped = true;
        mTimer.shutdownNow();
        try {
            mFront.close();
        } catch (IOException ignored) {
        }
        mHttp.stop(0);
        try {
            mGateway.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The host plays the market (tests): moves the symbol's price by the factor; the next tick sends it out. */
    public void movePrice(String symbol, double factor) {
        synchronized (mState) {
            mState.market.move(symbol, factor);
        }
    }

    /** What the server kept of the user's rate-us answers (updateRateUsInfo), for the host to read. */
    public String rateUsStatus(String email) {
        synchronized (mState) {
            return mState.users.get(email).rateUsStatus;
        }
    }

    /** The client events the server recorded (reportClientEvent), as JSON, oldest first. */
    public String clientEvents() {
        synchronized (mState) {
            return mState.clientEvents.toString();
        }
    }

    /** Usage: java standin.StandInServer [port]. Runs until the process is killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in trading server on ws://localhost:" + server.getPort() + "/ws and http://localhost:" + server.getPort() + "/");
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!mStopped) {
            try {
                Socket client = mFront.accept();
                daemonThreads("standin-conn").newThread(() -> route(client)).start();
            } catch (IOException e) {
                if (!mStopped) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Reads the request head, then pipes the connection to the WebSocket or the HTTP backend. */
    private void route(Socket client) {
        try {
            InputStream in = client.getInputStream();
            byte[] head = new byte[MAX_HEAD];
            int length = 0;
            while (length < MAX_HEAD && !endsHead(head, length)) {
                int read = in.read(head, length, MAX_HEAD - length);
                if (read < 0) {
                    client.close();
                    return;
                }
                length += read;
            }
            String text = new String(head, 0, length, StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT);
            boolean webSocket = text.contains("\nupgrade: websocket") || text.contains("\nupgrade:websocket");
            int backendPort = webSocket ? mGateway.getPort() : mHttp.getAddress().getPort();
            Socket backend = new Socket(InetAddress.getLoopbackAddress(), backendPort);
            backend.getOutputStream().write(head, 0, length);
            backend.getOutputStream().flush();
            Thread up = daemonThreads("standin-pipe").newThread(() -> pipe(in, backend, client));
            up.start();
            pipe(backend.getInputStream(), client, backend);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    private static boolean endsHead(byte[] buffer, int length) {
        for (int i = 3; i < length; i++) {
            if (buffer[i - 3] == '\r' && buffer[i - 2] == '\n' && buffer[i - 1] == '\r' && buffer[i] == '\n') {
                return true;
            }
        }
        return false;
    }

    private static void pipe(InputStream from, Socket to, Socket source) {
        byte[] buffer = new byte[16 * 1024];
        try {
            OutputStream out = to.getOutputStream();
            int read;
            while ((read = from.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
                out.flush();
            }
        } catch (SocketException ignored) {
        } catch (IOException ignored) {
        } finally {
            closeQuietly(to);
            closeQuietly(source);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    static java.util.concurrent.ThreadFactory daemonThreads(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
