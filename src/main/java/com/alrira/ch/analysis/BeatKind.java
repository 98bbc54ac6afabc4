package com.alrira.ch.analysis;

/**
 * Classification result for one detected beat.
 */
enum BeatKind {
    //已识别的心跳。
    BEAT,
    //不是心跳。
    NONE_BEAT,
    //未识别的心跳。
    NONE_IDENTIFY
}
