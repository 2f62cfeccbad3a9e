/*
 * Base for paged responses, holding the next page id and the number of rows left. BlackListPage
 * and FriendsPage extend it with their own lists.
 */
package com.evrotia.base.entity;

import com.evrotia.base.api.IType;
import com.evrotia.base.util.JSONUtils;

import java.io.Serializable;

public class Page implements IType, Serializable {

    private int NextPageId = 0;

    private int LeftRows = 0;

    public int getNextPageId() {
        return NextPageId;
    }

    public void setNextPageId(int NextPageId) {
        this.NextPageId = NextPageId;
    }

    public int getLeftRows() {
        return LeftRows;
    }

    public void setLeftRows(int LeftRows) {
        this.LeftRows = LeftRows;
    }

    @Override
    public String toJson() {
        return new JSONUtils<Page>().toString(this);
    }

}
