/*
 * Connects a ComPort to a native library. initSerialPort opens the named port and registers a
 * handler that logs each received chunk as hex and passes it to the native SerialPortProcess along
 * with this object's id. The id is the hash code of the port name, so the same name gives the same
 * id each time. sendSerialPort logs outgoing bytes and forwards them through the ComPort, and
 * closeSerialPort closes it.
 */
package com.example.serialport;

import android.util.Log;

import android_serialport_api.ComPort;

import dcutli.FileUtli;

public class serialport_api {

    private static String TAG;
    private ComPort comPort = null;
    private String comName = "";
    private int serialPortId; // 唯一标识每个串口的ID

    static {
        // Runs once when the class is initialized, so the library is loaded before any native
        // call.
        System.loadLibrary("SerialPortCustom"); // 在静态代码块中加载本地库
        TAG = "SerialPortAPI";
    }

    // 声明本地方法
    static native void SerialPortProcess(byte[] buf, int length, int id);

    /**
     * 初始化串口，保存串口信息并打开串口通信。
     *
     * @param comName   串口名称，例如 "/dev/ttyS2"。
     * @param boardRate 波特率，例如 115200。
     * @return 串口句柄，如果初始化失败则返回 -1。
     */
    public int initSerialPort(String comName, int boardRate) {
        this.comName = comName;
        // Must follow the comName assignment, because the id is the hash of that field; opening
        // "/dev/ttyS2" twice yields the same id.
        this.serialPortId = generateUniqueId();
        Log.i(TAG, "初始化串口 serialPortId:" + serialPortId + ",comName:"+comName + ", boardRate:" + boardRate);

        // Releases the earlier port and its reader before the field is replaced.
        if (comPort != null) {
            comPort.close();
        }
        // 打开串口通信
        comPort = new ComPort();
        boolean bOpen = comPort.open(comName, boardRate, new ComPort.DataHandler() {
            @Override
            public void onDataReceived(String comName, byte[] buffer, int size) {
                // Called on the ComPort reader thread with its shared buffer, so only the first
                // size bytes are logged and handed to native code.
                String comdata = FileUtli.bytes2HexString(buffer, size);
                Log.i(TAG, "接收到[" + comName + "]串口数据: " + comdata);

                // 调用本地函数处理串口数据
                SerialPortProcess(buffer, size, serialPortId);
            }
        });

        if (bOpen) {
            Log.i(TAG, "串口[" + comName + "]打开成功");
        } else {
            Log.e(TAG, "串口[" + comName + "]打开失败");
        }
        return bOpen ? serialPortId : -1;
    }

    /**
     * 关闭串口通信。
     */
    public void closeSerialPort() {
        // The ComPort object is kept after closing, so a later send reaches it and only logs that
        // no output stream is available.
        if (comPort != null) {
            comPort.close();
            Log.i(TAG, "串口[" + comName + "]关闭成功");
        }
    }

    /**
     * 发送数据到串口。
     *
     * @param data 要发送的数据。
     * @param size 数据长度。
     */
    public void sendSerialPort(byte[] data, int size) {
        // Logging happens before the null check, so data is logged even when no port was ever
        // opened.
        String comdata = FileUtli.bytes2HexString(data, size);
        Log.w(TAG, "发送给[" + comName + "]串口的数据: " + comdata);
        if (comPort != null) {
            comPort.sendData(data, size);
        }
    }

    // 测试用 搭配so中的 jni 函数进行测试
    public void SendTest() {
        byte[] data = new byte[]{(byte) 0xAA, (byte) 0x80, 0x07, 0x01, 0x01, (byte) 0x89, 0x5D};
        // Passes fixed byte arrays straight to native code with the current id, without going
        // through the serial port.
        SerialPortProcess(data, data.length, serialPortId);

        byte[] data2 = new byte[]{(byte) 0xAA, (byte) 0x81, 0x07, 0x1F, 0x24, (byte) 0xBD, 0x55};
        SerialPortProcess(data2, data2.length, serialPortId);

        byte[] data3 = new byte[]{0x0A, 0x00, 0x00, 0x00, 0x0B, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00};
        SerialPortProcess(data3, data3.length, serialPortId);
    }

    /**
     * 生成唯一ID，用于标识每个串口。
     *
     * @return 唯一ID。
     */
    private int generateUniqueId() {
        // 可以通过串口名称生成唯一ID
        return comName.hashCode();
    }

}
