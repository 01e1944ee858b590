/*
 * Encodes bitmaps into an animated GIF file. init records the first frame and fixes the canvas
 * size. start opens the file and writes the header, palette, loop extension and then that frame.
 * addFrame appends each later frame, and finish writes the trailer and closes the file. The out
 * stream and the LZW bit state are shared across these calls, so addFrame needs start to have run
 * first.
 */
package com.selrito.android.commonlib.common.utils;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes a looping GIF89a: one 256-colour palette (3 bits red, 3 green, 2 blue) and LZW-coded
 * frames. init takes the size and the first frame, start opens the file and writes it.
 */
public class GIFEncoder {

    /**
     * Every frame shows for 10 hundredths of a second, that is 100 ms, because GIF delays are
     * counted in centiseconds.
     */
    private static final int DELAY_CENTISECONDS = 10;

    /**
     * Set by init from the first frame; every frame that is written gets scaled to this size.
     */
    private int width;
    private int height;
    private Bitmap firstFrame;
    private OutputStream out;

    public void init(Bitmap firstFrame) {
        this.firstFrame = firstFrame;
        width = firstFrame.getWidth();
        height = firstFrame.getHeight();
    }

    public void start(String path) throws IOException {
        out = new BufferedOutputStream(new FileOutputStream(path));
        out.write("GIF89a".getBytes("US-ASCII"));
        // Logical screen size, written low byte first like every GIF number.
        writeShort(width);
        writeShort(height);
        // global colour table of 256 entries, 8 bits of colour resolution
        out.write(0xF7);
        // Background colour index 0, then pixel aspect ratio 0, meaning no aspect information is
        // given.
        out.write(0);
        out.write(0);
        // Entry i splits its bits as rrrgggbb and stretches each field to 0..255. For example i =
        // 0xFF gives 255, 255, 255, and i = 0x24 (001 001 00) gives 36, 36, 0.
        for (int i = 0; i < 256; i++) {
            out.write(((i >> 5) & 7) * 255 / 7);
            out.write(((i >> 2) & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
        // NETSCAPE2.0 extension: loop for ever
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // A sub-block of 3 bytes: sub-block id 1, a loop count of 0 as a little-endian short, then
        // the block terminator.
        out.write(new byte[]{3, 1, 0, 0, 0});
        // The first frame is written here, so callers add only the frames that come after it.
        addFrame(firstFrame);
    }

    public void addFrame(Bitmap bitmap) throws IOException {
        // Frames of another size are scaled to the first frame's size, and their aspect is not
        // kept.
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] indexes = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Maps each ARGB pixel into the palette by keeping the top 3 bits of red and green and
            // the top 2 bits of blue; alpha is dropped. Example: 0xFF80C0FF gives red 4, green 6
            // and blue 3, so the index is 4<<5 | 6<<2 | 3 = 155.
            indexes[i] = (byte) ((((c >> 16) & 0xFF) >> 5) << 5 | (((c >> 8) & 0xFF) >> 5) << 2 | ((c & 0xFF) >> 6));
        }
        // graphic control extension with the frame's delay
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        writeShort(DELAY_CENTISECONDS);
        // Transparent colour index 0, which goes unused because the flags byte is 0, then the
        // block terminator.
        out.write(new byte[]{0, 0});
        // image descriptor over the whole screen, no local colour table
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // Packed byte 0: no local colour table and no interlacing, so the global palette applies.
        out.write(0);
        writeLzw(indexes);
    }

    /**
     * Writes the trailer and closes the file; false when that fails or nothing was started.
     */
    public boolean finish() {
        // out is set to null in finally, so a second finish returns false instead of writing
        // again.
        if (out == null) return false;
        try {
            out.write(0x3B);
            out.close();
            return true;
        } catch (IOException e) {
            LogUtils.e("GIFEncoder", "finish", e);
            return false;
        } finally {
            out = null;
        }
    }

    /**
     * Writes the low 16 bits, low byte first.
     */
    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * Bit accumulator and bit count that writeCode uses while one frame is being coded; writeLzw
     * resets both at its start.
     */
    private int bitBuffer;
    private int bitCount;
    private ByteArrayOutputStream codes;

    private void writeCode(int code, int codeSize) {
        // Codes are packed least significant bit first, as GIF requires. Example: a 9-bit code 256
        // with 0 bits pending emits 0x00 and leaves 1 bit, of value 1, pending.
        bitBuffer |= code << bitCount;
        bitCount += codeSize;
        while (bitCount >= 8) {
            codes.write(bitBuffer & 0xFF);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    /**
     * Variable-length LZW from 9 to 12 bits with 8-bit pixels, as GIF wants it; a full table is
     * cleared and started again.
     */
    private void writeLzw(byte[] pixels) throws IOException {
        // With 8-bit pixels, codes 0..255 are literals, 256 is clear and 257 is end, so new
        // strings start at 258.
        final int clear = 256;
        final int end = 257;
        // Maps a (prefix code, next pixel) pair, packed as prefix<<8 | pixel, to the code of that
        // longer string; prefix stays below 4096, so the key fits in an int.
        HashMap<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int next = end + 1;
        codes = new ByteArrayOutputStream();
        bitBuffer = 0;
        bitCount = 0;
        writeCode(clear, codeSize);
        // prefix holds the code of the longest string matched so far, and it starts as the first
        // pixel taken as a literal.
        int prefix = pixels[0] & 0xFF;
        for (int i = 1; i < pixels.length; i++) {
            int pixel = pixels[i] & 0xFF;
            // A hit extends the current string by one pixel and writes nothing.
            Integer code = table.get(prefix << 8 | pixel);
            if (code != null) {
                prefix = code;
                continue;
            }
            // On a miss the matched string's code is emitted, and the new string prefix+pixel gets
            // the next free code.
            writeCode(prefix, codeSize);
            // The code width grows once the next code no longer fits. At next = 512 with 9 bits,
            // 512 > 511, so later codes use 10 bits, up to the limit of 12.
            if (next > (1 << codeSize) - 1 && codeSize < 12) codeSize++;
            if (next < 4096) {
                table.put(prefix << 8 | pixel, next++);
            } else {
                // Once all 4096 codes are used, a clear code resets the table and sets the width
                // back to 9 bits.
                writeCode(clear, codeSize);
                table.clear();
                next = end + 1;
                codeSize = 9;
            }
            // The unmatched pixel starts the next string.
            prefix = pixel;
        }
        // Flushes the last pending string before the end code.
        writeCode(prefix, codeSize);
        if (next > (1 << codeSize) - 1 && codeSize < 12) codeSize++;
        writeCode(end, codeSize);
        // Pads the final partial byte with zero bits.
        if (bitCount > 0) codes.write(bitBuffer & 0xFF);

        // The LZW minimum code size, 8, which is the pixel bit depth, comes before the data.
        out.write(8);
        byte[] data = codes.toByteArray();
        // Image data goes out in sub-blocks of at most 255 bytes, each led by its length; for
        // example, 600 bytes become blocks of 255, 255 and 90.
        for (int offset = 0; offset < data.length; offset += 255) {
            int length = Math.min(255, data.length - offset);
            out.write(length);
            out.write(data, offset, length);
        }
        // A block of length zero ends the image data.
        out.write(0);
    }
}
