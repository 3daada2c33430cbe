/*
 * Base for transport sockets. It stores the endpoint, SSL flag, listeners, user agent and origin,
 * while subclasses supply disconnect, send and the actual connection.
 */
package com.elladex.connector.sockets;

import com.elladex.listeners.socket.SocketConnectStatusListener;
import com.elladex.listeners.socket.SocketEventListener;

public abstract class ConnectorSocket {
    protected String apiDomain;
    protected Integer mPort;
    protected SocketEventListener socketEventListener;
    protected SocketConnectStatusListener socketConnectStatusListener;
    protected boolean mAllowSSL;

    /**
     * Set the user agent and origin before connect, because the WebSocket subclass copies them
     * into request headers during connect.
     */
    protected String mUserAgent;
    protected String mOrigin;
    public abstract void disconnect();

    /**
     * Only records the arguments. Subclasses call this first and then open the connection.
     */
    public void connect(String apiDomain, int port, boolean allowSSL){
        this.apiDomain = apiDomain;
        this.mPort = port;
        this.mAllowSSL = allowSSL;
    }
    public abstract boolean send(String message);

    public void setSocketEventListener(SocketEventListener listener) {
        this.socketEventListener = listener;
    }

    public void setSocketConnectStatusListener(SocketConnectStatusListener listener) {
        socketConnectStatusListener = listener;
    }

    public void setUserAgent(String userAgent){
        this.mUserAgent = userAgent;
    }

    public void setOrigin(String origin){
        this.mOrigin = origin;
    }
}
