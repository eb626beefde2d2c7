/*
 * Stand-in for the YY audio engine (com.yy.audioengine, a native karaoke engine and audio device
 * that can't be had here). Reads and writes 16-bit PCM WAV files for the other stand-ins.
 */
package com.yy.audioengine;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class Wav {
    static final int SAMPLE_RATE = 44100;

    short[] samples = new short[0];
    int sampleRate = SAMPLE_RATE;
    int channels = 1;

    long durationMs() {
        return samples.length * 1000L / ((long) sampleRate * channels);
    }

    /** The file's PCM data, or null when it is not a readable 16-bit PCM WAV. */
    static Wav read(String path) {
        if (path == null || !new File(path).isFile()) return null;
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] header = new byte[12];
            in.readFully(header);
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) return null;
            Wav wav = new Wav();
            int bits = 16;
            byte[] id = new byte[4];
            while (true) {
                in.readFully(id);
                int size = readInt(in);
                String chunk = new String(id, "US-ASCII");
                if ("fmt ".equals(chunk)) {
                    byte[] fmt = new byte[size];
                    in.readFully(fmt);
                    wav.channels = (fmt[2] & 0xff) | (fmt[3] & 0xff) << 8;
                    wav.sampleRate = (fmt[4] & 0xff) | (fmt[5] & 0xff) << 8 | (fmt[6] & 0xff) << 16 | (fmt[7] & 0xff) << 24;
                    bits = (fmt[14] & 0xff) | (fmt[15] & 0xff) << 8;
                } else if ("data".equals(chunk)) {
                    if (bits != 16 || wav.channels <= 0 || wav.sampleRate <= 0) return null;
                    byte[] data = new byte[size];
                    int n = readFully(in, data);
                    wav.samples = new short[n / 2];
                    for (int i = 0; i < wav.samples.length; i++) {
                        wav.samples[i] = (short) ((data[2 * i] & 0xff) | data[2 * i + 1] << 8);
                    }
                    return wav;
                } else {
                    in.skipBytes(size + (size & 1));
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    static void write(String path, short[] samples, int sampleRate, int channels) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new java.io.BufferedOutputStream(new FileOutputStream(file))) {
            int dataSize = samples.length * 2;
            out.write("RIFF".getBytes("US-ASCII"));
            writeInt(out, 36 + dataSize);
            out.write("WAVEfmt ".getBytes("US-ASCII"));
            writeInt(out, 16);
            writeShort(out, 1);
            writeShort(out, channels);
            writeInt(out, sampleRate);
            writeInt(out, sampleRate * channels * 2);
            writeShort(out, channels * 2);
            writeShort(out, 16);
            out.write("data".getBytes("US-ASCII"));
            writeInt(out, dataSize);
            for (short s : samples) writeShort(out, s);
        }
    }

    /** Writes silence of the given length. */
    static void writeSilence(String path, long durationMs) throws IOException {
        write(path, new short[(int) (Math.max(0, durationMs) * SAMPLE_RATE / 1000)], SAMPLE_RATE, 1);
    }

    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int n = 0;
        while (n < buf.length) {
            int r = in.read(buf, n, buf.length - n);
            if (r < 0) break;
            n += r;
        }
        return n;
    }

    private static int readInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShort(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
    }
}
