/*
 * Rebuilds one length-prefixed packet from bytes that arrive in chunks of any size. parseOnce
 * feeds bytes to LengthFixed until the prefix is complete, then copies the payload into the
 * ByteBuffer until received equals length. isReadable reports that the packet is complete, and
 * getBytes returns the payload and resets for the next packet.
 */
package miui.upnp.xmp.buffer;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LengthFixedBuffer {
    private static final String TAG = LengthFixedBuffer.class.getSimpleName();

    private ByteBuffer buffer;
    private LengthFixed lengthFixed;
    private int length = 0;
    private int received = 0;

    public LengthFixedBuffer(int capacity) {
        buffer = ByteBuffer.allocate(capacity);
        lengthFixed = new LengthFixed();
    }

    public void clear() {
        length = 0;
        received = 0;
        ((Buffer) buffer).clear();
    }

    /**
     * Returns the number of bytes consumed from in, or -1 when the decoded length is negative or
     * not below the capacity. Example with capacity 64 and input 05 00 00 00 h e l l o x: the 4
     * prefix bytes give length 5, the 5 payload bytes are copied, and the call returns 9, leaving
     * x for a call made after getBytes.
     */
    public int parseOnce(byte[] in, int offset) {
        int consumed = 0;
        if (offset < in.length) {
            int start = offset;
            int taken = 0;
            if (length == 0) {
                taken = lengthFixed.parse(in, offset);
                if (lengthFixed.available()) {
                    length = lengthFixed.getLength();
                }
    
                if (length < 0 || length >= buffer.capacity()) {
                    Log.e(TAG, "invalid bytes, length " + length + " not in [0, " + buffer.capacity() + ")");
                    return -1;
                }
    
                start = offset + taken;
                consumed = taken;
    
                Log.d(TAG, "length is: " + length);
            }
    
            // copy no more than what is still missing from the current packet
            taken = in.length - start;
            if (length - received < taken) {
                taken = length - received;
            }
    
            if (taken > 0) {
                byte[] data = new byte[taken];
                System.arraycopy(in, start, data, 0, taken);
                buffer.put(data);
                received += taken;
                consumed += taken;
            }
        }

        return consumed;
    }

    public boolean isReadable() {
        return ((length != 0) && (received == length));
    }

    public byte[] getBytes() {
        byte[] data = new byte[length];
        ((Buffer) buffer).flip();
        buffer.get(data, 0, length);
        clear();

        return data;
    }
}
