/*
 * Wraps a LinkedList that can also serialise itself as a whole through JSONUtils. The chat and
 * page models use it for their lists.
 */
package com.evrotia.base.entity;

import com.evrotia.base.api.IType;
import com.evrotia.base.util.JSONUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;

public class Group<T> extends LinkedList<T> implements IType, Serializable {

    public Group() {

    }

    /**
     * This copies the elements of the given collection, in that collection's iteration order.
     */
    public Group(Collection<T> collection) {
        super(collection);
    }

    @Override
    public String toJson() {
        return new JSONUtils<Group<T>>().toString(this);
    }

}
