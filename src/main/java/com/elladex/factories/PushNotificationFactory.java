/*
 * Builds the system notification for each incoming Pushwoosh message, or suppresses it while the
 * user is inside the app. onGenerateNotification reads the message bundle, moves deeplinks into
 * the EXTRA_PUSH_DEEPLINK extra, derives an event type from the JSON user data under key u and
 * picks a notification id from it. It then assembles a NotificationCompat builder with text,
 * icons, style, action buttons taken from the stored button sets and a content intent that opens
 * SplashActivity with the bundle. Finally it applies sound, vibration and cancel settings, cancels
 * older equity notifications for some event types and creates the channel on Android O and later.
 */
package com.elladex.factories;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.PushwooshNotificationFactory;
import com.elladex.R;
import com.elladex.api.responses.PushButtonsSetsResponseData;
import com.elladex.models.ButtonsSet;
import com.elladex.models.PushButton;
import com.elladex.ui.SplashActivity;
import com.elladex.utils.MiscUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An extension of {@link PushwooshNotificationFactory} that implements a custom push notification builder.
 */
public class PushNotificationFactory extends PushwooshNotificationFactory {

    /**
     * Generates {@link Notification} object that will be used to display a push notification.
     *
     * @param pushMessage Push message data object
     * @return The Notification object to show, or null when the app is in the foreground
     */
    @Override
    public Notification onGenerateNotification(PushMessage pushMessage) {
        // This check runs before anything else, so a suppressed push changes neither the locale
        // nor the bundle.
        if(MiscUtils.getApp(getApplicationContext()).getStateManager().getIsInsideApp()){
            Log.w("xxx", "push ignored");
            return null;
        }

        // Set locale
        Locale local = MiscUtils.getApp(getApplicationContext()).getStateManager().getLocale(getApplicationContext());
        // The stored locale is written back before the builder reads its title and text resources.
        MiscUtils.getApp(getApplicationContext()).getStateManager().setLocale(getApplicationContext(), local.toString());

        Log.w("xxx","local = "+local.toString());

        Log.w("xxx","enter onGenerateNotification");

        Bundle pushBundle = pushMessage.toBundle();

        String userDataBody = pushBundle.getString("u");
        // Runs before the builder and the intents are made, since both copy the bundle's extras.
        setNotificationUrl(pushBundle);

        NotificationCompat.Builder builder = getBuilder(pushMessage);

        String eventType = null;
        // An event type exists only when user data is present; a body containing the text url
        // anywhere is also copied whole into EXTRA_PUSH_DEEPLINK.
        if(userDataBody != null){
            eventType = getEventType(userDataBody);
            if(userDataBody.contains("url")){
                pushMessage.toBundle().putString("EXTRA_PUSH_DEEPLINK", userDataBody);
            }
        }
        else{
            // With no user data a placeholder string is stored under u and eventType stays null,
            // so getNotificationId falls back to a random id.
            userDataBody = "{type:mock, user:test}";
            pushMessage.toBundle().putString("u", userDataBody);
        }
        int notificationId = getNotificationId(pushBundle, eventType);

        addButtons(pushBundle, builder);

        setContentIntent(builder, pushMessage.toBundle());

        // addChannel is also called inside getNotificationBuilder and again in the
        // DispatchNotifications call below; the id returned by that last call is the channel
        // created on Android O and later.
        addChannel(pushMessage);

        // Sound, vibration and cancel take the built Notification rather than the builder, so they
        // must follow build().
        Notification notification = builder.build();

        addSound(notification, pushMessage.getSound());
        addVibration(notification, pushMessage.getVibration());
        addCancel(notification);

        // The return value is ignored; the call is made for its side effects of cancelling older
        // notifications and creating the channel.
        DispatchNotifications(notification, eventType, notificationId, addChannel(pushMessage));

        return notification;
    }

