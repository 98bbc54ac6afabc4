package com.alrira.ch.analysis;

/**
 * 将 {@link WavePoint} 对象封装为 Java 引用类型，以便在方法调用中通过引用传递。
 */
class ResultHolder {
    public WavePoint data;

    ResultHolder(WavePoint _wp) {
        data = _wp;
    }
}
