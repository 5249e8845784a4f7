/*
 * Lets an implementer report whether it is currently selected, as a boolean.
 */
package app.callbacks;

public interface SelectableItem {
    boolean isSelected();
}