    private NotificationCompat.Builder getBuilder(PushMessage pushMessage){
        /*
          Create and configure NotificationCompat builder.
         */

        int icon = 0;

        // The test is strictly greater than 19, so API 19 itself still takes the launcher icon.
        final boolean isAboveKitkat = Build.VERSION.SDK_INT > 19;
        if(isAboveKitkat) {
            //Above Kitkat use another icon
            icon = R.drawable.ic_notif;
        } else {
            icon = R.mipmap.ic_launcher;
        }

        // The title is always the brand name string, while message and ticker are both converted
        // through getContentFromHtml.
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(pushMessage)
                .setContentTitle(getApplicationContext().getResources().getString(R.string.brand_name))
                .setContentText(getContentFromHtml(pushMessage.getMessage()))
                .setSmallIcon(icon)
                .addExtras(pushMessage.toBundle())
                .setTicker(getContentFromHtml(pushMessage.getTicker()))
                .setWhen(System.currentTimeMillis());

        // A big picture URL selects the picture style with the message as summary; otherwise the
        // message is shown as expandable big text.
        if (pushMessage.getBigPictureUrl() != null) {
            notificationBuilder.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .bigPicture(getBigPicture(pushMessage))
                            .setSummaryText(getContentFromHtml(pushMessage.getMessage()))
            );
        } else {
            notificationBuilder.setStyle(
                    new NotificationCompat.BigTextStyle()
                            .bigText(getContentFromHtml(pushMessage.getMessage()))
            );
        }

        if (pushMessage.getIconBackgroundColor() != null) {
            notificationBuilder.setColor(pushMessage.getIconBackgroundColor());
        }

