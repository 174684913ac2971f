/*
 * Mutable record for one logged notification: row id, title, text, source package and post time.
 * Title and text may be null when the notification had none. The time is kept as the formatted
 * string NotiListener writes, not as a timestamp.
 */
package ralveno.notificationlog.models;

public class Notify {
    int id;
    String title;
    String info;
    String app;
    String date;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
