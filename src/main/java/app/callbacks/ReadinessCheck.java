/*
 * Lets callers ask an implementer whether it is ready, as a boolean.
 */
package app.callbacks;

public interface ReadinessCheck {
    boolean isReady();
}
