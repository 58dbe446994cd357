/*
 * Holds shared string keys: a removed-account flag, two fixed item usernames for new friends and
 * groups, and message attributes marking video or voice calls.
 */
package com.pelsatra.charuidemo;

/**
 * 常量类
 *
 */
public class Constant {
     
    
    public static final String ACCOUNT_REMOVED = "account_removed";
    
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    
    
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

}
