/*
 * Lets an entity be serialized without the caller knowing its concrete type.
 */
package com.evrotia.base.api;

/**
 * An entity that renders itself as JSON.
 */
public interface IType {

	String toJson();
}
