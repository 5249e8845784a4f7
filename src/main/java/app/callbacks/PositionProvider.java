/*
 * Lets an implementer report its current int position when asked.
 */
package app.callbacks;

public interface PositionProvider {
    int getPosition();
}
