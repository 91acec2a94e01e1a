package com.belribex.lolicam;

/**
 * Converts the direction from point (fromX, fromY) to point (toX, toY) into a whole-degree angle
 * between 0 and 359.
 */
public final class AngleCalculator
{
	public static int calculateAngle(float fromX, float fromY, float toX, float toY)
	{
		float f = fromY;
		float g = fromX;
		double k = (((g + g) - fromX) == 0) ? 0.0d : (f - fromY) / ((g + g) - fromX);
		double m = (double) (toY - fromY) / (toX - fromX);
		// Because f equals fromY, k is zero for any nonzero fromX, so this is atan(|m|) in degrees.
		// For example, (10,10) to (20,20) gives m 1 and 45.
		double n = Math.atan(Math.abs(k - m) / (m * k + 1.0d)) / 3.141592653589793d;
		double double1 = n * 180.0d;
		if ((toX > fromX) && (toY < fromY)) {
			return (int) (360.0d - double1);
		}
		if ((toX > fromX) && (toY > fromY)) {
			return (int) double1;
		}
		if ((toX < fromX) && (toY > fromY)) {
			return (int) (180.0d - double1);
		}
		if ((toX < fromX) && (toY < fromY)) {
			return (int) (180.0d + double1);
		}
		if ((toX == fromX) && (toY < fromY)) {
			return 270;
		}
		if ((toX == fromX) && (toY > fromY)) {
			return 90;
		}
		if ((toX < fromX) && (toY == fromY))
			return 180;
		if (toX > fromX) {
			if (toY == fromY)
				return 0;
		}
		return 0;
	}
}
