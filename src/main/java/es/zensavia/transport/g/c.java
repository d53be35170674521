package es.zensavia.transport.g;

/**
 * One mail-notification entry of the configuration.
 */
public class c {

    private final String mail;
    private final String date;
    private final String facility;

    public c(final String mail, final String date, final String facility) {
        this.mail = mail;
        this.date = date;
        this.facility = facility;
    }

    /** @return the mail address. */
    public String a() {
        return mail;
    }

    /** @return the date. */
    public String b() {
        return date;
    }

    /** @return the facility, or null if none is set. */
    public String c() {
        return facility;
    }
}
