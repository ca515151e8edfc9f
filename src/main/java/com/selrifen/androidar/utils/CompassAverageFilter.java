package com.selrifen.androidar.utils;

import android.util.Log;

/**
 * Average Filter for compass (and tilt or roll) readings: a moving average of
 * the last orderOfAverage values. The average is 0 until the first value is
 * added.
 */
public class CompassAverageFilter extends AverageFilterFloat {

	/** logs each value and the new average */
	private boolean showComment;

	/**
	 * @param orderOfAverage
	 *            number of values to average
	 * @param showComment
	 *            logs each value and the new average
	 */
	public CompassAverageFilter(final int orderOfAverage, final boolean showComment) {
		super(orderOfAverage);
		this.showComment = showComment;
	}

	/**
	 * Adds a reading.
	 * 
	 * @param newValue
	 */
	public void addValue(final double newValue) {
		addValue((float) newValue);
	}

	@Override
	public void addValue(final float newValue) {
		super.addValue(newValue);
		if (this.showComment) {
			Log.d("CompassAverageFilter", "value " + newValue + " average " + calculateAverage());
		}
	}

	@Override
	public float calculateAverage() {
		return this.numValuesStored == 0 ? 0 : super.calculateAverage();
	}
}
