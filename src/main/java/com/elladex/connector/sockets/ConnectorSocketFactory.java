/*
 * Every transport value, including HTTP, TCP and Offline, yields a new NVWebConnectorSocket. A
 * null transport throws NullPointerException at the switch.
 */
package com.elladex.connector.sockets;

public class ConnectorSocketFactory {

    public static ConnectorSocket getSocket(TransportEnum transport){

        switch (transport){
            case HTTP:
                break;
            case TCP:
                break;
            case WebSocket:
                return new NVWebConnectorSocket();
            case Offline:
                break;
        }
        return new NVWebConnectorSocket();
    }
}
