package com.alrira.ch.analysis;

/**
 * 测量数据类。
 */
public class Measurement {

    /**
     * 测量结果的状态。
     */
    public static enum Status {
        RAW,
        EVALUATED,
        EMPTY,
    }

    /**
     * 测量值。
     */
    protected float value;

    /**
     * 测量值对应的时间。
     */
    protected float time;

    /**
     * 测量结果的状态。
     */
    protected Status status;

    /**
     * @param value 测量值。
     * @param time  测量值对应的时间。
     * @param status 测量结果的状态。
     */
    public Measurement(float value, float time, Status status) {
        this.value = value;
        this.time = time;
        this.status = status;
    }

    /**
     * @return 测量值。
     */
    public float getValue() {
        return this.value;
    }

    /**
     * @return 测量值对应的时间。
     */
    public float getTime() {
        return this.time;
    }

    /**
     * @return 测量结果的状态。
     */
    public Status getStatus() {
        return this.status;
    }
}
