/*
 * Checked base exception, message only; the credentials and parse exceptions extend it.
 */
package com.evrotia.base.error;

public class XiehouException extends Exception{

	private static final long serialVersionUID = 1;
	
	public XiehouException(final String message){
		super(message);
	}
}
