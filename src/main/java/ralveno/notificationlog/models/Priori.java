/*
 * Plain holder for one monitored app: an integer id, the package name, the keywords to watch for
 * and a date string.
 */
package ralveno.notificationlog.models;

public class Priori {
    int id;
    String app;
    String keywrds;
    String ndate;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKeywrds() {
        return keywrds;
    }

    public void setKeywrds(String keywrds) {
        // A null becomes an empty string, so getKeywrds returns null only when the setter was
        // never called.
        this.keywrds = (keywrds == null? "": keywrds);
    }
    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }
    public String getNdate() {
        return ndate;
    }

    public void setNdate(String ndate) {
        this.ndate = ndate;
    }
}
