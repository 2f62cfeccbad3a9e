/*
 * Checked exception that extends Exception directly rather than XiehouException, so a catch of
 * XiehouException does not catch it. Its constructors pass a message, a cause, both or neither
 * straight to Exception.
 */
package com.evrotia.base.error;

public class XiehouDatabaseException extends Exception
{

	private static final long serialVersionUID = -6901538163576215658L;

	public XiehouDatabaseException()
	{
		super();

	}

	public XiehouDatabaseException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);

	}

	public XiehouDatabaseException(String detailMessage)
	{
		super(detailMessage);

	}

	public XiehouDatabaseException(Throwable throwable)
	{
		super(throwable);

	}

}
