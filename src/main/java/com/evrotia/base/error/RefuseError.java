/*
 * Declares no fields or methods, so it holds no data or behaviour.
 */
package com.evrotia.base.error;

public class RefuseError
{
}
