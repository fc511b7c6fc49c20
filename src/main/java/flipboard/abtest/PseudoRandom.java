package flipboard.abtest;

import java.util.Random;

/**
 * Places an id (udid or user id) in a test: the same id and test always give the same number.
 */
public class PseudoRandom {

	/**
	 * Whether the number from 1 to range that this id draws for the test lies in lower..upper.
	 */
	public static boolean isInRange(int testId, String id, int range, int lower, int upper) {
		int value = new Random(id.hashCode() * 31L + testId).nextInt(range) + 1;
		return value >= lower && value <= upper;
	}
}
