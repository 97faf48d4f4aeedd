package com.talnoria.esocialbike.mobileapp.util.optional;

import app.text.AppHelpers;

/**
 * Static null-handling helpers. The class cannot be instantiated.
 */
public class Nulls {

	private Nulls() {
		// avoid instance creation
	}

	/**
	 * @param <T>
	 *            Class to check for equality
	 * @param x
	 *            First instance of the class
	 * @param y
	 *            Second instance of the class
	 * @return true if the two instance (that can be null) are equals
	 */
	public static <T> boolean equals(final T x, final T y) {
		// Both null gives true. Otherwise x.equals(y) decides, so the result follows the equals
		// method of x.
		return ((x == null) ? (y == null) : x.equals(y));
	}

	/**
	 * @param <T>
	 *            Class type of the object
	 * @param object
	 *            Instance of the object
	 * @return the object itself if is not null
	 * @throws IllegalArgumentException
	 *             if object parameter is null
	 */
	public static <T> T validate(final T object) throws IllegalArgumentException {
		return validate(object, null);
	}

	/**
	 * @param <T>
	 *            Class type of the object
	 * @param object
	 *            Instance of the object
	 * @param objectName
	 *            Name of the object
	 * @return the object itself if is not null
	 * @throws IllegalArgumentException
	 *             if object parameter is null
	 */
	public static <T> T validate(final T object, final String objectName) throws IllegalArgumentException {
		if (object == null) {
			// Without a name, the generic message is used. With a name, the message includes that
			// name in quotes.
			if (objectName == null) {
				throw new IllegalArgumentException("The value is null");
			} else {
				throw new IllegalArgumentException(AppHelpers.concatThreeStrings("'", objectName, "' is null"));
			}
		}
		return object;
	}

	/**
	 * @param <T>
	 *            Class type of the first object instance
	 * @param firstValue
	 *            First instance
	 * @param secondValue
	 *            Second instance
	 * @return the first not null object instance, or null (if this is the result
	 *         of the check) if all instace are null
	 */
	public static <T> T complement(final T firstValue, final T secondValue) {
		// The first value wins whenever it is non-null. Example: complement(null, "b") gives "b",
		// complement("a", "b") gives "a", and two nulls give null.
		return (firstValue == null) ? secondValue : firstValue;
	}
}
