/*
 * Formats bytes as hex text for log lines.
 */
package dcutli;

public class FileUtli {
	/** The first size bytes of buffer as upper-case hex pairs, one space between: "AA 80 07". */
	public static String bytes2HexString(byte[] buffer, int size) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++) {
			// A negative byte prints unsigned, so (byte) 0x80 gives 80.
			sb.append(i == 0 ? "" : " ").append(String.format("%02X", buffer[i]));
		}
		return sb.toString();
	}
}
