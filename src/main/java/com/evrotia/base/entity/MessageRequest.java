/*
 * Request body for message exchange. The m entries are keyed by tid, with k giving the kind
 * according to the field comment. There are optional p coordinates, r pairs of mid and uid, a
 * counter l and an integer list t. Two list fields are renamed to "m" and "r" in JSON, and the
 * chatUserInfo and chatInfo references carry no @Expose annotation.
 */
package com.evrotia.base.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evrotia.base.api.IType;
import com.evrotia.base.util.JSONUtils;

public class MessageRequest implements IType {

    @Expose
    @SerializedName("m")
    private Group<m> mList = new Group<MessageRequest.m>();

    @Expose
    private p p;

    @Expose
    public int l = 0;

    @Expose
    @SerializedName("r")
    private Group<r> rList = new Group<MessageRequest.r>();

    public ChatUserInfo chatUserInfo;

    public ChatUserInfo.ChatInfo chatInfo;

    @Expose
    public Group<Integer> t = new Group<Integer>();

    public Group<m> getMList() {
        return mList;
    }

    public void setMList(Group<m> mList) {
        this.mList = mList;
    }

    public p getP() {
        return p;
    }

    public void setP(p p) {
        this.p = p;
    }

    public Group<r> getRList() {
        return rList;
    }

    public void setRList(Group<r> rList) {
        this.rList = rList;
    }

    public static class m implements IType {

        @Expose
        public int tid = 0;

        @Expose
        public int k = 0; // 0:文本,1：音频，2:图片，3：定位，4：地标

        @Expose
        public String c = "";

        /**
         * Two m entries are equal when their tid values match, whatever their content c and kind
         * k.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof m)) {
                return false;
            }
            m object = (m) o;
            return this.tid == object.tid;
        }

        @Override
        public String toJson() {
            return new JSONUtils<m>().toString(this);
        }

    }

    public static class p implements IType {

        @Expose
        public double lat = 0;

        @Expose
        public double lng = 0;

        @Override
        public String toJson() {
            return new JSONUtils<p>().toString(this);
        }

    }

    /**
     * Each r pairs an integer mid with an integer uid. These values are public fields and are sent
     * as they are.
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
        return new JSONUtils<MessageRequest>().toString(this);
    }

}
