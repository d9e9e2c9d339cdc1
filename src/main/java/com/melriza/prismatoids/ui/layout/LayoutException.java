/*
 * Unchecked exception that carries only a message, so throwers need no throws clause.
 */
package com.melriza.prismatoids.ui.layout;

public class LayoutException extends RuntimeException {

	public LayoutException(String msg) {
		super(msg);
	}

}
