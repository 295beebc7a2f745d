/*
 * Checked exception that Matrix throws when operand shapes do not fit.
 */
package cn.org.ralrivel.linalg;

public class DimensionNotMatchException extends Exception {
	public DimensionNotMatchException(String msg) {
		super(msg);
	}
}
