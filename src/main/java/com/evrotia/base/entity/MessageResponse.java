/*
 * Response model for fetched message records. It holds m records carrying sender, content, kind
 * and time, r pairs of mid and uid, and two integer lists s and t. The m and r lists use the JSON
 * keys "m" and "r".
 */
package com.evrotia.base.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evrotia.base.api.IType;
import com.evrotia.base.util.JSONUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * 获取消息记录接口的输出项（JSON）
 * 
 */
public class MessageResponse implements IType {

    @Expose
    @SerializedName("m")
    private Group<m> mList = new Group<m>();
    @Expose
    public Group<Integer> s = new Group<Integer>();
    @Expose
    @SerializedName("r")
    private Group<r> rList = new Group<r>();
    @Expose
    public Group<Integer> t = new Group<Integer>();

    /**
     * The return type is List, but the same Group instance is returned, not a copy.
     */
    public List<m> getMList() {
        return mList;
    }

    public void setMList(Group<m> mList) {
        this.mList = mList;
    }

    public Group<r> getRList() {
        return rList;
    }

    public void setRList(Group<r> rList) {
        this.rList = rList;
    }

    /**
     * 
     * 消息需要用到的实体
     * 
     */
    public static class m implements IType {
        @Expose
        public int id = 0;

        @Expose
        public int uid = 0;

        @Expose
        public String uname = "";

        @Expose
        public String c = "";

        @Expose
        public int k = 0; // 0:文本,1：音频，2:图片，3：定位，4：地标

        /**
         * This defaults to the object's construction time, so a record without a time field
         * carries that moment.
         */
        @Expose
        public Date t = Calendar.getInstance().getTime(); // 时间

        /**
         * Records are equal by id alone, so duplicates with the same id collapse in contains
         * checks.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof m)) {
                return false;
            }
            m object = (m) o;
            return this.id == object.id;
        }

        @Override
        public String toJson() {
            return new JSONUtils<m>().toString(this);
        }
    }

    /**
     * 
     * 回执实体
     * 
     */
    public static class r implements IType {

        @Expose
        public int mid = 0;

        @Expose
        public int uid = 0;

        @Override
        public String toJson() {
            return new JSONUtils<r>().toString(this);
        }
    }

    @Override
    public String toJson() {
        return new JSONUtils<MessageResponse>().toString(this);
    }

}
