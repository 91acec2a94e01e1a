package com.belribex.lolicam;

/**
 * Converts the direction from point (fromX, fromY) to point (toX, toY) into a whole-degree angle
 * between 0 and 359.
 */
public final class AngleCalculator
{
	public static int calculateAngle(float fromX, float fromY, float toX, float toY)
	{
		float startY = fromY;
		float startX = fromX;
		double referenceSlope = (((startX + startX) - fromX) == 0) ? 0.0d : (startY - fromY) / ((startX + startX) - fromX);
		double slope = (double) (toY - fromY) / (toX - fromX);
		// Because startY equals fromY, referenceSlope is zero for any nonzero fromX, so this is
		// atan(|slope|) in degrees. For example, (10,10) to (20,20) gives slope 1 and 45.
		double halfTurns = Math.atan(Math.abs(referenceSlope - slope) / (slope * referenceSlope + 1.0d)) / Math.PI;
		double degrees = halfTurns * 180.0d;
		if ((toX > fromX) && (toY < fromY)) {
			return (int) (360.0d - degrees);
		}
		if ((toX > fromX) && (toY > fromY)) {
			return (int) degrees;
		}
		if ((toX < fromX) && (toY > fromY)) {
			return (int) (180.0d - degrees);
		}
		if ((toX < fromX) && (toY < fromY)) {
			return (int) (180.0d + degrees);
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
