/*
 * Always returns a new JsonProtocol built with the given context, ignoring the protocol argument.
 */
package com.elladex.connector.protocols;

import android.content.Context;

public class MessageProtocolFactory
{
	//region Methods

	public static IMessageProtocol getProtocol(ProtocolEnum e, Context mContext)
	{
        return new JsonProtocol(mContext);
	}

	//endregion
}
