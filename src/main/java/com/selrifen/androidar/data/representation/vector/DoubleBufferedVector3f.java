/*
 * Keeps two copies of a 3-component vector and routes every overridden read or write to one of
 * them according to the calling thread. The thread stored in readingThread uses the buffer at
 * readFrom, and any other thread uses the buffer at writeTo. The buffer indices and the finished
 * flags are static, so every instance flips at once when swapVectorBuffer runs. A writer fills the
 * write buffers and calls setFinishedWriting; the swap then waits for that flag, exchanges the two
 * indices and clears the flag, so the next round of writes must signal again.
 */
package com.selrifen.androidar.data.representation.vector;

public class DoubleBufferedVector3f extends Vector3f
{
	private static final long serialVersionUID = 1L;
	/**
	 * Static indices into each instance's vectors array. swapVectorBuffer only ever sets them to 0
	 * and 1 in opposite order, and it flips them for all instances together.
	 */
	static volatile int readFrom = 0;
	static volatile int writeTo = 1;
	/**
	 * The two buffers. The inherited points array is separate from both, so methods not overridden
	 * here, such as add(float[]) or multiplyByVec3, act on points rather than on either buffer.
	 */
	private Vector3f[] vectors = new Vector3f[2];

	/**
	 * Compared by identity against the current thread in every routed method. While readingThread
	 * is null no thread matches, so all calls use the write buffer.
	 */
	public static Thread writingThread;
	public static Thread readingThread;

	/**
	 * Starts true so the first swap does not block. swapVectorBuffer waits only on
	 * finishedWriting, while finishedReading is only set and queried through its accessors.
	 */
	private static volatile boolean finishedWriting = true;
	private static volatile boolean finishedReading = true;

	/**
	 * Both buffers start as zero vectors, matching the zeroed points from the implicit super call.
	 */
	public DoubleBufferedVector3f()
	{
		this.vectors[0] = new Vector3f();
		this.vectors[1] = new Vector3f();
	}

	public DoubleBufferedVector3f(final float value)
	{
		super(value);
		this.vectors[0] = new Vector3f(value);
		this.vectors[1] = new Vector3f(value);
	}

	public DoubleBufferedVector3f(final float x, final float y, final float z)
	{
		super(x, y, z);
		this.vectors[0] = new Vector3f(x, y, z);
		this.vectors[1] = new Vector3f(x, y, z);
	}

	/**
	 * Each buffer gets its own copy of the components, so later writes to one buffer or to the
	 * source do not reach the other.
	 */
	public DoubleBufferedVector3f(final Vector3f vector)
	{
		super(vector);
		this.vectors[0] = new Vector3f(vector);
		this.vectors[1] = new Vector3f(vector);
	}

	/**
	 * The Vector3f constructor reduces the 4-component vector to three components, dividing by w
	 * when w is non-zero.
	 */
	public DoubleBufferedVector3f(final Vector4f vector)
	{
		super(vector);
		this.vectors[0] = new Vector3f(vector);
		this.vectors[1] = new Vector3f(vector);
	}

