/*
 * Frames a payload for the socket library: parse returns 4 + n bytes, a big-endian length prefix
 * followed by the payload. A 3-byte payload gives 00 00 00 03 and then those 3 bytes.
 */
package com.brateria.visualchartcontrol;

import com.xuhao.didi.core.iocore.interfaces.ISendable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MsgDataBean implements ISendable {
    private byte[] content;

    public MsgDataBean(byte[] data) {
        this.content = data;
    }

    @Override
    public byte[] parse() {
        ByteBuffer bb = ByteBuffer.allocate(4 + content.length); //4：表示存放这个数据部分长度用的，
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(content.length); //这里存放的是后面这个实体数据的长度
        bb.put(content);//实际要发送的数据，必须的
        return bb.array();
    }
}
