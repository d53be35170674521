package es.zensavia.transport.g;

import java.util.Set;

/**
 * The configuration checked by the validators: its mail-notification and payment entries.
 */
public class k {

    private final Set<c> mails;
    private final Set<f> payments;

    public k(final Set<c> mails, final Set<f> payments) {
        this.mails = mails;
        this.payments = payments;
    }

    /** @return the mail-notification entries. */
    public Set<c> j() {
        return mails;
    }

    /** @return the payment entries. */
    public Set<f> k() {
        return payments;
    }
}
