// Part of the backend replacement written for this project (the real backend can't be had here):
// writes small PNG pictures by hand, without java.awt or fonts, for the seed data's pictures and
// for the verify-code image.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

	/** Bars a..g lit for the digits 0..9 (bit 0 = a). */
	private static final int[] DIGITS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
	/** x, y, width, height of the bars a..g in a 12x20 digit cell. */
	private static final int[][] BARS = { { 2, 0, 8, 2 }, { 10, 1, 2, 9 }, { 10, 10, 2, 9 }, { 2, 18, 8, 2 },
			{ 0, 10, 2, 9 }, { 0, 1, 2, 9 }, { 2, 9, 8, 2 } };

	/** A 40x40 picture in one colour taken from the name, so each picture keeps its colour. */
	static byte[] solid(String name) throws IOException {
		int[] px = new int[40 * 40];
		Arrays.fill(px, (name.hashCode() & 0x7F7F7F) + 0x404040);
		return encode(40, 40, px);
	}

	/** The digits of code drawn as seven-segment bars. */
	static byte[] digits(String code) throws IOException {
		int w = 8 + code.length() * 18, h = 30;
		int[] px = new int[w * h];
		Arrays.fill(px, 0xEEF2F7);
		for (int i = 0; i < code.length(); i++) {
			int lit = DIGITS[code.charAt(i) - '0'];
			for (int s = 0; s < 7; s++) {
				if ((lit >> s & 1) == 0)
					continue;
				int[] r = BARS[s];
				for (int y = 0; y < r[3]; y++)
					for (int x = 0; x < r[2]; x++)
						px[(5 + r[1] + y) * w + 6 + i * 18 + r[0] + x] = 0x2A4D8F;
			}
		}
		return encode(w, h, px);
	}

	/** 8-bit RGB PNG of the pixels (0xRRGGBB, row by row). */
	private static byte[] encode(int w, int h, int[] px) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					int c = px[y * w + x];
					z.write(c >> 16);
					z.write(c >> 8);
					z.write(c);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(head);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", head.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
