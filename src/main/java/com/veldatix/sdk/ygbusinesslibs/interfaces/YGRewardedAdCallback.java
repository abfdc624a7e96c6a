/*
 * Carries one event, completion, with no arguments.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

/**
 * 回调给应用层的广告播放的过程回调接口
 */
public interface YGRewardedAdCallback{

    void onCompleted();

}
