/*
 * Produces a smaller, blurred copy of a bitmap with a stack blur. The source is shrunk and its
 * pixels are read into one array. A horizontal pass writes the blurred red, green and blue
 * channels into three separate arrays, and a vertical pass over those arrays writes the final
 * colours back into the pixel array, which is then stored in the returned bitmap. Both passes keep
 * a running weighted sum for each channel, so each output pixel costs the same work whatever the
 * radius.
 */
package cube.blue.topsinger;

import android.graphics.Bitmap;
import android.util.Log;

public class BitmapUtils {

    // Scales the bitmap down to 40% and applies a stack blur with a radius of 8 pixels.
    public static Bitmap blur(Bitmap src) {

        // Scaling is nearest-neighbour because filter is false; a side of 1 pixel rounds to 0,
        // which createScaledBitmap rejects.
        Bitmap offscreen = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * 0.4f), Math.round(src.getHeight() * 0.4f), false);
        // setPixels at the end needs a mutable bitmap, and this copy is made mutable.
        offscreen = offscreen.copy(offscreen.getConfig(), true);
        int w = offscreen.getWidth();
        int h = offscreen.getHeight();
        int radius = 8;

        // compute horizontal pass entirely
        int[] r = new int[w * h];
        int[] g = new int[w * h];
        int[] b = new int[w * h];
        int[] pix = new int[w * h];

        Log.e("pix", w + " " + h + " " + pix.length);

        offscreen.getPixels(pix, 0, w, 0, 0, w, h);

        // Must be 2*radius+1, so change it together with radius.
        int kernelWidth = 17;
        int kernelRadius = radius;
        int halfKernelWidth = radius;
        int wm = w - 1;
        int hm = h - 1;
        // Weights rise from 1 at the window edges to radius+1 at the centre and add up to
        // (radius+1)^2: for radius 8, 9 + 2*(8+7+...+1) = 81, so dividing by div gives a weighted
        // average.
        int div = (kernelRadius + 1) * (kernelRadius + 1);

        int yi = 0, yw = 0;
        int stackpointer;

        int[] vmin = new int[Math.max(w, h)];
        // Lookup table for sum/div; its largest needed index is 255*81 = 20655, below 256*81 =
        // 20736.
        int[] divby = new int[256 * div];

        // Ring buffer of the 17 channel triples now in the window, indexed through stackpointer.
        int[][] list = new int[kernelRadius + 1 + kernelRadius][3];

        for (int i = 0; i < 256 * div; i++)
            divby[i] = i / div;

        for (int y = 0; y < h; y++) {
            int inSumR = 0, inSumG = 0, inSumB = 0;
            int outSumR = 0, outSumG = 0, outSumB = 0;
            int sumR = 0, sumG = 0, sumB = 0;
            for (int i = -radius; i <= radius; i++) {
                // Positions left of the row start read pixel 0 and positions past the end read the
                // last pixel, so edges are extended rather than darkened.
                int pixel = pix[yi + Math.min(wm, Math.max(i, 0))];
                int[] centre = list[i + radius];
                centre[0] = (pixel & 0xff0000) >> 16;
                centre[1] = (pixel & 0x00ff00) >> 8;
                centre[2] = (pixel & 0x0000ff);

                int rbs = kernelRadius + 1 - Math.abs(i);

                sumR += centre[0] * rbs;
                sumG += centre[1] * rbs;
                sumB += centre[2] * rbs;
                // outSum collects the centre and the left half, inSum the right half; each step
                // moves weight between them.
                if (i > 0) {
                    inSumR += centre[0];
                    inSumG += centre[1];
                    inSumB += centre[2];
                } else {
                    outSumR += centre[0];
                    outSumG += centre[1];
                    outSumB += centre[2];
                }

            }
            stackpointer = halfKernelWidth;
            for (int x = 0; x < w; x++) {
                r[yi] = divby[sumR];
                g[yi] = divby[sumG];
                b[yi] = divby[sumB];

                // To slide one pixel right, subtracting outSum lowers each left-hand weight by
                // one, so the oldest pixel drops to weight 0; its ring slot, at stackpointer minus
                // radius, is reused for the pixel entering on the right.
                sumR -= outSumR;
                sumG -= outSumG;
                sumB -= outSumB;

                int[] centre = list[(stackpointer - halfKernelWidth + kernelWidth) % kernelWidth];
                outSumR -= centre[0];
                outSumG -= centre[1];
                outSumB -= centre[2];

                if (y == 0) {
                    // The entering column depends only on x, so it is computed on the first row
                    // and reused for every later row.
                    vmin[x] = Math.min(x + halfKernelWidth + 1, wm);
                }
                int pixel = pix[yw + vmin[x]];

                centre[0] = (pixel & 0xff0000) >> 16;
                centre[1] = (pixel & 0x00ff00) >> 8;
                centre[2] = (pixel & 0x0000ff);

                inSumR += centre[0];
                inSumG += centre[1];
                inSumB += centre[2];

                sumR += inSumR;
                sumG += inSumG;
                sumB += inSumB;

                // The new centre pixel moves from the right half into the left half.
                stackpointer = (stackpointer + 1) % kernelWidth;
                centre = list[stackpointer % kernelWidth];

                outSumR += centre[0];
                outSumG += centre[1];
                outSumB += centre[2];

                inSumR -= centre[0];
                inSumG -= centre[1];
                inSumB -= centre[2];

                yi++;
            }
            yw += w;
        }
        for (int x = 0; x < w; x++) {
            int inSumR = 0, inSumG = 0, inSumB = 0;
            int outSumR = 0, outSumG = 0, outSumB = 0;
            int sumR = 0, sumG = 0, sumB = 0;
            int yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                int[] sir = list[i + radius];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                int rbs = kernelRadius + 1 - Math.abs(i);

                sumR += r[yi] * rbs;
                sumG += g[yi] * rbs;
                sumB += b[yi] * rbs;

                if (i > 0) {
                    inSumR += sir[0];
                    inSumG += sir[1];
                    inSumB += sir[2];
                } else {
                    outSumR += sir[0];
                    outSumG += sir[1];
                    outSumB += sir[2];
                }

                // Rows above the top reuse row 0, and yp stops advancing at the last row, so a
                // bitmap shorter than the window repeats its bottom row.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = halfKernelWidth;
            for (int y = 0; y < h; y++) {
                // Alpha is kept from the scaled pixel; only red, green and blue are blurred.
                pix[yi] = (0xff000000 & pix[yi]) | (divby[sumR] << 16) | (divby[sumG] << 8) | divby[sumB];

                sumR -= outSumR;
                sumG -= outSumG;
                sumB -= outSumB;

                int[] sir = list[((stackpointer) - halfKernelWidth + kernelWidth) % kernelWidth];


                outSumR -= sir[0];
                outSumG -= sir[1];
                outSumB -= sir[2];

                if (x == 0) {
                    // vmin is reused from the horizontal pass and now holds row offsets that are
                    // already multiplied by w.
                    vmin[y] = Math.min(y + kernelRadius + 1, hm) * w;
                }
                int p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                inSumR += sir[0];
                inSumG += sir[1];
                inSumB += sir[2];

                sumR += inSumR;
                sumG += inSumG;
                sumB += inSumB;

                stackpointer = (stackpointer + 1) % kernelWidth;
                sir = list[stackpointer];

                outSumR += sir[0];
                outSumG += sir[1];
                outSumB += sir[2];

                inSumR -= sir[0];
                inSumG -= sir[1];
                inSumB -= sir[2];

                yi += w;
            }
        }

        Log.e("pix", w + " " + h + " " + pix.length);
        offscreen.setPixels(pix, 0, w, 0, 0, w, h);
        return offscreen;
    }

}