	/**
	 * Blocks the caller until a writer has called setFinishedWriting, then exchanges the indices.
	 * For example, readFrom 0 and writeTo 1 become readFrom 1 and writeTo 0, so what was just
	 * written becomes what the reading thread sees.
	 */
	public static void swapVectorBuffer()
	{
		while (!DoubleBufferedVector3f.finishedWriting)
		{
			try
			{
				// Sleeps for about 100 nanoseconds between polls. An interrupt is printed and the
				// loop keeps waiting.
				Thread.sleep(0, 100);
			}
			catch (final InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		if (DoubleBufferedVector3f.readFrom == 0)
		{
			DoubleBufferedVector3f.readFrom = 1;
			DoubleBufferedVector3f.writeTo = 0;
		}
		else
		{
			DoubleBufferedVector3f.readFrom = 0;
			DoubleBufferedVector3f.writeTo = 1;
		}

		// Cleared after the swap, so the next call waits until the writer finishes again.
		DoubleBufferedVector3f.finishedWriting = false;
	}

	public static boolean isFinishedWriting()
	{
		return DoubleBufferedVector3f.finishedWriting;
	}

	public static boolean isFinishedReading()
	{
		return DoubleBufferedVector3f.finishedReading;
	}

	public static void setFinishedWriting()
	{
		DoubleBufferedVector3f.finishedWriting = true;
	}

	public static void setFinishedReading()
	{
		DoubleBufferedVector3f.finishedReading = true;
	}

	public static void setReading()
	{
		DoubleBufferedVector3f.finishedReading = false;
	}

	public static void setWriting()
	{
		DoubleBufferedVector3f.finishedWriting = false;
	}

	/**
	 * Returns the chosen buffer's live array, so writes through it change only that buffer, not
	 * the other one or points.
	 */
	@Override
	public float[] ToArray()
	{
		float[] ret;

		// The reading thread sees the readFrom buffer, and any other thread, including every
		// thread before readingThread is set, sees writeTo. The same test picks the buffer in each
		// method below.
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			ret = this.vectors[DoubleBufferedVector3f.readFrom].ToArray();
		}
		else
		{
			ret = this.vectors[DoubleBufferedVector3f.writeTo].ToArray();
		}

		return ret;
	}

	@Override
	public void add(final Vector3f vector)
	{
		// Writes from the reading thread go to the read buffer, so other threads see them only
		// after a swap turns that buffer into the write buffer.
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			this.vectors[DoubleBufferedVector3f.readFrom].add(vector);
		}
		else
		{
			this.vectors[DoubleBufferedVector3f.writeTo].add(vector);
		}
	}

