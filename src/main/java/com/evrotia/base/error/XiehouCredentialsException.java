/*
 * Checked XiehouException subtype built only from a message string.
 */
package com.evrotia.base.error;

public class XiehouCredentialsException  extends XiehouException{

	private static final long serialVersionUID = 1;
	
	public XiehouCredentialsException(final String message){
		super(message);
	}
}
