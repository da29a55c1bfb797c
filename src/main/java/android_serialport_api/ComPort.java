/*
 * Wraps one serial device so it can be opened once, written to, and read in the background. open
 * builds a SerialPort, takes its output and input streams and starts a ReadThread, which keeps
 * reading chunks of up to 128 bytes and hands each non-empty chunk, with the port name, to the
 * registered DataHandler. sendData writes through the same output stream under a lock on this
 * object. close clears the open flag, closes both streams, stops the reader and closes the port;
 * open refuses while the flag is set, so close must come before reopening.
 */
package android_serialport_api;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class ComPort {
	public ComPort(){	
	}
	
	private static final String TAG = "ComPort";
	public String mComname;
	private int boardRate = 115200;
	
	private SerialPort mSerialPort = null;
	private OutputStream mOutputStream;
	private InputStream mInputStream;
	private ReadThread mReadThread;
	private boolean isOpen = false;
	
	
    // 添加一个处理数据的接口
    public interface DataHandler {
        void onDataReceived(String comName, byte[] buffer, int size);
    }
    private DataHandler dataHandler;

    public void setHandler(DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }
	
	/**
	 * Port name, rate and handler are stored before the port is tried, so they keep the new values
	 * even when opening fails; each resource is built only if its field is still null.
	 */
	public boolean open(String comname, int boardRate, DataHandler dataHandler) {	
		if(isOpen) {
			Log.e(TAG, "Comport already open. Please close it before reopening.");
			return false;
		}
		this.dataHandler = dataHandler;
		this.mComname = comname;
		this.boardRate = boardRate;
		try {
			//启动硬件串口
			if(mSerialPort == null) {
				mSerialPort = new SerialPort();
				if(!mSerialPort.openPort(new File(mComname), boardRate, 0)) {
					Log.e(TAG, "Failed to open serial port: " + comname);
					// Cleared so the null check above builds a fresh SerialPort on the next open
					// attempt.
					mSerialPort = null;
					return false;
				}
			}
			//写入字节流
			if (mOutputStream == null) {
				mOutputStream = mSerialPort.getOutputStream();
			}
			//读入字节流
			if (mInputStream == null) {
				mInputStream = mSerialPort.getInputStream();
			}
			//启动线程数据监听
			if(mReadThread == null) {
				mReadThread = new ReadThread();
				mReadThread.start();
			}
			// Set only after the port, both streams and the reader all exist.
			isOpen = true;
		} catch (SecurityException | InvalidParameterException e) {
			Log.e(TAG, "Error while opening serial port", e);
			mSerialPort = null;
			return false;
		}
		return true;
	}
	
	/**
	 * An IOException from any step skips the steps after it and is only logged.
	 */
	public void close() {
		isOpen = false;
        try {
		    closeStream(mOutputStream);
		    closeStream(mInputStream);
		    mOutputStream = null;
		    mInputStream = null;
		    closeThread(mReadThread);
		    if (mSerialPort != null) {
			    mSerialPort.close();
			    mSerialPort = null;
		    }
        } catch (IOException e) {
            Log.e(TAG, "Error closing resources", e);
        }
	}
	
	 public void sendData(byte[] buffer, int size) {	
    	// Local copy, so a concurrent close that nulls the field cannot take effect between the
    	// check and the write.
    	OutputStream out = mOutputStream;
    	if (out != null) {
    		try {
	    		// Locking on this stops two senders from interleaving their write and flush calls.
	    		synchronized(this) {
	    			out.write(buffer, 0, size);
	    			out.flush();
	    		}
    		} catch (IOException e) {
                Log.e(TAG, "Error sending data", e);
            }
    	} else {
            Log.w(TAG, "Output stream is not available");
        }
    }
	 
	private void closeStream(OutputStream stream) throws IOException{
		if (stream != null) {
            stream.close();
        }
	}
	 
	private void closeStream(InputStream stream) throws IOException{
		 if (stream != null) {
	            stream.close();
	     }
    }
		 
    private void closeThread(Thread thread) {
    	if (thread != null) {
            thread.interrupt();
            // Clearing the field lets the next open start a new reader thread.
            mReadThread = null;
        }   	
    }
    
    private class ReadThread extends Thread {
        /**
         * One array is reused for every read, so a handler sees valid bytes only up to size, and
         * only until the next read.
         */
        private byte[] buffer = new byte[128];
        @Override
        public void run() {
            super.run();
            while(!isInterrupted()) {
                try {
                    // Reread on each pass; once close nulls the field, the loop returns at the
                    // else branch.
                    InputStream in = mInputStream;
                    if(in != null) {
                        int size = in.read(buffer);
                        if (size > 0) {
                            onDataReceived(buffer, size);
                        }
                    } else {
                        return;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error while reading from serial port", e);
                    return;
                }
            }
            Log.i(TAG, "Com read thread exited.");
        }
    }
    
    /**
     * Runs on the reader thread, not on the thread that opened the port.
     */
    private void onDataReceived(byte[] buffer, int size) {
        if (dataHandler != null) {
            dataHandler.onDataReceived(mComname, buffer, size);
        }
    }

}
