/*
 * Keeps one shared instance that sorts a registration user name by testing it against the e-mail
 * pattern held in StringUtils.
 */
package com.evrotia.base.bll;

import com.evrotia.base.util.StringUtils;

import java.util.regex.Pattern;

public class RegistService {
    
    private static RegistService instance = new RegistService();
    
    
    public static RegistService getInstance(){
        if(instance == null){
            instance = new RegistService();
        }
        return instance;
    }
    
    // 0 for an e-mail user name, 1 otherwise
    public int getRegistType(String userName) {
        int type = 0;
        // Pattern.matches needs the whole name to match the pattern, and a null name throws
        // NullPointerException.
        if (Pattern.matches(StringUtils.Reg_Email, userName)) {
        } else {
            type = 1;
        }
        return type;
    }
}
