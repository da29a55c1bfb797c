/*
 * Drives ComPort over a socat pty pair: the port opens end a, and the test reads and writes end b.
 * The handler records each delivery as the port name plus its bytes, so checks compare strings.
 * The tests cover a refused second open, reopening after close, and opening after failed attempts.
 */
package android_serialport_api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComPortTest {
	@Rule
	public Pty pty = new Pty();
	private final ComPort port = new ComPort();
	private final ConcurrentLinkedQueue<String> got = new ConcurrentLinkedQueue<>();
	/**
	 * Only the first size bytes count, so copyOf trims the buffer before formatting, e.g. name +
	 * "[7, 8]".
	 */
	private final ComPort.DataHandler handler =
			(name, buffer, size) -> got.add(name + Arrays.toString(Arrays.copyOf(buffer, size)));

	private void assertBothWays() throws Exception {
		port.sendData(new byte[] {5, 6}, 2);
		assertArrayEquals(new byte[] {5, 6}, pty.read(2));
		pty.write(new byte[] {7, 8});
		// The handler is called later, not during write, so the queue is polled for up to 5
		// seconds.
		assertTrue(Pty.await(() -> got.contains(pty.a + "[7, 8]")));
	}

	@Test
	public void handsDataOnAndRefusesSecondOpen() throws Exception {
		assertTrue(port.open(pty.a, 115200, handler));
		assertFalse(port.open(pty.a, 115200, handler));
		assertBothWays();
		port.close();
	}

	@Test
	public void opensAgainAfterClose() throws Exception {
		assertTrue(port.open(pty.a, 115200, handler));
		port.close();
		assertTrue(port.open(pty.a, 115200, handler));
		port.sendData(new byte[] {5}, 1);
		assertArrayEquals(new byte[] {5}, pty.read(1));
		port.close();
	}

	@Test
	public void opensAfterFailedOpens() throws Exception {
		assertFalse(port.open("/dev/missing", 115200, handler));
		// A temp file exists and is writable but is no terminal, a different failure from the
		// missing path.
		assertFalse(port.open(File.createTempFile("notatty", "").getPath(), 115200, handler));
		assertTrue(port.open(pty.a, 115200, handler));
		assertBothWays();
		port.close();
	}
}
