package com.belribex.lolicam;

/**
 * Converts the direction from point (a, b) to point (c, d) into a whole-degree angle between 0 and
 * 359.
 */
public final class AngleCalculator
{
	public static int calculateAngle(float a, float b, float c, float d)
	{
		float f = b;
		float g = a;
		double k = (((g + g) - a) == 0) ? 0.0d : (f - b) / ((g + g) - a);
		double m = (double) (d - b) / (c - a);
		// Because f equals b, k is zero for any nonzero a, so this is atan(|m|) in degrees. For
		// example, (10,10) to (20,20) gives m 1 and 45.
		double n = Math.atan(Math.abs(k - m) / (m * k + 1.0d)) / 3.141592653589793d;
		double double1 = n * 180.0d;
		if ((c > a) && (d < b)) {
			return (int) (360.0d - double1);
		}
		if ((c > a) && (d > b)) {
			return (int) double1;
		}
		if ((c < a) && (d > b)) {
			return (int) (180.0d - double1);
		}
		if ((c < a) && (d < b)) {
			return (int) (180.0d + double1);
		}
		if ((c == a) && (d < b)) {
			return 270;
		}
		if ((c == a) && (d > b)) {
			return 90;
		}
		if ((c < a) && (d == b))
			return 180;
		if (c > a) {
			if (d == b)
				return 0;
		}
		return 0;
	}
}
