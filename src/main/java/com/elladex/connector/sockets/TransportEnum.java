package com.elladex.connector.sockets;

/**
 * The way of communication
 */
public enum TransportEnum
{
    HTTP(0),
    TCP(1),
    WebSocket(2),
    Offline(3);

    // Numeric value of the transport
    private int mValue;

    TransportEnum(int value){
        this.mValue = value;
    }

    public int getValue(){
        return mValue;
    }

    // Falls back to Offline for unknown values
    public static TransportEnum fromInt(int value){
        // For example, 2 gives WebSocket, and 7 gives Offline.
        for (TransportEnum te : values()){
            if (te.getValue() == value)
                return te;
        }
        return Offline;
    }

}
