/*
 * Holds user settings, namely a status, the notification switches and a theme name. Each level
 * serialises itself through JSONUtils.
 */
package com.evrotia.base.entity;

import com.google.gson.annotations.Expose;
import com.evrotia.base.api.IType;
import com.evrotia.base.util.JSONUtils;

import java.io.Serializable;

public class ConfigSetting implements IType, Serializable {

    @Expose
    public int Status = 0;
    @Expose
    public Notify notify = new Notify();
    public String Theme = "default";

    /**
     * This is an inner, non-static class, so each Notify keeps a reference to the ConfigSetting
     * that created it.
     */
    public class Notify implements IType, Serializable {
        @Expose
        public boolean Enable = true;
        @Expose
        public boolean Ringing = true;
        @Expose
        public boolean Shake = true;
        @Expose
        public String Mutespan = "00:00-00:00";

        @Override
        public String toJson() {
            return new JSONUtils<Notify>().toString(this);
        }

    }

    @Override
    public String toJson() {
        return new JSONUtils<ConfigSetting>().toString(this);
    }
}
