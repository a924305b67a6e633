package spatial.grid;

public class Deviation {
	// Sample standard deviation from the count, the sum and the sum of squares.
	public static double deviation(int count, double sum, double sq) {
		if (count == 0) {
			return 0.0D;
		}
		if (count == 1) {
			return 0.0D;
		}
		if ((sum == 0.0D) && (sq == 0.0D)) {
			return 0.0D;
		}
		// This is count times the sum of squares minus the squared sum; rounding can push it
		// slightly below zero, and results under 0.001 are reported as zero.
		double tmp = count * sq - sum * sum;

		if (tmp < 0.0D) {
			return 0.0D;
		}
		double result = Math.sqrt(tmp / (count * (count - 1)));

		if (result < 0.001D) {
			return 0.0D;
		}
		if (Double.isNaN(result)) {
			throw new IllegalArgumentException("deviation is NaN");
		}
		return result;
	}
}
