/*
 * Keeps one socket connection to the API and carries requests and replies over it as JSON
 * messages. sendRequest stamps each request with the shared config (locale, API key, token) and
 * gives it an id from a counter. When a listener is passed, sendRequest stores it under that id
 * and arms a 25-second timeout. raiseMessage routes each decoded response either to that listener
 * or, when the response id is 0, to the newest subscriber registered for the response's qualifier.
 * Callbacks run on the main thread, and connect must run before sendRequest because it creates the
 * protocol and socket that sendRequest dereferences.
 */
package com.elladex.connector

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.elladex.R
import com.elladex.api.ConnectorConfig
import com.elladex.api.ConnectorError
import com.elladex.api.ConnectorMessageTypeEnum
import com.elladex.api.requests.ConnectorRequest
import com.elladex.api.responses.ConnectorResponse
import com.elladex.connector.protocols.IMessageProtocol
import com.elladex.connector.protocols.MessageProtocolFactory
import com.elladex.connector.protocols.ProtocolEnum
import com.elladex.connector.sockets.ConnectorSocket
import com.elladex.connector.sockets.ConnectorSocketFactory
import com.elladex.connector.sockets.TransportEnum
import com.elladex.custom.CustomTimeOutRunnable
import com.elladex.listeners.ConnectorCallListener
import com.elladex.listeners.ConnectorCallListenerWrapper
import com.elladex.listeners.connector.ConnectorStatusListener
import com.elladex.listeners.connector.TokenListener
import com.elladex.listeners.socket.SocketConnectStatusListener
import com.elladex.listeners.socket.SocketEventListener
import com.elladex.utils.MiscUtils
import com.elladex.utils.extensions.emptyStack
import com.elladex.utils.extensions.stackOf

import java.util.EnumMap
import java.util.HashMap
import java.util.Locale
import java.util.Stack

