/*
 * Exception for HTTP request failures that passes each constructor's message, cause and status
 * code, in their combinations, unchanged to HttpException and adds no state of its own.
 */
package com.evrotia.base.error;

public class HttpRequestException extends HttpException
{
	public HttpRequestException(Exception e)
    {
        super(e);

    }

    public HttpRequestException(String message, Exception e, int statusCode)
    {
        super(message, e, statusCode);

    }

    public HttpRequestException(String message, Exception e)
    {
        super(message, e);

    }

    public HttpRequestException(String message, int statusCode)
    {
        super(message, statusCode);

    }

    public HttpRequestException(String message)
    {
        super(message);
 
    }
}
