// Stand-in for Minecraft's registry-aware packet buffer (class_9129, RegistryByteBuf): a growable byte buffer.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Holds bytes in a plain array with no registry access and no Netty buffer underneath. Unlike the
 * real buffer, which reports bad var-ints, byte arrays and strings with Netty's DecoderException
 * or EncoderException, this stub throws IllegalStateException when reading and
 * IllegalArgumentException when writing. Running out of bytes still gives
 * IndexOutOfBoundsException, as in Netty.
 */
public class class_9129 {
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    /** Write mode: an empty buffer that grows as it is written. */
    public class_9129() {
        this.data = new byte[64];
    }

    /** Read mode: reads the given bytes from the start. */
    public class_9129(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    /**
     * Stub-only helper: copies just the unread bytes, from readerIndex to writerIndex.
     */
    public byte[] toByteArray() {
        return Arrays.copyOfRange(data, readerIndex, writerIndex);
    }

    public void writeByte(int value) {
        if (writerIndex == data.length) {
            data = Arrays.copyOf(data, Math.max(64, data.length * 2));
        }
        data[writerIndex++] = (byte) value;
    }

    public byte readByte() {
        if (readableBytes() < 1) {
            throw new IndexOutOfBoundsException("Buffer has no readable bytes left");
        }
        return data[readerIndex++];
    }

    public void writeBytes(byte[] bytes) {
        if (writerIndex + bytes.length > data.length) {
            data = Arrays.copyOf(data, Math.max(writerIndex + bytes.length, data.length * 2));
        }
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
    }

    public byte[] readBytes(int length) {
        if (length < 0 || length > readableBytes()) {
            throw new IndexOutOfBoundsException("Wanted " + length + " bytes but " + readableBytes() + " are readable");
        }
        byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    /** 7 bits per byte, low bits first; the high bit marks that another byte follows. */
    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public void writeByteArray(byte[] bytes, int maxLength) {
        if (bytes.length > maxLength) {
            throw new IllegalArgumentException("ByteArray with size " + bytes.length + " is bigger than allowed " + maxLength);
        }
        writeVarInt(bytes.length);
        writeBytes(bytes);
    }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        return readBytes(length);
    }

    /** UTF-8 with a var-int byte length; maxLength counts characters, as in real packets. */
    public void writeString(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3L) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3L + ")");
        }
        writeVarInt(bytes.length);
        writeBytes(bytes);
    }

    public String readString(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 3L) {
            throw new IllegalStateException("The received encoded string buffer length is not allowed: " + length + " (max " + maxLength * 3L + ")");
        }
        String value = new String(readBytes(length), StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }
}
