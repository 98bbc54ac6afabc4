package com.alrira.ch.analysis;

import java.util.List;

/**
 * 心跳列表的容器。
 * @param <Beat> 心跳类。
 */
class BeatGroup<Beat> {
    /**
     * 操作的心跳。
     */
    public List<Beat> beats;

    /**
     * @param _beats 操作的心跳。
     */
    BeatGroup(List<Beat> _beats) {
        beats = _beats;
    }

    /**
     * 空实现。
     */
    void markRange(int startIndex, int stopIndex) {
    }
}
