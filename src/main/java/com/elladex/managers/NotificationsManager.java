/*
 * In-process publish/subscribe bus keyed by notification type and an optional tag. Handlers
 * register with on and leave with off. emit calls every handler stored under the same key, passing
 * the type. The key is the bare type name for an empty tag, otherwise the type name, an underscore
 * and the tag, so untagged and tagged subscribers never receive each other's emits. One lazily
 * created instance holds the map, and clearAll drops all handlers.
 */
package com.elladex.managers;

import com.elladex.listeners.NotificationReceivedListener;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationsManager {
    private static NotificationsManager mInstance;

    /**
     * Maps each handler key to its handlers in registration order; off removes a key whose list
     * becomes empty.
     */
    private final ConcurrentHashMap<String, ArrayList<NotificationReceivedListener>> mHandlers = new ConcurrentHashMap<>();

    private NotificationsManager() {
    }

    public static NotificationsManager getInstance() {
        if (mInstance == null) {
            mInstance = new NotificationsManager();
        }
        return mInstance;
    }


    public void on(final NotificationType type, final NotificationReceivedListener handler) {
        // The empty tag makes the key equal to the bare type name.
        on(type, "", handler);
    }

    public void on(final NotificationType type, final String tag, final NotificationReceivedListener handler) {
        // A null type or tag is ignored without any error.
        if (type == null || tag == null) {
            return;
        }

        String handlerKey = getHandlerKey(type, tag);
        ArrayList<NotificationReceivedListener> handlers = mHandlers.get(handlerKey);
        if (handlers == null) {
            handlers = new ArrayList<>();
        }

        // The same handler, compared with equals, is stored only once per key; a null handler can
        // be stored, and emit skips it.
        if (handlers.contains(handler)) {
            return;
        }

        handlers.add(handler);
        // The put stores a newly created list; for an existing list it re-stores the same object.
        mHandlers.put(handlerKey, handlers);
    }

    public void off(final NotificationType type, final NotificationReceivedListener handler) {
        off(type, "", handler);
    }

    public void off(final NotificationType type, final String tag, final NotificationReceivedListener handler) {
        if (type == null || tag == null) {
            return;
        }
        String handlerKey = getHandlerKey(type, tag);
        ArrayList<NotificationReceivedListener> handlers = mHandlers.get(handlerKey);
        if (handlers == null) {
            return;
        }
        // Removing a handler that was never registered leaves the list unchanged.
        handlers.remove(handler);

        if (handlers.size() == 0) {
            mHandlers.remove(handlerKey);
        }
    }

    public void emit(NotificationType type) {
        emit(type, "");
    }

    public void clearAll() {
        mHandlers.clear();
    }

    /**
     * Only this overload is synchronized, so emits are serialized against each other but not
     * against on, off or clearAll.
     */
    public synchronized void emit(final NotificationType type, final String tag) {
        if (type == null || tag == null) {
            return;
        }

        String handlerKey = getHandlerKey(type, tag);

        if (!mHandlers.keySet().contains(handlerKey)) {
            return;
        }

        // Handlers are called on a copy of the list, so a handler calling on or off for this key
        // does not disturb the loop; its change applies from the next emit.
        ArrayList<NotificationReceivedListener> list = new ArrayList<>(mHandlers.get(handlerKey));
        for (NotificationReceivedListener handler : list) {
            if (handler != null) {
                handler.onNotificationReceived(type);
            }
        }
    }

    private String getHandlerKey(final NotificationType type, final String tag) {
        // Example: type Quotes with tag "main" gives the key "Quotes_main"; with the empty tag the
        // key is just "Quotes".
        String handlerKey = type.toString();
        if (!tag.isEmpty()) {
            handlerKey += "_" + tag;
        }
        return handlerKey;
    }

    /**
     * Constant names form the start of every handler key through toString, so renaming a constant
     * changes which subscribers an emit reaches.
     */
    public enum NotificationType {
        User,
        UserMainReady,
        AccountStatus,
        RealDemoModeSwitch,
        Assets,
        Quotes,
        Symbol,
        Filter,
        Positions,
        PositionsCount,
        AssetPositions,
        Orders,
        OrdersCount,
        AssetOrders,
        PriceAlerts,
        ReachedAlerts,
        OpenedAlerts,
        Calendar,
        PhoneVerificationBonus,
        CashbackBonus,
        CashbackBonusExpired,
        CashbackBonusAchieved,
        CashbackBonusAmountChanged,
        EDA,
        TradeOut,
        AccountStatusLayout,
        Rank,
        UnpinnedFeedEvents,
        PinnedFeedEvents,
        StartFeed,
        Event,
        SystemMessages,
        NetworkStatus,
        NewPositions,
        FirstTimeDeposit,
        MenuButtonChange,
        ShowPopUp,
        KYCDocumentUpdated,
        ConversionDataReady,

        RemoteResourcesReady,
        QuotesSnapshot,
        AccountStatusSnapShot,
        TransactionUpdate,
        OnSystemConnected,
        CashierConfiguration
    }
}
