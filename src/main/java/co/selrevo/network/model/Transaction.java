/*
 * One wallet history entry of the kind GetTransactions returns: a display name, a UTC time in
 * milliseconds and an int value.
 */
package co.selrevo.network.model;

public class Transaction {
    public final String displayName;
    public final long timeMillisecondsInUtc;
    public final int value;

    public Transaction(String displayName, long timeMillisecondsInUtc, int value) {
        this.displayName = displayName;
        this.timeMillisecondsInUtc = timeMillisecondsInUtc;
        this.value = value;
    }
}
