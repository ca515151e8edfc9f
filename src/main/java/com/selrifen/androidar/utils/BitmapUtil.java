package com.selrifen.androidar.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers for texture upload. Each returns a new bitmap and leaves its argument alone, so
 * the caller decides when to recycle it. A null bitmap counts as needing no scaling and flips to
 * null, so a texture without an image stays empty.
 */
public class BitmapUtil
{
	public static boolean isPowerOfTwo(final Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return true;
		}
		return isPowerOfTwo(bitmap.getWidth()) && isPowerOfTwo(bitmap.getHeight());
	}

	/**
	 * Scales up to the next power of two in each dimension, so 100 x 64 becomes 128 x 64.
	 */
	public static Bitmap scaleToPowerOfTwo(final Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, nextPowerOfTwo(bitmap.getWidth()),
			nextPowerOfTwo(bitmap.getHeight()), true);
	}

	/**
	 * Mirrors top to bottom, since GL reads texture rows from the bottom up.
	 */
	public static Bitmap flipVertical(final Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return null;
		}
		final Matrix flip = new Matrix();
		flip.preScale(1.0f, -1.0f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip,
			false);
	}

	private static boolean isPowerOfTwo(final int n)
	{
		return n > 0 && (n & (n - 1)) == 0;
	}

	private static int nextPowerOfTwo(final int n)
	{
		int p = 1;
		while (p < n)
		{
			p <<= 1;
		}
		return p;
	}
}
