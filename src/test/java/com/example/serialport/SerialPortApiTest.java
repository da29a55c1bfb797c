/*
 * Checks serialport_api against a pty pair through its return values, the bytes seen at the far
 * end and the log lines it writes.
 */
package com.example.serialport;

import static android_serialport_api.Pty.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android_serialport_api.Pty;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialPortApiTest {
	@Rule
	public Pty pty = new Pty();
	private final serialport_api api = new serialport_api();

	@Test
	public void opensAndLogsWhatArrives() throws Exception {
		assertEquals(-1, api.initSerialPort("/dev/missing", 115200));
		// A rate with no termios constant fails like a missing device, while success returns the
		// path's hashCode.
		assertEquals(-1, api.initSerialPort(pty.a, 12345));
		assertEquals(pty.a.hashCode(), api.initSerialPort(pty.a, 115200));
		pty.write(new byte[] {(byte) 0xAA, (byte) 0x80, 0x07});
		assertTrue(logged("接收到[" + pty.a + "]串口数据: AA 80 07"));
	}

	@Test
	public void sendsFirstSizeBytes() throws Exception {
		api.initSerialPort(pty.a, 115200);
		api.sendSerialPort(new byte[] {1, 2, 3, 4}, 3);
		api.sendSerialPort(new byte[] {9, 8}, 1);
		// size caps each send, so 3 bytes and then 1 byte arrive: 1 2 3 9.
		assertArrayEquals(new byte[] {1, 2, 3, 9}, pty.read(4));
		assertTrue(logged("发送给[" + pty.a + "]串口的数据: 01 02 03"));
	}

	@Test
	public void sendsNothingAfterClose() throws Exception {
		api.initSerialPort(pty.a, 115200);
		api.closeSerialPort();
		api.sendSerialPort(new byte[] {1}, 1);
		// Sending on a closed port logs instead of throwing.
		assertTrue(logged("Output stream is not available"));
	}

	@Test
	public void sendTestReachesNativeLibrary() {
		// Passes as long as the call throws nothing.
		api.SendTest();
	}
}
