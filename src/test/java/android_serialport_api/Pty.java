/*
 * Gives each test a fresh pty pair: before starts socat linking two ptys at a and b in a temp
 * directory and waits for both links, and after kills it. write and read open b anew on each call.
 * read does a blocking readFully on a helper thread with a 5 second limit.
 */
package android_serialport_api;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLog;

/** A linked pty pair made by socat for one test: the port opens a, the test works the far end b. */
public class Pty extends ExternalResource {
	public String a, b;
	private Process socat;

	@Override
	protected void before() throws Exception {
		File dir = Files.createTempDirectory("pty").toFile();
		a = dir + "/a";
		b = dir + "/b";
		// raw,echo=0 passes bytes unchanged and sends nothing back.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b).start();
		if (!await(() -> new File(a).exists() && new File(b).exists())) {
			throw new IllegalStateException("socat made no pty pair");
		}
	}

	@Override
	protected void after() {
		socat.destroy();
	}

	public void write(byte[] data) throws Exception {
		try (FileOutputStream out = new FileOutputStream(b)) {
			out.write(data);
		}
	}

	/** The next n bytes at b, waited for at most 5 seconds. */
	public byte[] read(int n) throws Exception {
		// Opened outside the task so finally closes it whether the read completed or timed out.
		FileInputStream in = new FileInputStream(b);
		byte[] data = new byte[n];
		FutureTask<byte[]> task = new FutureTask<>(() -> {
			new DataInputStream(in).readFully(data);
			return data;
		});
		new Thread(task).start();
		try {
			// Throws TimeoutException when fewer than n bytes arrive in time.
			return task.get(5, TimeUnit.SECONDS);
		} finally {
			in.close();
		}
	}

	/** Polls the condition for at most 5 seconds. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		// One last check, so a condition that turns true during the final sleep still counts.
		return condition.getAsBoolean();
	}

	public static boolean logged(String msg) throws InterruptedException {
		return await(() -> ShadowLog.getLogs().stream().anyMatch(l -> msg.equals(l.msg)));
	}
}
