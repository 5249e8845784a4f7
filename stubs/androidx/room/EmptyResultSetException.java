/*
 * Stand-in for androidx.room.EmptyResultSetException of room-rxjava2, which is not served at
 * 2.2.x: thrown by a DAO query that must return one row and found none.
 */
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
