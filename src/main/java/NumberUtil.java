/** Fixed-point arithmetic (16.16) for CLDC. */
public final class NumberUtil {
	public static int toFixed(int value) {
		return value << 16;
	}

	public static int toInt(int fixed) {
		return fixed >> 16;
	}

	public static int multiply(int a, int b) {
		// The long product has 32 fraction bits and the shift leaves 16, so 1.5 (0x18000) times
		// 2.0 (0x20000) gives 3.0 (0x30000).
		return (int) ((long) a * b >> 16);
	}

	public static int divide(int a, int b) {
		return (int) (((long) a << 16) / b);
	}
}
