/*
 * A Runnable whose run does nothing; it carries the SystemMessageType given to its constructor,
 * which no shown method changes afterwards and getSystemMessageType returns.
 */
package com.elladex.custom;

import com.elladex.models.enums.SystemMessageType;

public class SystemMessageTimerRunnable implements Runnable
{
    private SystemMessageType mSystemMessageType;

    public SystemMessageType getSystemMessageType()
    {
        return mSystemMessageType;
    }

    public SystemMessageTimerRunnable(SystemMessageType systemMessageType)
    {
        mSystemMessageType = systemMessageType;
    }

    @Override
    public void run()
    {

    }
}
