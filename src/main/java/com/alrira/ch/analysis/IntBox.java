package com.alrira.ch.analysis;

/**
 * 将 int 值封装为 Java 引用类型，以便在方法调用中通过引用传递。
 */
class IntBox {
    public int value;

    /**
     * @param _value 封装的初始值。
     */
    IntBox(int _value) {
        value = _value;
    }
}
