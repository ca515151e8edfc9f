package com.selrifen.androidar.utils;

/**
 * Average Filter for any count of float values.
 * 
 */
public class AverageFilterFloat {

	/**
	 * A "storage array" for float values: a float[AverageFilterFloat.size]
	 */
	protected float[] valueStorage;
	/**
	 * Number of values for combining with average
	 */
	protected int size;
	/**
	 * Number of Values currently in AverageFilter
	 */
	protected int numValuesStored = 0;
	/**
	 * running sum of the stored values
	 */
	protected float workingNumber = 0;

	private int headNumber = 0;
	private int tailNumber = 0;

	/**
	 * Constructor
	 * 
	 * @param size
	 */
	public AverageFilterFloat(final int size) {
		this.size = size;
		this.valueStorage = new float[size];
		init();
	}

	/**
	 * Resets all values in the working array
	 */
	private void init() {
		for (int i = 0; i < this.size; i++) {
			this.valueStorage[i] = 0;
		}
	}

	/**
	 * Add the new float value to the averageArray as new head value, increases
	 * the count of numValuesstored up to storageSize, starts withcutting of
	 * tail to keep size
	 * 
	 * @param newValue
	 *            float
	 */
	public void addValue(float newValue) {
		if (this.numValuesStored < this.size) {
			this.numValuesStored++;
		} else {
			this.workingNumber -= this.valueStorage[this.headNumber];
		}
		this.valueStorage[this.headNumber] = newValue;
		this.workingNumber += newValue;
		this.headNumber++;
		this.headNumber %= this.size;
	}

	/**
	 * Calculate the average of the stored values
	 * 
	 * @return
	 */
	public float calculateAverage() {
		return this.workingNumber / this.numValuesStored;
	}

	public int getSize() {
		return this.size;
	}

}
