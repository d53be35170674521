package es.zensavia.transport.g;

/**
 * One payment entry of the configuration.
 */
public class f {

    private final String subSegment;
    private final String brand;
    private final String subBrand;
    private final String bpType;
    private final String amount;
    private final String subrecipientId;
    private final String recipientNumber;

    public f(final String subSegment, final String brand, final String subBrand, final String bpType,
            final String amount, final String subrecipientId, final String recipientNumber) {
        this.subSegment = subSegment;
        this.brand = brand;
        this.subBrand = subBrand;
        this.bpType = bpType;
        this.amount = amount;
        this.subrecipientId = subrecipientId;
        this.recipientNumber = recipientNumber;
    }

    /** @return the sub-segment. */
    public String a() {
        return subSegment;
    }

    /** @return the brand. */
    public String b() {
        return brand;
    }

    /** @return the sub-brand. */
    public String c() {
        return subBrand;
    }

    /** @return the BP type. */
    public String d() {
        return bpType;
    }

    /** @return the amount. */
    public String e() {
        return amount;
    }

    /** @return the sub-recipient id, or null if none is set. */
    public String f() {
        return subrecipientId;
    }

    /** @return the recipient number. */
    public String g() {
        return recipientNumber;
    }
}
