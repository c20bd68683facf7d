/*
 * Keeps one transaction per thread. getTransaction creates one on first use,
 * getExistingTransaction only reads, and clearTransaction drops it so the next getTransaction
 * starts a fresh one.
 */
package java.com.chronon.apm.txn;

import javax.annotation.CheckForNull;

/**
 * Holds the transaction of each thread.
 */
public class TxnHolder {
    private static final ThreadLocal<Transaction> TRANSACTION = new ThreadLocal<Transaction>();

    public static Transaction getTransaction() {
        Transaction transaction = TRANSACTION.get();
        if (transaction == null) {
            transaction = new Transaction();
            TRANSACTION.set(transaction);
        }
        return transaction;
    }

    @CheckForNull
    public static Transaction getExistingTransaction() {
        return TRANSACTION.get();
    }

    public static void clearTransaction() {
        TRANSACTION.remove();
    }
}
