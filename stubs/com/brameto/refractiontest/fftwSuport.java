// Stand-in for fftwSuport, the Java face (JNI) of the vendor's native refraction library, which is
// not here and no registry serves. Its outputs come from the frames it is given by this plain
// rule, not from optics:
//   for an ARGB frame, p = (R + G + B) / 3 per pixel; M = mean p over the frame; Lm, Rm = mean p of
//   the left and right half (columns); Tm, Bm = of the top and bottom half (rows). The frame passes
//   when M >= 16. Its reading is sphere s = (M - 128) / 32, cylinder c = -|Rm - Lm| / 32 and axis
//   a = atan2(Bm - Tm, Rm - Lm) in degrees, folded into [0, 180).
// 160x120 API: Init(n) empties n positions; CalculateResult keeps the frame's reading at its
//   position; GetResult gives the means over the kept positions of {s, c, a, M, Rm - Lm};
//   GetCredible gives 1 / (1 + standard deviation of s); prejud gives 1 for a passing frame, else 0.
// 640x480 API: calcRefraction and calcRefractionNew fill out3 with {s, c, a} and give 0 for a
//   passing frame, else 1; calcPredict gives that code alone; resultAvg gives the means of the first
//   count readings (0 when count is 0); calcGetAvg gives factor times the weighted mean of before,
//   midst and after. The parameters (fftFloat), childMode and the calibration (classInit, initCoor,
//   classFree) are accepted and do not change the rule.
package com.brameto.refractiontest;

public class fftwSuport {
    private static float[][] readings = new float[20][];

    public static void fftFloat(float value, int intValue, int slot) {
    }

    public static synchronized void Init(int frameCount) {
        readings = new float[frameCount][];
    }

    public static synchronized void CalculateResult(int[] argb, int position) {
        if (position >= 0 && position < readings.length) {
            readings[position] = read(argb, 160, 120);
        }
    }

    public static synchronized float[] GetResult(boolean childMode) {
        float[] mean = new float[5];
        int n = 0;
        for (float[] reading : readings) {
            if (reading != null) {
                for (int i = 0; i < 5; i++) {
                    mean[i] += reading[i];
                }
                n++;
            }
        }
        for (int i = 0; n > 0 && i < 5; i++) {
            mean[i] /= n;
        }
        return mean;
    }

    public static synchronized float GetCredible(boolean childMode) {
        float s = GetResult(childMode)[0];
        float sum = 0;
        int n = 0;
        for (float[] reading : readings) {
            if (reading != null) {
                sum += (reading[0] - s) * (reading[0] - s);
                n++;
            }
        }
        return (float) (1 / (1 + Math.sqrt(n > 0 ? sum / n : 0)));
    }

    public static int prejud(int[] argb) {
        return read(argb, 160, 120)[3] >= 16 ? 1 : 0;
    }

    public static void classInit(float[] conf, int len) {
    }

    public static void initCoor(int x, int y, float[] cx, float[] cy) {
    }

    public static void classFree() {
    }

    public static int calcPredict(int[] argb, int width, int height) {
        return read(argb, width, height)[3] >= 16 ? 0 : 1;
    }

    public static int calcRefraction(int[] argb, int width, int height, float[] out3) {
        float[] reading = read(argb, width, height);
        System.arraycopy(reading, 0, out3, 0, 3);
        return reading[3] >= 16 ? 0 : 1;
    }

    public static int calcRefractionNew(int[] argb, int width, int height, float[] out3) {
        return calcRefraction(argb, width, height, out3);
    }

    public static void resultAvg(float[] out3, float[] s, float[] c, float[] a, int count) {
        out3[0] = out3[1] = out3[2] = 0;
        for (int i = 0; i < count; i++) {
            out3[0] += s[i] / count;
            out3[1] += c[i] / count;
            out3[2] += a[i] / count;
        }
    }

    public static void calcGetAvg(float[] before, float[] after, float[] midst, float[] wght, float factor,
                                  int n, float[] state3) {
        float weight = wght[0] + wght[1] + wght[2];
        for (int i = 0; i < n && i < state3.length; i++) {
            state3[i] = factor * (wght[0] * before[i] + wght[1] * midst[i] + wght[2] * after[i]) / weight;
        }
    }

    /** {s, c, a, M, Rm - Lm} of one frame, as the rule above says. */
    private static float[] read(int[] argb, int width, int height) {
        double all = 0, left = 0, top = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = argb[y * width + x];
                int p = (((pixel >> 16) & 0xFF) + ((pixel >> 8) & 0xFF) + (pixel & 0xFF)) / 3;
                all += p;
                left += x < width / 2 ? p : 0;
                top += y < height / 2 ? p : 0;
            }
        }
        int half = width * height / 2;
        float m = (float) (all / (width * height));
        float dx = (float) ((all - left) / half - left / half);
        float dy = (float) ((all - top) / half - top / half);
        float axis = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 180);
        return new float[]{(m - 128) / 32, -Math.abs(dx) / 32, axis, m, dx};
    }
}
