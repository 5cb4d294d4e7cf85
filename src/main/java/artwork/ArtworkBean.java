/*
 * Immutable holder of one artwork pack's values, all set once in the constructor and never changed
 * afterwards.
 */
package artwork;

/** A row of artwork_master: a pack of artwork images and its state (Free, Paid, Purchased, Downloaded). */
public class ArtworkBean {
    private final String name;
    private final String sku;
    private final int count;
    private final int isPaid;
    private final String state;
    private final String price;

    public ArtworkBean(String name, String sku, int count, int isPaid, String state, String price) {
        this.name = name;
        this.sku = sku;
        this.count = count;
        this.isPaid = isPaid;
        this.state = state;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public int getCount() {
        return count;
    }

    /**
     * One of the state names listed above, kept as text rather than an enum, so callers compare
     * strings.
     */
    public String getState() {
        return state;
    }
}
