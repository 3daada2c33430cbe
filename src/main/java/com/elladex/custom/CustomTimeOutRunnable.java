/*
 * A Runnable whose run does nothing; it only carries a request id stored by setRequestId and read
 * back by getRequestId.
 */
package com.elladex.custom;

public class CustomTimeOutRunnable implements Runnable
{
    private long mRequestId;

    public void setRequestId(long requestId)
    {
        mRequestId = requestId;
    }

    public long getRequestId()
    {
        return mRequestId;
    }

    public CustomTimeOutRunnable()
    {

    }

    @Override
    public void run()
    {

    }
}
