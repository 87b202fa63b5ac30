/*
 * Keeps the SDK's process-wide state: the SDK, init, channel and user entities, the init and login
 * flags, the app parameters and the referer supplied by the payment page. Every field is static,
 * so all instances returned by getInstance see the same values. release ends a login, while
 * destroy clears everything except the referer.
 */
package com.zensatra.sdk.core;

import com.zensatra.sdk.entity.ChannelEntity;
import com.zensatra.sdk.entity.InitEntity;
import com.zensatra.sdk.entity.SDKEntity;
import com.zensatra.sdk.entity.UserEntity;

/**
 * 功能描述: 存放SDK实体信息
 */

public class JZInfo {

    /**
     * getInstance creates it lazily without synchronization; destroy resets it to null so that the
     * next call builds a new one.
     */
    private static JZInfo mInstance;

    private static SDKEntity mSdkParams;

    private static InitEntity mInitParams;

    private static ChannelEntity mChannelParams;

    private static UserEntity mUserParams;

    private static boolean mIsInited = false;

    private static boolean mIsLogined = false;

    private static String mAppParams;

    /**
     * Set from the payment page's setReferer bridge call; neither destroy nor release clears it.
     */
    private static String mReferer;

    public static String getReferer() {
        return mReferer;
    }

    public static void setReferer(String referer) {
        mReferer = referer;
    }

    /**
     * 单例获取 实例
     */
    public static JZInfo getInstance() {
        if (mInstance == null) {
            mInstance = new JZInfo();
        }
        return mInstance;
    }

    /**
     * 退出登录
     */
    public void release() {
        // Logout only: the SDK, init and channel data and the app parameters stay in place.
        mUserParams = null;
        mIsLogined = false;
    }

    /**
     * 释放资源
     */
    public void destroy() {
        mInitParams = null;
        mInstance = null;
        mSdkParams = null;
        mChannelParams = null;
        mUserParams = null;
        mIsInited = false;
        mIsLogined = false;
        mAppParams = null;
    }

    public String getAppParams() {
        return mAppParams;
    }

    public void setAppParams(String appParams) {
        mAppParams = appParams;
    }

    public boolean getIsLogined() {
        return mIsLogined;
    }

    public void setIsLogined(boolean isLogined) {
        mIsLogined = isLogined;
    }

    public boolean getIsInited() {
        return mIsInited;
    }

    public void setIsInited(boolean isInited) {
        mIsInited = isInited;
    }

    public SDKEntity getSdkInfo() {
        return mSdkParams;
    }

    public void setSdkInfo(SDKEntity sdkEntity) {
        mSdkParams = sdkEntity;
    }

    public InitEntity getInitInfo() {
        return mInitParams;
    }

    /**
     * Static, unlike the other setters, so it can be called without first obtaining the instance.
     */
    public static void setInitInfo(InitEntity initEntity) {
        mInitParams = initEntity;
    }

    public ChannelEntity getChannelInfo() {
        return mChannelParams;
    }

    /** The channel's ctype, or "" when no channel info was read, as doinit sends it. */
    public String getCtype() {
        return mChannelParams == null ? "" : mChannelParams.getCtype();
    }

    public void setChannelInfo(ChannelEntity channelEntity) {
        mChannelParams = channelEntity;
    }

    public void setUserInfo(UserEntity userEntity) {
        mUserParams = userEntity;
    }

    public UserEntity getUserInfo() {
        return mUserParams;
    }

}
