/*
 * Holds three integer values and the ABPM write type they belong to, all fixed when constructed
 * and exposed through read-only getters, with no check on any of them.
 */
package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

public class ABPMConfig {
    private PCLinkLibraryEnum.ABPMWriteType type;
    private int data0;
    private int data1;
    private int data2;

    /**
     * Stores the arguments unchanged; the write type comes last in the parameter list even though
     * it is the first field.
     */
    public ABPMConfig(int data0, int data1, int data2, PCLinkLibraryEnum.ABPMWriteType type) {
        this.data0 = data0;
        this.data1 = data1;
        this.data2 = data2;
        this.type = type;
    }

    public int getData0() {
        return data0;
    }

    public int getData1() {
        return data1;
    }

    public int getData2() {
        return data2;
    }

    public PCLinkLibraryEnum.ABPMWriteType getType() {
        return type;
    }
}
