package com.priribex.yuyin.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * Reads mp3 lengths and joins mp3 files.
 */
public class Mp3Utils {

    // Bit rates in kbit/s by bit-rate index: MPEG-1 layers I, II, III, then MPEG-2 and 2.5
    // layer I, then their layers II and III.
    private static final int[][] BITRATES = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] MPEG1_SAMPLE_RATES = {44100, 48000, 32000};

    /**
     * The mp3's length in milliseconds: the sum of its MPEG audio frames' durations. Bytes that
     * start no frame (tags) are passed over; a file that can't be read gives 0.
     */
    public static long getAudioTime(String path) {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return 0;
        }
        double seconds = 0;
        int pos = id3v2Length(data);
        while (pos + 4 <= data.length) {
            int version = (data[pos + 1] >> 3) & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
            int layer = 4 - ((data[pos + 1] >> 1) & 3); // 1, 2 or 3; 4 is reserved
            int bitrateIndex = (data[pos + 2] >> 4) & 15;
            int sampleRateIndex = (data[pos + 2] >> 2) & 3;
            if ((data[pos] & 0xff) != 0xff || (data[pos + 1] & 0xe0) != 0xe0 || version == 1 || layer == 4
                    || bitrateIndex == 0 || bitrateIndex == 15 || sampleRateIndex == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int bitrate = 1000 * BITRATES[mpeg1 ? layer - 1 : (layer == 1 ? 3 : 4)][bitrateIndex];
            int sampleRate = MPEG1_SAMPLE_RATES[sampleRateIndex] >> (mpeg1 ? 0 : (version == 2 ? 1 : 2));
            int padding = (data[pos + 2] >> 1) & 1;
            int samples = layer == 1 ? 384 : (layer == 3 && !mpeg1 ? 576 : 1152);
            int length = layer == 1 ? (12 * bitrate / sampleRate + padding) * 4 : samples / 8 * bitrate / sampleRate + padding;
            seconds += (double) samples / sampleRate;
            pos += length;
        }
        return Math.round(seconds * 1000);
    }

    /**
     * Writes the mp3s one after another into target. After the first, each input's ID3v2 tag is
     * left out, so the result reads as one stream. With makeDirs the target's missing folders are
     * made.
     */
    public static void heBingMP3(List<String> paths, String target, boolean makeDirs) throws IOException {
        File targetFile = new File(target);
        if (makeDirs && targetFile.getParentFile() != null) {
            targetFile.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(targetFile)) {
            for (int i = 0; i < paths.size(); i++) {
                byte[] data = Files.readAllBytes(new File(paths.get(i)).toPath());
                int start = i == 0 ? 0 : id3v2Length(data);
                out.write(data, start, data.length - start);
            }
        }
    }

    /** The length of the ID3v2 tag at the start of data, footer included; 0 when there is none. */
    private static int id3v2Length(byte[] data) {
        if (data.length < 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3') {
            return 0;
        }
        // The tag size is a 28-bit syncsafe integer: 7 bits in each of bytes 6 to 9.
        int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14) | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
        int footer = (data[5] & 0x10) != 0 ? 10 : 0;
        return Math.min(data.length, 10 + size + footer);
    }
}
