/*
 * Holds system messages grouped by type and then by id, with one state machine per type deciding
 * whether new messages of that type are accepted. Server updates enter through
 * loadSystemMessagesUpdateWithLock under a write lock and raise a SystemMessages notification when
 * anything new was stored. flagSystemMessageWithLock advances a type's state machine and schedules
 * the message's removal on the main thread after a delay. State machines are created when a type
 * is first seen, and resetData empties both maps.
 */
package com.elladex.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elladex.custom.SystemMessageTimerRunnable;
import com.elladex.models.enums.SystemMessageType;
import com.elladex.models.systemmessage.SystemMessage;
import com.elladex.models.systemmessage.SystemMessageStateMachine;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SystemMessageManager
{

    /**
     * Lazily created by getInstance; the Context is used only to fetch the notifications manager
     * at construction.
     */
    private static SystemMessageManager mInstance;

    private HashMap<SystemMessageType, HashMap<String, SystemMessage>> mSystemMessages;
    private HashMap<SystemMessageType, SystemMessageStateMachine> mSystemMessageStateMachineHashMap;
    private NotificationsManager mNotificationManager;
    /**
     * Guards the maps only inside the two WithLock methods; the other methods read and write them
     * without taking it.
     */
    private ReadWriteLock mSystemMessageLock;

    private SystemMessageManager(Context context)
    {
        mSystemMessages = new HashMap<>();
        mSystemMessageStateMachineHashMap = new HashMap<>();
        mSystemMessageLock = new ReentrantReadWriteLock();
        mNotificationManager = MiscUtils.getApp(context).getNotificationsManager();
        resetData();
    }

    public static SystemMessageManager getInstance(Context context)
    {
        if (mInstance == null)
            mInstance = new SystemMessageManager(context);
        return mInstance;
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<SystemMessageType, HashMap<String, SystemMessage>> getSystemMessagesMap()
    {
        return mSystemMessages;
    }

    public void resetData()
    {
        mSystemMessages.clear();
        mSystemMessageStateMachineHashMap.clear();
    }


    /**
     * Types without a state machine count as unlocked, so the first batch of a new type is
     * accepted.
     */
    public boolean isSystemMessageTypeUnlocked(SystemMessageType systemMessageType)
    {
        if (mSystemMessageStateMachineHashMap.containsKey(systemMessageType))
        {
            return mSystemMessageStateMachineHashMap.get(systemMessageType).isUnlockedState();
        }
        return true;
    }


    /**
     * No-op for types never seen, since their state machine does not exist yet.
     */
    public void changeSystemMessageTypeState(SystemMessageType systemMessageType)
    {
        if (mSystemMessageStateMachineHashMap.containsKey(systemMessageType))
            mSystemMessageStateMachineHashMap.get(systemMessageType).onNextState();
    }

    public SystemMessageStateMachine getSystemMessageTypeStateMachine(SystemMessageType systemMessageType)
    {
        return mSystemMessageStateMachineHashMap.get(systemMessageType);
    }

    /**
     * Returns one message of the type, the first in HashMap iteration order, which is unspecified.
     * Returns null when the type is unknown or its map is empty.
     */
    public SystemMessage getSystemMessage(SystemMessageType systemMessageType)
    {
        HashMap<String, SystemMessage> systemMessageHashMap = mSystemMessages.get(systemMessageType);
        return (systemMessageHashMap == null || systemMessageHashMap.values().isEmpty())? null : systemMessageHashMap.values().iterator().next();
    }


    /**
     * Blocks until the write lock is free. Exceptions from the merge are printed and swallowed,
     * and the lock is released in finally.
     */
    public void loadSystemMessagesUpdateWithLock(final ArrayList<SystemMessage> systemMessageArray)
    {
        try
        {
            mSystemMessageLock.writeLock().lock();
            Log.i("LOG_TAG", "System messages loadSystemMessagesUpdateWithLock occurs");
            loadSystemMessagesUpdate(systemMessageArray);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            mSystemMessageLock.writeLock().unlock();
        }
    }

    /**
     * Waits at most 5 seconds for the write lock, and on timeout does nothing. Under the lock it
     * advances the type's state machine once, then posts a runnable to the main looper. After
     * timeMillis, that runnable advances the machine again and removes the message, or every
     * message of the type when messageId is null. The delayed work runs after this method has
     * released the lock.
     */
    public void flagSystemMessageWithLock(int timeMillis, final SystemMessageType messageType, final String messageId)
    {
        boolean locked = false;
        try
        {
            locked = mSystemMessageLock.writeLock().tryLock(5000, TimeUnit.MILLISECONDS);
            if (locked)
            {
                Log.i("LOG_TAG", "System messages flagSystemMessageWithLock occurs");
                changeSystemMessageTypeState(messageType);
                SystemMessageTimerRunnable systemMessageTimerRunnable = new SystemMessageTimerRunnable(messageType)
                {
                    @Override
                    public void run()
                    {
                        Log.i("LOG_TAG", "System messages removed started");
                        changeSystemMessageTypeState(getSystemMessageType());
                        flagSystemMessage(messageType, messageId);
                        Log.i("LOG_TAG", "System messages removed finished");
                    }
                };
                new Handler(Looper.getMainLooper()).postDelayed(systemMessageTimerRunnable, timeMillis);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (locked)
                mSystemMessageLock.writeLock().unlock();
        }
    }

    /**
     * Merges like loadSystemMessagesUpdate but without the Undefined and unlocked checks, without
     * locking and without emitting a notification. Existing ids keep their earlier message.
     */
    public void putSystemMessage(ArrayList<SystemMessage> systemMessageArray)
    {
        for (SystemMessage data : systemMessageArray)
        {
            SystemMessageType systemMessageType = data.getType();

            if (!mSystemMessages.containsKey(systemMessageType))
            {
                mSystemMessages.put(systemMessageType, new HashMap<>());
                addSystemMessageType(systemMessageType);
            }
            HashMap<String, SystemMessage> systemMessageHashMap = mSystemMessages.get(systemMessageType);

            if (!systemMessageHashMap.keySet().contains(data.getId()))
                systemMessageHashMap.put(data.getId(), data);
        }
    }

    /**
     * Skips Undefined types and types whose state machine is locked. Within a type, the first
     * message stored for an id wins and later duplicates are ignored. The notification fires once
     * per call, and only if at least one new id was stored.
     */
    private void loadSystemMessagesUpdate(final ArrayList<SystemMessage> systemMessageArray)
    {
        boolean shouldUpdateSystemMessages = false;
        for (SystemMessage data : systemMessageArray)
        {
            SystemMessageType systemMessageType = data.getType();
            if (!systemMessageType.equals(SystemMessageType.Undefined) && isSystemMessageTypeUnlocked(systemMessageType))
            {
                Log.i("LOG_TAG", "System messages loadSystemMessagesUpdate iterating");
                if (!mSystemMessages.containsKey(systemMessageType))
                {
                    mSystemMessages.put(systemMessageType, new HashMap<>());
                    addSystemMessageType(systemMessageType);
                }
                HashMap<String, SystemMessage> systemMessageHashMap = mSystemMessages.get(systemMessageType);

                if (!systemMessageHashMap.keySet().contains(data.getId()))
                {
                    shouldUpdateSystemMessages = true;
                    systemMessageHashMap.put(data.getId(), data);
                }
            }
        }
        if (shouldUpdateSystemMessages)
            mNotificationManager.emit(NotificationsManager.NotificationType.SystemMessages);
    }

    /**
     * A null id clears all messages of the type; an unknown type is ignored.
     */
    private void flagSystemMessage(SystemMessageType messageType, String messageId)
    {
        HashMap<String, SystemMessage> systemMessageIdHashMap = mSystemMessages.get(messageType);
        if (systemMessageIdHashMap == null)
        {
            return;
        }
        if (messageId == null)
            systemMessageIdHashMap.clear();
        else systemMessageIdHashMap.remove(messageId);
    }

    /**
     * Creates a fresh state machine only for unseen types, so an existing machine keeps its state.
     */
    private void addSystemMessageType(SystemMessageType systemMessageType)
    {
        if (!mSystemMessageStateMachineHashMap.containsKey(systemMessageType))
            mSystemMessageStateMachineHashMap.put(systemMessageType, new SystemMessageStateMachine());
    }
}
