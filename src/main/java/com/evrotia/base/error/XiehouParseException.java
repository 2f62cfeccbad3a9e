/*
 * Message-only XiehouException subtype; catching XiehouException also catches it.
 */
package com.evrotia.base.error;

public class XiehouParseException extends XiehouException{
	
	private static final long serialVersionUID = 1;
	
	public XiehouParseException(final String message){
		super(message);
	}
}
