/**
 * Sine and cosine of each whole degree, fixed point with 16 fraction bits.
 */
public final class SinCosTable {
    public static final int[] sin = new int[360];
    public static final int[] cos = new int[360];

    static {
        for (int i = 0; i < 360; i++) {
            // Rounded to nearest: sin[90] is 65536 and sin[30] is 32768.
            sin[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 65536.0 + 0.5);
            cos[i] = (int) Math.floor(Math.cos(Math.toRadians(i)) * 65536.0 + 0.5);
        }
    }
}
