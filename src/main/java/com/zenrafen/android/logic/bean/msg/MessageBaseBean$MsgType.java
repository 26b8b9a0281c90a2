package com.zenrafen.android.logic.bean.msg;

/**
 * Empty marker interface; it declares no members or constants.
 */
public interface MessageBaseBean$MsgType {
    
}
