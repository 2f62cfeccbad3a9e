/*
 * Thread subclass with no body, so starting it runs Thread's default empty run.
 */
package com.evrotia.base.http;

public class HttpClientTask extends Thread
{
}
