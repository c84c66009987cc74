/*
 * Loads a resource laid out as an unsigned short count, then count+1 short offsets, then an int
 * byte length and that many UTF-8 bytes. String i is the decoded text between offsets i and i+1,
 * so the offsets index characters. If the first read fails, count stays 0 and getString returns
 * empty strings.
 */
package unnamed;

import java.io.DataInputStream;

public class StringTable {
	public int count;
	private String text;
	private short[] offsets;

	public StringTable(String path) {
		DataInputStream input = null;
		try {
			input = new DataInputStream("".getClass().getResourceAsStream(path));
		} catch (Exception e) {
			return;
		}

		try {
			count = input.readUnsignedShort();
			offsets = new short[count + 1];

			for (int i = 0; i <= count; i++) {
				offsets[i] = input.readShort();
			}

			int length = input.readInt();
			byte[] data = new byte[length];
			input.readFully(data, 0, length);
			text = new String(data, 0, length, "UTF-8");
			data = null;
		} catch (Exception e) {
		}
		CardGame.closeStream(input);

		System.gc();
	}

	public String getString(int index) {
		if (index >= 0 && index < count) {
			return text.substring(offsets[index], offsets[index + 1]);
		}
		return "";
	}

}
