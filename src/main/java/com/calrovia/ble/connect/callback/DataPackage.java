/*
 * Holds one outgoing write for a BLE service and characteristic, with its write mode, command code
 * and expected response type, and splits the content into hex chunks of at most 20 bytes.
 * receiveChunk collects hex copies of chunks that come back and reports a match once the collected
 * set equals the chunk set, in any order. The getters return the constructor values unchanged.
 */
package com.calrovia.ble.connect.callback;

import com.calrovia.ble.protocol.packet.OperationResult;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.util.DataConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class DataPackage {
    private int chunkSize;
    private PacketProfile cmdCode;
    private byte[] content;
    private UUID characteristic;
    private List chunks;
    private List receivedChunks;
    private OperationResult responseType;
    private UUID service;
    private int writeMode;

    public DataPackage(byte[] bytes, UUID service, UUID characteristic, int writeMode, PacketProfile cmdCode, OperationResult responseType) {
        this.chunks = new ArrayList();
        this.receivedChunks = new ArrayList();
        // Fixed at 20 bytes per chunk, so a 45-byte content gives chunks of 20, 20 and 5 bytes.
        this.chunkSize = 20;
        this.content = bytes;
        this.service = service;
        this.characteristic = characteristic;
        this.writeMode = writeMode;
        this.cmdCode = cmdCode;
        this.responseType = responseType;
        String content=DataConverter.bytesToHex(this.content);
        // split the hex content into pieces of at most chunkSize bytes
        int pos = 0;
        while (pos < this.content.length) {
            int end = Math.min(this.chunkSize, this.content.length - pos) + pos;
            // Byte positions are doubled to index the hex string at two characters per byte, so
            // the 45-byte example takes characters 0-40, 40-80 and 80-90. An empty content
            // produces no chunks.
            this.chunks.add(content.substring(pos * 2, end * 2));
            pos = end;
        }
    }

    // true once the received chunks match all chunks of the content
    public boolean receiveChunk(byte[] bytes) {
        this.receivedChunks.add(DataConverter.bytesToHex(bytes));
        boolean matched = false;
        // Comparison runs only when the received count equals the chunk count. Before that, or
        // when there are no chunks at all, the result is false.
        if (this.receivedChunks.size() == this.chunks.size()) {
            List sChunks = new ArrayList();
            sChunks.addAll(this.receivedChunks);
            Iterator it = this.chunks.iterator();
            while (it.hasNext()) {
                String chunkSend = (String) it.next();
                Iterator it2 = sChunks.iterator();
                while (it2.hasNext()) {
                    if (chunkSend.equals((String) it2.next())) {
                        // One equal copy is removed per sent chunk, so a duplicate chunk must
                        // arrive as often as it was split. The break stops using the iterator
                        // right after the list changes.
                        sChunks.remove(chunkSend);
                        break;
                    }
                }
            }
            if (sChunks.size() == 0) {
                matched = true;
            }
        }
        // Collected chunks are cleared only on a match; otherwise they are kept for the next call.
        if (matched) {
            this.receivedChunks.clear();
        }
        return matched;
    }

    public byte[] getContent() {
        return this.content;
    }

    public UUID getService() {
        return this.service;
    }

    public UUID getCharacteristic() {
        return this.characteristic;
    }

    public int getWriteMode() {
        return this.writeMode;
    }

    public PacketProfile getCmdCode() {
        return this.cmdCode;
    }

    public OperationResult getResponseType() {
        return this.responseType;
    }

    @Override
    public String toString() {
        return "DataPackageA6 [content=" + this.content + ", service=" + this.service + ", characteristic=" + this.characteristic + ", writeMode=" + this.writeMode + ", cmdCode=" + this.cmdCode + ", responseType=" + this.responseType + "]";
    }
}
