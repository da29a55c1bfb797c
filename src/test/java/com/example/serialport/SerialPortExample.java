/*
 * Takes all its settings from system properties, with defaults for all but port.
 */
package com.example.serialport;

import java.util.HexFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The robot program's side of the bridge: opens -Dport at -Dbaud, sends the hex bytes of -Dsend,
 * runs SendTest, logs what arrives for -Dseconds, then closes the port.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialPortExample {
	@Test
	public void run() throws Exception {
		// Sends Robolectric log output to the console, so logged traffic is visible.
		ShadowLog.stream = System.out;
		serialport_api api = new serialport_api();
		System.out.println("id: " + api.initSerialPort(System.getProperty("port"), Integer.getInteger("baud", 115200)));
		// parseHex needs an even count of hex digits, else it throws.
		byte[] data = HexFormat.of().parseHex(System.getProperty("send", "AA80070101895D"));
		api.sendSerialPort(data, data.length);
		api.SendTest();
		// Keeps the port open so incoming data can be logged before closing.
		Thread.sleep(Integer.getInteger("seconds", 10) * 1000L);
		api.closeSerialPort();
	}
}
