/*
 * Wraps a serial device in a pair of Java streams. openPort checks read and write access and asks
 * the native open for a descriptor set to the rate. Only when it gets one does it build both
 * streams over that descriptor, so until then the getters return null.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

/**
 * One serial device, opened raw at a baud rate by the native library serial_port. Both streams
 * share its file descriptor, so reads block until a byte comes.
 */
public class SerialPort {
	static {
		// Runs once when the class loads, so the native open is bound before openPort can call it.
		System.loadLibrary("serial_port");
	}

	private FileInputStream mInputStream;
	private FileOutputStream mOutputStream;

	/**
	 * Returns false when the device won't open or isn't a terminal.
	 *
	 * @throws SecurityException         when the device can't be both read and written.
	 * @throws InvalidParameterException when termios has no constant for the rate.
	 */
	public boolean openPort(File device, int baudrate, int flags) {
		if (!device.canRead() || !device.canWrite()) {
			throw new SecurityException("No read/write access to " + device);
		}
		FileDescriptor fd = open(device.getAbsolutePath(), baudrate, flags);
		// On failure the fields keep whatever they held before.
		if (fd == null) {
			return false;
		}
		mInputStream = new FileInputStream(fd);
		mOutputStream = new FileOutputStream(fd);
		return true;
	}

	public InputStream getInputStream() {
		return mInputStream;
	}

	public OutputStream getOutputStream() {
		return mOutputStream;
	}

	/** Closing the streams closes their shared descriptor. */
	public void close() throws IOException {
		// Both streams are set together, so a non-null input stream means the output stream exists
		// too.
		if (mInputStream != null) {
			mInputStream.close();
			mOutputStream.close();
		}
	}

	/** Opens the device read-write and raw at the rate; null on failure. */
	private static native FileDescriptor open(String path, int baudrate, int flags);
}
