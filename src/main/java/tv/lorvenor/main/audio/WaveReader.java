/*
 * Parses a WAV file's RIFF header and its PCM samples into int arrays, one per channel. loadFile
 * opens the file and hands the stream to parseStream. parseStream reads the header fields in a
 * fixed order through readString, readShort and readInt, which all share bufferedInput. It then
 * checks the four chunk tags and the counts, and fills samples frame by frame up to maxFrames. Any
 * failure is printed by loadFile rather than passed to the caller, and loaded becomes true only
 * after every sample has been read. setMaxFrames only affects loads that come after it.
 */
package tv.lorvenor.main.audio;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WaveReader {

    private int frameCount = 0;
    private String chunkId = null;
    private long riffSize = 0;
    private String format = null;
    private String fmtId = null;
    private long fmtSize = 0;
    private int audioFormat = 0;
    private int channels = 0;
    private long sampleRate = 0;
    private long byteRate = 0;
    private int blockAlign = 0;
    private int bitsPerSample = 0;
    private String dataId = null;
    private long dataSize = 0;

    /**
     * Indexed as [channel][frame].
     */
    private int[][] samples = null;

    private InputStream input = null;
    private BufferedInputStream bufferedInput = null;

    private boolean loaded = false;

    /**
     * Caps the frames kept per channel, whatever the file holds.
     */
    private int maxFrames = 10000;

    public long getSampleRate() {
        return sampleRate;
    }

    public int[][] getSamples() {
        return samples;
    }

    public void setMaxFrames(int maxFrames) {
        this.maxFrames = maxFrames;
    }

    /**
     * Returns normally even when parsing fails, so callers can only tell success by getSamples no
     * longer being null.
     */
    public void loadFile(String filePath) {
        try {
            input = new FileInputStream(filePath);
            parseStream(input);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects the data chunk to follow straight after the 16 bytes of fmt fields, because fmtSize
     * is read but never used to skip anything.
     */
    private void parseStream(InputStream in) throws IOException {
        try {
            bufferedInput = new BufferedInputStream(in);
            chunkId = readString(4);
            if (!chunkId.endsWith("RIFF")) {
                throw new IllegalArgumentException("RIFF miss, source is not a wave file.");
            }
            riffSize = readInt();
            format = readString(4);
            if (!format.endsWith("WAVE")) {
                throw new IllegalArgumentException("WAVE miss, source is not a wave file.");
            }
            fmtId = readString(4);
            if (!fmtId.endsWith("fmt ")) {
                throw new IllegalArgumentException("fmt miss, source is not a wave file.");
            }
            fmtSize = readInt();
            audioFormat = readShort();
            channels = readShort();
            sampleRate = readInt();
            byteRate = readInt();
            blockAlign = readShort();
            bitsPerSample = readShort();
            dataId = readString(4);
            if (!dataId.endsWith("data")) {
                throw new IllegalArgumentException("data miss, source is not a wave file.");
            }
            dataSize = readInt();
            if (channels <= 0) {
                throw new IllegalArgumentException("invalid channel count: " + channels);
            }
            if (bitsPerSample / 8 <= 0) {
                throw new IllegalArgumentException("invalid bits per sample: " + bitsPerSample);
            }
            // Bytes per sample times channels gives bytes per frame; for example, dataSize 40000
            // with 16 bits and 2 channels gives 40000 / 2 / 2 = 10000 frames.
            long frames = dataSize / (bitsPerSample / 8) / channels;
            if (frames < 0 || frames > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("invalid data size: " + dataSize);
            }
            frameCount = (int) frames;
            // Needs at least one data byte per kept sample; the widening to long keeps a large
            // channel count from overflowing the product.
            if ((long) channels * Math.min(frameCount, maxFrames) > dataSize) {
                throw new IllegalArgumentException("data size too small for header: " + dataSize);
            }
            // samples are stored per channel, at most maxFrames frames each
            samples = new int[channels][Math.min(frameCount, maxFrames)];
            for (int i = 0; i < Math.min(frameCount, maxFrames); i++) {
                for (int ch = 0; ch < channels; ch++) {
                    // An 8-bit sample stays unsigned (0..255) and a 16-bit sample is signed, while
                    // any other bit depth leaves its slots at 0.
                    if (bitsPerSample == 8) {
                        // At end of stream read() returns -1, and that value is stored as the
                        // sample.
                        samples[ch][i] = bufferedInput.read();
                    } else if (bitsPerSample == 16) {
                        samples[ch][i] = readShort();
                    }
                }
            }
            loaded = true;
        } catch (Exception e) {
            // Rethrows to loadFile; the finally block closes the buffered stream, which also
            // closes the file stream that loadFile closes again.
            throw e;
        } finally {
            try {
                if (bufferedInput != null) {
                    bufferedInput.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a short read the exception is only printed and the partly filled buffer is still
     * returned, so the caller's tag check is what rejects it; bytes decode with the platform
     * default charset.
     */
    private String readString(int size) {
        byte[] buf = new byte[size];
        try {
            if(bufferedInput.read(buf) != size) {
                throw new IOException("no more data!!!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(buf);
    }

    private int readShort() throws IOException {
        byte[] buf = new byte[2];
        if (bufferedInput.read(buf) != 2) return 0;
        // Little-endian; the low byte is masked but the high byte keeps its sign, so bytes
        // 0x34,0x12 give 4660 and 0xFF,0xFF give -1; a short read yields 0.
        return (buf[0] & 0xff)|(buf[1] << 8);
    }

    private long readInt() {
        long value = 0;
        try {
            long[] buf = new long[4];
            for (int i=0; i<4; i++) {
                buf[i] = bufferedInput.read();
                if(buf[i] == -1) {
                    throw new IOException("no more data!!!");
                }
            }
            // Little-endian unsigned 32-bit; each element is 0..255 held in a long, so bytes
            // 0x10,0,0,0 give 16 and the top byte can never make the result negative.
            value = buf[0] | buf[1] << 8 |buf[2] << 16 | buf[3] << 24;
        } catch (IOException e) {
            // Turns the failure into an unchecked exception so that parseStream's header reads
            // need no throws clause.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return value;
    }
}
