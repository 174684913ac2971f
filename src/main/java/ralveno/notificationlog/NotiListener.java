/*
 * Turns each posted status-bar notification into a Notify holding the package, title, text and
 * formatted post time. A post from a package on the excluded list ends the call with nothing saved
 * and nothing broadcast. Otherwise the row is saved only when no identical row exists, and "Msg"
 * is broadcast in both cases.
 */
package ralveno.notificationlog;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import ralveno.notificationlog.dao.Data;
import ralveno.notificationlog.models.Notify;
import ralveno.notificationlog.models.Priori;

/**
 * Logs each posted notification, except those of excluded apps and those already stored.
 */

public class NotiListener extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        Notify noti = new Notify();
        noti.setApp(sbn.getPackageName());
        noti.setTitle(text(extras, Notification.EXTRA_TITLE));
        noti.setInfo(text(extras, Notification.EXTRA_TEXT));
        // The pattern CardAdapter parses.
        noti.setDate(new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").format(new Date(sbn.getPostTime())));
        Data db = new Data(this, noti);
        // The exclusion check comes first and returns early, so excluded posts also skip the
        // broadcast.
        for (Priori excluded : db.readByExcludedApps()) {
            if (sbn.getPackageName().equals(excluded.getApp())) {
                return;
            }
        }
        // Per DaoTest, readByAll finds a row only when app, title, text and date all match, so a
        // repost within the same second is stored once.
        if (db.readByAll().size() == 0) {
            db.save();
        }
        // An open NotiFrag reloads its list on "Msg".
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("Msg"));
    }

    private static String text(Bundle extras, String key) {
        CharSequence value = extras.getCharSequence(key);
        // A missing key gives null, which the log shows as No Info.
        return value == null ? null : value.toString();
    }
}
