/*
 * Models one page of a blacklist response: the Page paging fields plus a list of blocked entries.
 * Each entry extends User and adds the time it was ignored.
 */
package com.evrotia.base.entity;

import com.google.gson.annotations.Expose;
import com.evrotia.base.api.IType;
import com.evrotia.base.util.StringUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class BlackListPage extends Page implements IType {

    @Expose
    private Group<BlackList> mListInfos = new Group<BlackList>();

    public Group<BlackList> getListInfos() {
        return mListInfos;
    }

    public void setListInfos(Group<BlackList> ListInfos) {
        mListInfos = ListInfos;
    }

    public static class BlackList extends User implements IType, Serializable {

        private static final long serialVersionUID = 1L;

        @Expose
        private Date ignoreTime = Calendar.getInstance().getTime();

        public Date getIgnoreTime() {
            return ignoreTime;
        }

        /**
         * This takes any Object and converts it with StringUtils.convertDate. It throws
         * ParseException when the conversion fails, and the old value is then kept.
         */
        public void setIgnoreTime(Object ignoreTime) throws ParseException {
            this.ignoreTime = StringUtils.convertDate(ignoreTime);
        }

    }
}
