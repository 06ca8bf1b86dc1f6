/*
 * Holds a label and its value as two strings, both null by default.
 */
package app.core.data;

public class StatsRow {
	public String label;
	public String value;
}
