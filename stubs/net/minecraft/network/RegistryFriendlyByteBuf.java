// Stand-in for Minecraft's RegistryFriendlyByteBuf: a growable byte buffer with the game's
// encodings (big-endian ints, var ints, UTF-8 strings prefixed by their var int length).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RegistryFriendlyByteBuf
{
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public int readableBytes()
    {
        return writerIndex - readerIndex;
    }

    public void writeByte(int value)
    {
        if (writerIndex == bytes.length)
        {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writerIndex++] = (byte) value;
    }

    public byte readByte()
    {
        if (readerIndex >= writerIndex)
        {
            throw new IndexOutOfBoundsException("No bytes left to read");
        }
        return bytes[readerIndex++];
    }

    public RegistryFriendlyByteBuf writeInt(int value)
    {
        for (int shift = 24; shift >= 0; shift -= 8)
        {
            writeByte(value >>> shift);
        }
        return this;
    }

    public int readInt()
    {
        int value = 0;
        for (int index = 0; index < 4; index++)
        {
            value = value << 8 | (readByte() & 0xFF);
        }
        return value;
    }

    /** Seven bits a byte, low bits first; the high bit says another byte follows. */
    public RegistryFriendlyByteBuf writeVarInt(int value)
    {
        while ((value & ~0x7F) != 0)
        {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int readVarInt()
    {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7)
        {
            byte next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0)
            {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    /**
     * This stub sets no length limit; Minecraft's writeUtf and readUtf reject strings longer than
     * 32767 characters by default.
     */
    public RegistryFriendlyByteBuf writeUtf(String text)
    {
        byte[] utf = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf.length);
        for (byte value : utf)
        {
            writeByte(value);
        }
        return this;
    }

    public String readUtf()
    {
        int length = readVarInt();
        if (length > readableBytes())
        {
            throw new IndexOutOfBoundsException("String of " + length + " bytes is longer than the buffer");
        }
        String text = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return text;
    }
}
