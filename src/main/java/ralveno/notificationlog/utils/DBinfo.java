package ralveno.notificationlog.utils;

/**
 * Used for the notification data
 */

public enum DBinfo {
    /**
     * The spellings match the Priori fields id, app, keywrds and ndate.
     */
    id,
    title,
    info,
    app,
    ndate,
    keywrds
}
