/*
 * Defines the two selection modes: one item at a time, or several.
 */
package selection;

public enum SelectionMode {
	Single,
	Multiple
}
