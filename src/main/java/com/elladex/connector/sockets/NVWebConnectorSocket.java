/*
 * Implements the connector socket with the NV WebSocket client. connect builds a ws or wss URI and
 * creates one socket carrying the stored headers. It wires library callbacks to the status and
 * event listeners, then starts connecting in the background. send and disconnect act only while
 * that socket is open.
 */
package com.elladex.connector.sockets;

import android.util.Log;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import com.elladex.tracking.FirebaseAnalyticsKt;
import com.elladex.utils.StacktraceHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * Implemented ConnectorSocket using library NV WebSocket Client
 */
public class NVWebConnectorSocket extends ConnectorSocket {

    /**
     * Connection timeout passed to the library, in milliseconds.
     */
    private static final int TIMEOUT = 1000;
    private WebSocket mWebSocket;

    public NVWebConnectorSocket() {
    }

    @Override
    public void connect(String apiDomain, int port, boolean allowSSL) {
        super.connect(apiDomain, port, allowSSL);
        // Once a socket exists, further connect calls only refresh the base-class fields; they
        // neither rebuild nor reconnect it.
        if (mWebSocket != null)
            return;

        URI uri = null;

        try {
            uri = new URI((allowSSL ? "wss://" : "ws://") + apiDomain + "/" + "ws");
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
            // On a malformed domain mWebSocket stays null, so a later connect call can try again.
            return;
        }

        try {
            mWebSocket = new WebSocketFactory().setConnectionTimeout(TIMEOUT).createSocket(uri);
            mWebSocket.addHeader("user-agent", mUserAgent);
            mWebSocket.addHeader("origin", mOrigin);
            // A final copy lets the anonymous listener below capture the URI for its log lines.
            final URI finalUri = uri;
            mWebSocket.addListener(new WebSocketAdapter() {
                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                    Log.i("WebConnectorSocket", "onConnected fired @ " + finalUri.toString());
                    socketConnectStatusListener.onConnect();
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                    Log.i("WebConnectorSocket", "onDisconnected fired @ " + finalUri.toString());
                    socketConnectStatusListener.onDisconnect();
                }

                @Override
                public void onTextMessage(WebSocket websocket, String text) throws Exception {
                    // Library callbacks run on its own threads, so listeners receive messages off
                    // the caller's thread.
                    socketEventListener.onSocketMessage(text);
                }

                @Override
                public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
                    Log.i("WebConnectorSocket", "onError fired @ " + finalUri.toString());
                    cause.printStackTrace();
                    // The listener gets the WebSocketError constant's name, not the exception
                    // message.
                    socketEventListener.onSocketError(cause.getError().name());
                }

                @Override
                public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
                    Log.i("WebConnectorSocket", "onConnectError fired @ " + finalUri.toString());
                    socketConnectStatusListener.onConnectError(exception.getMessage());
                }

                @Override
                public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {
                    super.onStateChanged(websocket, newState);
                }
            });

            // This call returns at once; the outcome arrives later through onConnected or
            // onConnectError.
            mWebSocket.connectAsynchronously();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (InternalError e) {
            String stacktrace = "";
            for (String line : StacktraceHelper.getTopNLines(5)){
                stacktrace += "---" + line;
            }
            FirebaseAnalyticsKt.track("socket error", stacktrace);
            throw e;
        }
    }

    @Override
    public void disconnect() {
        // Does nothing if no socket was created or it is not open. The object is kept, so a later
        // connect returns early.
        if (mWebSocket != null && mWebSocket.isOpen())
            mWebSocket.disconnect();
    }

    @Override
    public boolean send(String message) {
        // Messages are not queued: on a closed socket the text is dropped and logged, and false
        // tells the caller.
        if (mWebSocket != null && mWebSocket.isOpen()) {
            mWebSocket.sendText(message);
            return true;
        }
        else {
            Log.e("WebConnectorSocket", "Didn't send a message, socket closed");
            return false;
        }
    }
}