	@Override
	public void add(final float addition)
	{
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			this.vectors[DoubleBufferedVector3f.readFrom].add(addition);
		}
		else
		{
			this.vectors[DoubleBufferedVector3f.writeTo].add(addition);
		}
	}

	@Override
	public void subtract(final Vector3f vector)
	{
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			this.vectors[DoubleBufferedVector3f.readFrom].subtract(vector);
		}
		else
		{
			this.vectors[DoubleBufferedVector3f.writeTo].subtract(vector);
		}
	}

	@Override
	public void multiplyByScalar(final float scalar)
	{
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			this.vectors[DoubleBufferedVector3f.readFrom].multiplyByScalar(scalar);
		}
		else
		{
			this.vectors[DoubleBufferedVector3f.writeTo].multiplyByScalar(scalar);
		}
	}

	@Override
	public void normalize()
	{
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			this.vectors[DoubleBufferedVector3f.readFrom].normalize();
		}
		else
		{
			this.vectors[DoubleBufferedVector3f.writeTo].normalize();
		}
	}

	@Override
	public float getX()
	{
		float ret;

		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			ret = this.vectors[DoubleBufferedVector3f.readFrom].getX();
		}
		else
		{
			ret = this.vectors[DoubleBufferedVector3f.writeTo].getX();
		}

		return ret;
	}

	@Override
	public float getY()
	{
		float ret;

		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			ret = this.vectors[DoubleBufferedVector3f.readFrom].getY();
		}
		else
		{
			ret = this.vectors[DoubleBufferedVector3f.writeTo].getY();
		}

		return ret;
	}

	@Override
	public float getZ()
	{
		float ret;

		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			ret = this.vectors[DoubleBufferedVector3f.readFrom].getZ();
		}
		else
		{
			ret = this.vectors[DoubleBufferedVector3f.writeTo].getZ();
		}

		return ret;
	}

	@Override
	public void setX(final float x)
	{
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			this.vectors[DoubleBufferedVector3f.readFrom].setX(x);
		}
		else
		{
			this.vectors[DoubleBufferedVector3f.writeTo].setX(x);
		}
	}

	@Override
	public void setY(final float y)
	{
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			this.vectors[DoubleBufferedVector3f.readFrom].setY(y);
		}
		else
		{
			this.vectors[DoubleBufferedVector3f.writeTo].setY(y);
		}
	}

	@Override
	public void setZ(final float z)
	{
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			this.vectors[DoubleBufferedVector3f.readFrom].setZ(z);
		}
		else
		{
			this.vectors[DoubleBufferedVector3f.writeTo].setZ(z);
		}
	}

	@Override
	public float x()
	{
		float ret;

		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			ret = this.vectors[DoubleBufferedVector3f.readFrom].getX();
		}
		else
		{
			ret = this.vectors[DoubleBufferedVector3f.writeTo].getX();
		}

		return ret;
	}

	@Override
	public float y()
	{
		float ret;

		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			ret = this.vectors[DoubleBufferedVector3f.readFrom].getY();
		}
		else
		{
			ret = this.vectors[DoubleBufferedVector3f.writeTo].getY();
		}

		return ret;
	}

	@Override
	public float z()
	{
		float ret;

		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			ret = this.vectors[DoubleBufferedVector3f.readFrom].getZ();
		}
		else
		{
			ret = this.vectors[DoubleBufferedVector3f.writeTo].getZ();
		}

		return ret;
	}

	@Override
	public void x(final float x)
	{
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			this.vectors[DoubleBufferedVector3f.readFrom].setX(x);
		}
		else
		{
			this.vectors[DoubleBufferedVector3f.writeTo].setX(x);
		}
	}

	@Override
	public void y(final float y)
	{
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			this.vectors[DoubleBufferedVector3f.readFrom].setY(y);
		}
		else
		{
			this.vectors[DoubleBufferedVector3f.writeTo].setY(y);
		}
	}

	@Override
	public void z(final float z)
	{
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			this.vectors[DoubleBufferedVector3f.readFrom].setZ(z);
		}
		else
		{
			this.vectors[DoubleBufferedVector3f.writeTo].setZ(z);
		}
	}

	@Override
	public void setXYZ(final float x, final float y, final float z)
	{
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			this.vectors[DoubleBufferedVector3f.readFrom].setXYZ(x, y, z);
		}
		else
		{
			this.vectors[DoubleBufferedVector3f.writeTo].setXYZ(x, y, z);
		}
	}

	@Override
	public float dotProduct(final Vector3f inputVec)
	{
		float ret;

		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			ret = this.vectors[DoubleBufferedVector3f.readFrom].dotProduct(inputVec);
		}
		else
		{
			ret = this.vectors[DoubleBufferedVector3f.writeTo].dotProduct(inputVec);
		}

		return ret;
	}

	@Override
	public void crossProduct(final Vector3f inputVec, final Vector3f outputVec)
	{
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			this.vectors[DoubleBufferedVector3f.readFrom].crossProduct(inputVec,
				outputVec);
		}
		else
		{
			this.vectors[DoubleBufferedVector3f.writeTo].crossProduct(inputVec,
				outputVec);
		}
	}

	/**
	 * Returns a new plain Vector3f computed from the selected buffer, not a double-buffered one.
	 */
	@Override
	public Vector3f crossProduct(final Vector3f in)
	{
		Vector3f ret = null;

		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			ret = this.vectors[DoubleBufferedVector3f.readFrom].crossProduct(in);
		}
		else
		{
			ret = this.vectors[DoubleBufferedVector3f.writeTo].crossProduct(in);
		}

		return ret;
	}

	@Override
	public float getLength()
	{
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			return this.vectors[DoubleBufferedVector3f.readFrom].getLength();
		}
		else
		{
			return this.vectors[DoubleBufferedVector3f.writeTo].getLength();
		}
	}

	@Override
	public String toString()
	{
		if (Thread.currentThread() == DoubleBufferedVector3f.readingThread)
		{
			return this.vectors[DoubleBufferedVector3f.readFrom].toString();
		}
		else
		{
			return this.vectors[DoubleBufferedVector3f.writeTo].toString();
		}
	}

	/**
	 * Copies into both buffers whatever the calling thread, so the value holds on either side of
	 * the next swap.
	 */
	@Override
	public void clone(final Vector3f source)
	{
		this.vectors[DoubleBufferedVector3f.readFrom].clone(source);
		this.vectors[DoubleBufferedVector3f.writeTo].clone(source);
	}

	/**
	 * Both buffers receive the first three floats of source.
	 */
	@Override
	public void clone(final float[] source)
	{
		this.vectors[DoubleBufferedVector3f.readFrom].clone(source);
		this.vectors[DoubleBufferedVector3f.writeTo].clone(source);
	}

}
