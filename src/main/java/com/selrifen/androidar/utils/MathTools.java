package com.selrifen.androidar.utils;

/**
 * Common math helpers.
 *
 */
public class MathTools {

	private static float EPSILON = 1.0f;

	/**
	 * Halves EPSILON until 1 - EPSILON / 2 no longer differs from 1 and caches
	 * the result.
	 * @return
	 */
	public static float findFloatEpsilon() {
		boolean found = false;
		if (EPSILON == 1.0f) {
			while (!found) {

				if ((1.0f - EPSILON / 2.0f) == 1.0f) {
					found = true;
				} else {
					EPSILON /= 2.0f;
				}
			}
		}
		return EPSILON;
	}
}
