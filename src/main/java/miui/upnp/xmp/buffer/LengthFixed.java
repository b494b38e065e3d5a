/*
 * Reads and writes a 4-byte little-endian length prefix. parse gathers prefix bytes across calls
 * until four have arrived, and getLength then decodes them.
 */
package miui.upnp.xmp.buffer;

public class LengthFixed {
    private byte[] data;
    private int count;

    public LengthFixed() {
        count = 0;
        data = new byte[4];
    }

    public int parse(byte[] in, int offset) {
        // A prefix completed earlier is discarded here, so this call starts collecting a new one.
        if (count == 4)
            count = 0;

        int i = offset;
        while (count < 4 && i < in.length) {
            data[count] = in[i];
            i++;
            count++;
        }

        return i - offset;
    }

    public boolean available() {
        return (count == 4);
    }

    public int getLength() {
        int b0 = data[0] & 0x000000FF;
        int b1 = data[1] & 0x000000FF;
        int b2 = data[2] & 0x000000FF;
        int b3 = data[3] & 0x000000FF;
        // Example: bytes 2C 01 00 00 decode as 0x2C + (0x01 << 8) = 300.
        return (b0 + (b1 << 8) + (b2 << 16) + (b3 << 24));
    }

    /**
     * Inverse of getLength: 300 becomes {0x2C, 0x01, 0x00, 0x00}.
     */
    public static byte[] getBytes(int length) {
        byte[] data = new byte[4];
        data[0] = (byte) (length & 0x000000FF);
        data[1] = (byte) ((length >> 8) & 0x000000FF);
        data[2] = (byte) ((length >> 16) & 0x000000FF);
        data[3] = (byte) ((length >> 24) & 0x000000FF);
        return data;
    }
}