class Connector(
    private val mContext: Context,
    private val mInfo: ConnectionInfo,
    private val connectorStatusListener: ConnectorStatusListener?
) : SocketConnectStatusListener, SocketEventListener {

    companion object {
        private const val TAG = "Connector"
    }

    private val mConnectorConfig: ConnectorConfig
    private var mRequestIdCounter: Long = 0

    private val mTransport: TransportEnum
    private var mConnectorSocket: ConnectorSocket? = null
    private var mProtocol: IMessageProtocol? = null
    /**
     * Created lazily on the main looper; every listener callback and timeout posted through it
     * runs on the main thread.
     */
    private val mMainLooperHandler by lazy { Handler(Looper.getMainLooper()) }
    private val gson = Gson()

    val domain: String
        get() = mInfo.domain

    val baseDomain: String
        get() = mInfo.baseDomain

    val userGUID: String = ""

    val token: String
        get() = mConnectorConfig.token

    init {
        mConnectorConfig = ConnectorConfig()
        // For example, a default locale of en_US becomes en-US.
        mConnectorConfig.locale = Locale.getDefault().toString().replace("_", "-")
        mConnectorConfig.setAPIKey(mContext.resources.getString(R.string.api_key))
        mTransport = TransportEnum.WebSocket

        Log.w(TAG, "apiDomain: ${mInfo.apiDomain}, port: ${mInfo.port}")
    }

    fun overrideLocal() {
        mConnectorConfig.locale =
            MiscUtils.getApp(mContext).stateManager.getLocaleString(mContext)
    }

    fun connect() {
        Log.d(TAG, "Trying to connect")
        // Closes any existing socket before the protocol and socket fields are replaced.
        disconnect()
        mProtocol = MessageProtocolFactory.getProtocol(ProtocolEnum.Json, mContext)

        mConnectorSocket = ConnectorSocketFactory.getSocket(mTransport).apply {
            setSocketConnectStatusListener(this@Connector)
            setSocketEventListener(this@Connector)
            setUserAgent(MiscUtils.getUserAgent(mContext))
            setOrigin("http://${MiscUtils.getApp(mContext).stateManager.domain}")
            connect(mInfo.apiDomain, mInfo.port, mInfo.isAllowSSL)
        }
    }

    fun disconnect() {
        mConnectorSocket?.disconnect()
    }

    @JvmOverloads
    fun sendRequest(request: ConnectorRequest, listener: ConnectorCallListener? = null) {
        Log.v(TAG, "REQUEST: ${request.qualifier} ${gson.toJson(request)}")
        request.context = mConnectorConfig
        // Posted 25 s after a successful send. throwRequestFailure reports only if the listener is
        // still registered, so a reply that arrived first has already removed it and the timeout
        // does nothing.
        val onTimeout = object : CustomTimeOutRunnable() {
            override fun run() {
                val context = MiscUtils.getApp(mContext)
                val message =
                    context.resources.getString(R.string.mo_phone_connectivity_time_out)
                val error = ConnectorError(message, "TIMEOUT")
                throwRequestFailure(requestId, error)
            }
        }
        // Raising the counter, storing the listener and sending all happen under this lock.
        // raiseMessage takes the same lock, so it cannot look up an id before its listener is
        // stored.
        synchronized(this) {
            // the id wraps around to zero once it reaches Long.MAX_VALUE
            mRequestIdCounter = if (mRequestIdCounter == Long.MAX_VALUE) 0L else mRequestIdCounter + 1
            // Without a listener, the request gets no requestId and no handler entry, but the
            // counter still advances.
            listener?.let {
                onTimeout.requestId = mRequestIdCounter
                request.requestId = mRequestIdCounter.toString()
                mEventHandlers[mRequestIdCounter] = listener
            }
            Log.v(TAG, "message send: ${request.qualifier}")
            val message = mProtocol!!.Encode(request)
            if (mConnectorSocket!!.send(message)) {
                this.mMainLooperHandler.postDelayed(
                    onTimeout,
                    25000L
                )
            } else {
                // Copied to a local because the counter may change before the posted block runs.
                val failedRequestId = mRequestIdCounter
                mMainLooperHandler.post {
                    throwRequestFailure(
                        failedRequestId,
                        ConnectorError("SCKT_CLS", "Socket closed")
                    )
                }
            }
        }
    }

    /**
     * Pending one-shot listeners keyed by request id. Each entry is removed on reply, timeout or
     * send failure, and all of them are cleared on disconnect.
     */
    private val mEventHandlers = HashMap<Long, ConnectorCallListener>()
    /**
     * Per-qualifier stacks of subscribers for responses that carry no request id; only the top of
     * each stack receives a message.
     */
    private val mSubscribeEventHandlers =
        EnumMap<ConnectorMessageTypeEnum, Stack<ConnectorCallListener>>(
            ConnectorMessageTypeEnum::class.java
        )

    private fun throwRequestFailure(requestId: Long, error: ConnectorError) {
        // Removing the entry under the lock means each id is reported at most once, whichever of
        // reply, timeout or send failure comes first.
        val listener = synchronized(this) { mEventHandlers.remove(requestId) }
        if (listener != null) {
            val response = ConnectorResponse()
            response.error = error
            // The failure is built locally: there is no payload, only the error and the
            // ClientInternalError qualifier.
            response.qualifier = ConnectorMessageTypeEnum.ClientInternalError
            listener.onConnectorCallDone(response)
        }
    }

    /**
     * Being lateinit, a GatewayErrorResponse that arrives before setTokenListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tokenListener: TokenListener

    fun setTokenListener(tokenListener: TokenListener) {
        this.tokenListener = tokenListener
    }

    private fun raiseMessage(response: ConnectorResponse?) {
        if (response == null)
            return
        if (response.error != null) {
            Log.v(TAG, "RESPONSE: ${response.qualifier.name}")
            val error = response.error
            Log.v(TAG, "ERROR #${error!!.code} : ${error.message}")
            if (response.qualifier == ConnectorMessageTypeEnum.GatewayErrorResponse) {
                // a gateway error invalidates the current token
                mConnectorConfig.token = ""
                tokenListener.inValidToken(mContext)
            }
        } else {
            Log.v(TAG, "RESPONSE: ${response.qualifier.name}")
        }
        val requestId = response.requestId
        // A non-zero id goes only to its pending listener, which is removed. For example, id 7
        // with a stored listener yields a one-element stack, while an unknown 7 yields an empty
        // stack and the method returns.
        val listeners: Stack<ConnectorCallListener> = if (requestId != 0L) {
            synchronized(this) {
                (mEventHandlers[requestId]?.let { stackOf(it) } ?: emptyStack<ConnectorCallListener>())
                    .also { mEventHandlers.remove(requestId) }
            }
        } else {
            // The subscriber stack itself is used here, not a copy, and it is read later on the
            // main thread.
            mSubscribeEventHandlers[response.qualifier] ?: emptyStack()
        }
        if (listeners.isEmpty()) return
        mMainLooperHandler.post {
            FirebaseCrashlytics.getInstance().log(
                "Qualifier = "+response.qualifier+" requestId = "+response.requestId
            )
            // lastOrNull picks the most recently pushed subscriber, so an earlier subscriber for
            // the same qualifier gets nothing until the newer one is removed.
            listeners.lastOrNull()?.onConnectorCallDone(response)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun updateConnectorConfigAuthorizationInfo(
        userGUID: String?,
        token: String?
    ) {
        // Only the token is stored; the userGUID argument is ignored.
        mConnectorConfig.token = token
    }

    @Synchronized
    fun updateConnectorInfoToken(token: String) {
        Log.w(TAG, "token change")
        mConnectorConfig.token = token
    }

    fun registerSubscriber(
        qualifier: ConnectorMessageTypeEnum,
        listener: ConnectorCallListenerWrapper
    ) {
        mSubscribeEventHandlers.let {
            // Pushes onto an existing stack or creates a one-element stack, so the newest
            // registration becomes the one that receives messages.
            it[qualifier]?.push(listener) ?: it.put(qualifier, stackOf(listener))
        }
    }

    fun unsubscribeFrom(qualifier: ConnectorMessageTypeEnum) {
        // Drops every subscriber for the qualifier at once, unlike unsubscribeListener.
        mSubscribeEventHandlers.remove(qualifier)
    }

    fun unsubscribeListener(listener: ConnectorCallListener) {
        // Wrappers are matched by their wrapped listener, so callers can pass the same listener
        // they wrapped at registration. Stacks emptied this way stay in the map.
        mSubscribeEventHandlers.forEach { entry ->
            entry.value.removeAll {
                when (it) {
                    is ConnectorCallListenerWrapper -> it.wrappedListener == listener
                    else -> it == listener
                }
            }
        }
    }

    override fun onConnect() {
        connectorStatusListener?.onConnect(mContext)
        Log.d(TAG, "Socket connected")
    }

    override fun onDisconnect() {
        // Pending request listeners are dropped without a callback, so their timeouts later find
        // nothing to report; subscribers are kept.
        synchronized(this) { mEventHandlers.clear() }
        connectorStatusListener?.onDisconnect()
        Log.d(TAG, "Socket disconnected")
    }

    override fun onConnectError(error: String) {
        connectorStatusListener?.onConnectError(mContext, error)
        Log.e(TAG, "Socket connecting error: $error")
    }

    override fun onSocketError(error: String) {
        Log.e(TAG, "Socket error: $error")
    }

    override fun onSocketMessage(message: String) {
        val protocol = mProtocol
        val response = protocol!!.Decode(message)
        // Messages containing UpdateResponse are still decoded and dispatched, only not logged.
        if (!message.contains("UpdateResponse")) {
            Log.v(TAG, "message received: $message")
        }
        raiseMessage(response)
    }
}
