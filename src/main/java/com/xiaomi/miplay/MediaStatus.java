package com.xiaomi.miplay;

/**
 * Reordering these constants changes their ordinal() values, so keep new states at the end.
 */
public enum MediaStatus {
    Error,      //发生错误
    Starting,   //开始中
    Started,    //已开始
    Stopping,   //停止中
    Stopped     //已停止
}