        if (pushMessage.getLargeIconUrl() != null) {
            notificationBuilder.setLargeIcon(getLargeIcon(pushMessage));
        }
        return notificationBuilder;
    }

    /**
     * From Android O the builder needs a channel id, taken here from addChannel; older versions
     * use the context-only constructor.
     */
    private NotificationCompat.Builder getNotificationBuilder(PushMessage pushMessage)
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                new NotificationCompat.Builder(getApplicationContext(), addChannel(pushMessage)) :
                new NotificationCompat.Builder(getApplicationContext());
    }

    /**
     * Parses the user data as JSON and returns its eventType string, e.g.
     * {"eventType":"EquityLimit"} gives EquityLimit; malformed JSON or a missing key both give
     * null.
     */
    private String getEventType (String dataString){
        String eventType;
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            eventType = jsonObject.getString("eventType");
        } catch (JSONException e) {
            eventType = null;
            e.printStackTrace();
        }

        return eventType;
    }

    /**
     * Only an l value containing the app's deeplink path is moved: it is copied to
     * EXTRA_PUSH_DEEPLINK and l is set to an empty string rather than removed, while any other
     * link stays in l unchanged.
     */
    private void setNotificationUrl(Bundle pushBundle){
        String userData = pushBundle.getString("l");
        String deeplinkPath = getApplicationContext().getString(R.string.deeplink_path);

        if(userData != null){
            if(userData.contains(deeplinkPath)){
                pushBundle.putString("l", "");
                pushBundle.putString("EXTRA_PUSH_DEEPLINK", userData);
            }
        }
    }

    /**
     * EquityLimit and EquityDropping get the fixed ids 7777 and 9999, so a later push of the same
     * type reuses its id; every other type and a null type get a random id. The chosen id is also
     * written into the bundle under extra.notification.id.
     */
    private int getNotificationId (Bundle pushBundle, String eventType){
        int messageId;
        if(eventType != null){
            switch (eventType){
                case "EquityLimit":{
                    messageId = 7777;
                    break;
                }
                case "EquityDropping":{
                    messageId = 9999;
                    break;
                }
                default:{
                    messageId = generateId();
                    break;
                }
            }
        }
        else{
            messageId = generateId();
        }

        pushBundle.putInt("extra.notification.id", messageId);
        return messageId;
    }

    /**
     * Returns an int in 0..9999, e.g. Math.random() of 0.42317 gives 4231; it also supplies the
     * PendingIntent request codes.
     */
    private int generateId(){
        return (int) (Math.random() * 10000);
    }

    /**
     * Adds one action per button of the buttonSet named in the push user data, with titles looked
     * up in the button sets stored by the state manager. The icon starts as view and is not reset
     * inside the loop, so a button with an unknown iconId keeps the previous button's icon.
     */
    private void addButtons (Bundle pushBundle, NotificationCompat.Builder notificationBuilder){
        int icon = R.drawable.view;
        Gson gson = new GsonBuilder().create();

        PushButtonsSetsResponseData pushSetsData = gson.fromJson(MiscUtils.getApp(getApplicationContext())
                        .getStateManager().getPushButtonsSets(getApplicationContext()),
                PushButtonsSetsResponseData.class);

        ButtonsSet pushMessageSet = null;

        try {
            JSONObject userDataJson = new JSONObject(pushBundle.getString("u"));
            // A missing buttonSet key means no actions are added; invalid JSON in u also returns
            // without adding any.
            if(!userDataJson.has("buttonSet")) return;

            String pushMessageSetString = userDataJson.getString("buttonSet");
            pushMessageSet = gson.fromJson(pushMessageSetString, ButtonsSet.class);

        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Titles come from the stored set with the push set's id, while urls and icons come from
        // the push's own buttons.
        ButtonsSet buttonsSet = pushSetsData.getSetById(pushMessageSet.getId());

        for (PushButton button: pushMessageSet.getButtonsList()) {
            String buttonURL = button.getUrl();
            String iconId = button.getIconId();

            // A null iconId is mapped to an empty string because a switch on a null String throws;
            // the empty string matches no case.
            switch (iconId == null ? "" : iconId){
                case "view": {
                    icon = R.drawable.view;
                    break;
                }

                case "deposit":{
                    icon = R.drawable.deposit;
                    break;
                }

                case "open_position":{
                    icon = R.drawable.open_position;
                    break;
                }
            }

            String title = buttonsSet.getButtonById(button.getId()).getButtonText();

            Intent buttonIntent = new Intent(getApplicationContext(), SplashActivity.class);
            // Each button intent carries all the push extras, so SplashActivity gets what the
            // content intent gets, plus this button's url when it has one.
            buttonIntent.putExtras(pushBundle);

            if (buttonURL != null) {
                if (!buttonURL.isEmpty() || buttonURL.length() > 0) {
                    // This writes into this button's own intent only, so each action keeps its
                    // own url and a later button without a url keeps the default deeplink.
                    buttonIntent.putExtra("EXTRA_PUSH_DEEPLINK", buttonURL);
                }
            }

            buttonIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A random request code per button keeps these PendingIntents from matching one
            // another, since FLAG_UPDATE_CURRENT would otherwise overwrite a matching one's
            // extras.
            PendingIntent pendingButtonIntent = PendingIntent.getActivity(getApplicationContext(),
                    generateId(),
                    buttonIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.addAction(icon, title, pendingButtonIntent);
        }
    }

    /**
     * Cancels earlier equity notifications posted with the tag other: EquityLimit removes id 9999,
     * and TradeOutReached removes both 7777 and 9999. On Android O and above it creates a
     * default-importance channel whose id and name are both channelId, and it always returns null.
     */
    private Notification DispatchNotifications (Notification notification, String eventType, int notificationId, String channelId){
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(eventType != null){
            switch (eventType){
                case "EquityLimit":{
                    notificationManager.cancel("other", 9999);
                    break;
                }
                case "TradeOutReached":{
                    notificationManager.cancel("other", 7777);
                    notificationManager.cancel("other", 9999);
                }
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return null;
    }

    /**
     * Tapping the notification opens SplashActivity with all push extras; SINGLE_TOP reuses the
     * activity when it is already on top, and a random request code keeps this PendingIntent apart
     * from the button ones.
     */
    private void setContentIntent(NotificationCompat.Builder notificationBuilder, Bundle extras) {
        Log.w("push", "enter `setContentIntent`");
        Intent launchIntent = new Intent(getApplicationContext(), SplashActivity.class);
        launchIntent.putExtras(extras);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent.setAction(Intent.ACTION_MAIN);

        PendingIntent contentIntent = PendingIntent.getActivity(
                getApplicationContext(),
                generateId(),
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(contentIntent);
    }
}
