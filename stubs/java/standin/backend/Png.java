// Stand-in for the shop platform's server: draws the small PNG pictures it serves (car entry pictures, default shop logos, message type icons).
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Png {

    /** A w x h picture in colour rgb with a white band across its middle, like a number plate. */
    static byte[] make(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    boolean band = y > h * 2 / 5 && y < h * 3 / 5 && x > w / 5 && x < w * 4 / 5;
                    int c = band ? 0xFFFFFF : rgb;
                    z.write(c >> 16 & 255);
                    z.write(c >> 8 & 255);
                    z.write(c & 255);
                }
            }
            z.close();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(head);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", head.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "#RRGGBB", or a colour taken from the text's hash when it is not one. */
    static int color(String hex, String seed) {
        if (hex != null && hex.matches("#[0-9a-fA-F]{6}")) {
            return Integer.parseInt(hex.substring(1), 16);
        }
        return (seed.hashCode() & 0x7F7F7F) + 0x202020;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
