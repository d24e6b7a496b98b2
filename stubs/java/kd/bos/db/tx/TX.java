// Stand-in of the host platform's transactions: a handle that does nothing.
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
