package com.alrira.ch.analysis;

/**
 * 将 double 值封装为 Java 引用类型，以便在方法调用中通过引用传递。
 */
class DoubleBox {
    public double value;

    /**
     * @param _value 封装的初始值。
     */
    DoubleBox(double _value) {
        value = _value;
    }
}
