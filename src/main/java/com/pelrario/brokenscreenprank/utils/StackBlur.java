package com.pelrario.brokenscreenprank.utils;

import android.graphics.Bitmap;

/**
 * Stack blur: every channel of a pixel becomes the mean of its neighbours within the radius,
 * weighted by a stack that falls off linearly with distance (1, 2, ..., radius + 1, ..., 2, 1),
 * one pass along the rows and one down the columns. Running sums make each pass linear in the
 * pixel count.
 */
public class StackBlur {

    /**
     * Returns a new blurred bitmap of the same size; the source is left as it is.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, y * w, 1, w, radius, line);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pixels, x, w, h, radius, line);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Blurs in place the n pixels at start, start + step, ...; past either end the end pixel
     * repeats.
     */
    private static void blurLine(int[] pixels, int start, int step, int n, int radius, int[] line) {
        for (int i = 0; i < n; i++) {
            line[i] = pixels[start + i * step];
        }
        int div = (radius + 1) * (radius + 1);
        for (int shift = 0; shift < 32; shift += 8) {
            // sum is the weighted stack around pixel i; in adds up the radius + 1 pixels after it,
            // out pixel i and the radius pixels before it. Moving on by one adds in and takes out.
            long sum = 0, in = 0, out = 0;
            for (int k = -radius; k <= radius; k++) {
                sum += (radius + 1 - Math.abs(k)) * channel(line, k, n, shift);
            }
            for (int k = 1; k <= radius + 1; k++) {
                in += channel(line, k, n, shift);
            }
            for (int k = -radius; k <= 0; k++) {
                out += channel(line, k, n, shift);
            }
            for (int i = 0; i < n; i++) {
                int index = start + i * step;
                pixels[index] = (pixels[index] & ~(0xff << shift)) | ((int) (sum / div) << shift);
                sum += in - out;
                in += channel(line, i + radius + 2, n, shift) - channel(line, i + 1, n, shift);
                out += channel(line, i + 1, n, shift) - channel(line, i - radius, n, shift);
            }
        }
    }

    private static int channel(int[] line, int i, int n, int shift) {
        return (line[Math.max(0, Math.min(n - 1, i))] >>> shift) & 0xff;
    }
}
