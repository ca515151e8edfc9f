package com.selrifen.androidar.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;

public abstract class ObjectSerialisation {

	/**
	 * Reads an object from a stream
	 * 
	 * @return Object the object that was read, castable to the object type
	 *         that was written, or null on failure
	 */
	public static Object deserializeObject(final InputStream inputStream) {
		Object ret = null;
		Object object = null;
		try {

			final ObjectInputStream in = new ObjectInputStream(inputStream);
			object = in.readObject();
			in.close();
			ret = object;
		} catch (ClassNotFoundException cnfe) {
			Log.e("deserializeObject", "class not found error", cnfe);

		} catch (final OptionalDataException ode) {
			if (ode.eof) {
				ret = object;
			} else {
				Log.e("deserilizeObject",
						"Stream error, failed to deserialize object with "
								+ ode.length
								+ " bytes of primitives left available for reading. "
								+ ode.getMessage());
				ode.printStackTrace();
			}

		} catch (final IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 
	 * @param object
	 *            the object to write, to an serialisable OutputStream
	 * @return true when the object was written, false on failure
	 */

	public static boolean serializeObject(final Object object,
			final OutputStream outStream) {

		try {

			final ObjectOutput out = new ObjectOutputStream(outStream);
			out.writeObject(object);
			out.close();
			return true;

		} catch (final IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
	}
}
