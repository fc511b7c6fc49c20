/*
 * Growable char buffer that receives the output of one Format and converts each argument according
 * to its conversion letter. appendArg dispatches on the letter, appending through append and
 * appendString, then pads the new text to the owning Format's width with spaces or zeros, on the
 * left unless left-justified. Numbers are written least significant digit first and flipped in
 * place by reverse. appendThrowable writes an exception, its causes and a filtered stack trace.
 */
package flipboard.util;

final class Format$CharBuf implements CharSequence {

	char[] chars;
	int count;
	final Format format;

	Format$CharBuf(Format format, int size) {
		this.format = format;
		chars = new char[size];
	}

	@Override
	public final char charAt(int position) {
		// Only the first count chars are content; the rest of the array is spare capacity.
		if (position >= count)
			throw new IndexOutOfBoundsException(position + " >= limit=" + count);
		return chars[position];
	}

	@Override
	public final CharSequence subSequence(int i, int i1) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final int length() {
		return count;
	}

	final void append(char ch) {
		// grow(count + 1) doubles the request, so single-char appends rarely reallocate.
		if (count == chars.length)
			grow(count + 1);
		chars[count++] = ch;
	}

	final void appendArg(char typeCode, Object arg) {
		int originalEnd = count;

		try {
			switch (typeCode) {
			case 'c': // character
				if (arg instanceof Character)
					append(((Character) arg).charValue());
				else
					append((char) (((Number) arg).intValue() & 0xffff));
				break;

			case 's': // string
				if (arg == null)
					arg = "null";

				// A Format argument is expanded into this same buffer through the owning Format's
				// appendFormatted rather than via toString.
				if (arg instanceof Format) {
					Format subformat = (Format) arg;
					int outerWidth = format.width;
					boolean outerZeroPad = format.zeroPad;
					boolean outerLeftJustify = format.leftJustify;
					format.appendFormatted(subformat.pattern, subformat.args);
					format.width = outerWidth;
					format.zeroPad = outerZeroPad;
					format.leftJustify = outerLeftJustify;
				} else {
					appendString(arg.toString());
				}
				break;

			case 'd': // decimal
			case 'u': // unsigned decimal
				long value;
				// Doubles are truncated through longValue and Floats through intValue, so 3.9
				// prints 3.
				if (arg instanceof Long || arg instanceof Double)
					value = ((Number) arg).longValue();
				else if (arg instanceof Integer || arg instanceof Float)
					value = ((Number) arg).intValue();
				else if (arg instanceof Short)
					value = ((Number) arg).shortValue();
				else if (arg instanceof Byte)
					value = ((Number) arg).byteValue();
				else
					value = ((Number) arg).longValue();

				if (typeCode == 'u') {
					value = toUnsigned(arg, value);
				} else if (value < 0) {
					append('-');
					value = -value;
				}

				int digits = 0;
				// With grouping, 1234567 is written as "765,432,1" and reversed from insertAt to
				// "1,234,567"; a minus sign lies before insertAt, so it stays in front.
				int insertAt = count;
				do {
					// hack to add comma separators for integer values
					if (format.grouping && digits == 3) {
						append(',');
						digits = 0;
					}

					long r = value;
					// halving first reads a negative value as unsigned
					value = (r >>> 1) / (long) 5;
					append((char) ('0' + (r - value * 10)));
					digits++;
				} while (value != 0);

				reverse(insertAt);
				break;

			case 'x': // hex (lower case)
			case 'X': // hex (upper case)
				long hexVal = toUnsigned(arg, ((Number) arg).longValue());

				char[] hexDigits = (typeCode == 'X') ? Format.HEX_UPPER : Format.HEX_LOWER;
				int tmp = count;
				do {
					int digit = (int) (hexVal & 0xF);
					append(hexDigits[digit]);
					hexVal >>>= 4;
				} while (hexVal != 0);

				reverse(tmp);
				break;

			case 'f': // floating point numbers
				String start = Float.toString(((Number) arg).floatValue());
				// Precision truncates the Float.toString text instead of rounding: 3.14159f with
				// "%.2f" gives "3.14".
				if (format.precision >= 0) {
					int e = start.indexOf('E');
					String exponent = e < 0 ? "" : start.substring(e);
					if (e >= 0)
						start = start.substring(0, e);
					int len = start.length();
					int i = start.lastIndexOf('.');
					if (len - i > format.precision)
						start = start.substring(0, i + 1 + format.precision);
					start += exponent;
				}
				appendString(start);
				break;

			case 'E': // exception
			case 'e': // exception
				// 'e' prints compact frames and 'E' prints full frames on separate lines; a null
				// throwable prints "null".
				if (!appendThrowable((Throwable) arg, typeCode == 'E'))
					appendString("null");
				break;

			default:
				Format.logError(new IllegalArgumentException("%" + typeCode + ": not supported. SORRY!"));
				break;
			}
		} catch (ClassCastException cce) {
			// A wrong argument type logs an error and prints "???"; anything appended before the
			// cast failed is kept.
			Format.logError(new Format$Exception("%s not compatible with %%%s", arg.getClass(), typeCode));
			appendString("???");
		} catch (NullPointerException npe) {
			appendString("null");
		}

		/*
		 * take care of the width
		 */
		if (format.width > 0) {
			// Only this argument's chars count toward the width: for "%5s" with "ab" appendString
			// already padded to five, so widthDiff is 0, while "%5d" with 42 moves "42" right by
			// three and fills "   ".
			int charsToAdd = count - originalEnd;
			int widthDiff = format.width - charsToAdd;
			if (widthDiff > 0) {
				int replacementChar = format.zeroPad ? '0' : ' ';
				if (!format.leftJustify) {
					// right justify
					// a leading minus sign stays in front of the zeros
					if (replacementChar == '0' && charsToAdd > 0 && chars[originalEnd] == '-') {
						originalEnd++;
						charsToAdd--;
					}
					if (count + widthDiff >= chars.length)
						grow(count + widthDiff);
					System.arraycopy(chars, originalEnd, chars, originalEnd + widthDiff, charsToAdd);
					count += widthDiff;
					while (--widthDiff >= 0)
						chars[originalEnd++] = (char) replacementChar;
				} else {
					// left justify
					while (charsToAdd++ < format.width)
						append((char) replacementChar);
				}
			}
		}
	}

	/**
	 * Masks a value to its argument's own size, so a negative Integer reads as 32-bit two's
	 * complement: -1 gives 4294967295 ("ffffffff" in hex) rather than a 64-bit value.
	 */
	private static long toUnsigned(Object arg, long value) {
		if (arg instanceof Integer)
			return value & 0xFFFFFFFFL;
		else if (arg instanceof Short)
			return value & 0xFFFF;
		else if (arg instanceof Byte)
			return value & 0xFF;
		return value;
	}

	/**
	 * Reverses, in place, everything from start to the current end.
	 */
	private void reverse(int start) {
		int end = count;

		while ((end - start) >= 2) {
			char a = chars[start];
			chars[start++] = chars[--end];
			chars[end] = a;
		}
	}

	private void appendString(String value) {
		int valCharLen = value.length();
		int replacementChar = format.zeroPad ? '0' : ' ';

		// Strings are padded on the left here, so appendArg's later width step finds nothing more
		// to add for right-justified text.
		if (!format.leftJustify && format.width > 0) {
			int i = format.width - valCharLen;
			while (--i >= 0)
				append((char) replacementChar);
		}

		if (count + valCharLen >= chars.length)
			grow(count + valCharLen);
		value.getChars(0, valCharLen, chars, count);
		count += valCharLen;
	}

	/**
	 * Writes t with the format's width as its frame limit; no piece of the trace is padded to it.
	 */
	final boolean appendThrowable(Throwable t, boolean fullDump) {
		int limit = format.width;
		format.width = 0;
		boolean printed = appendThrowable(t, fullDump, limit);
		format.width = limit;
		return printed;
	}

	private boolean appendThrowable(Throwable t, boolean fullDump, int limit) {
		if (t == null)
			return false;

		// Causes are written first, recursively, so the root cause comes before the exceptions
		// wrapping it, joined by a newline or ", "; the return value says whether anything was
		// written.
		if (appendThrowable(t.getCause(), fullDump, limit))
			appendString(fullDump ? "\n" : ", ");
		boolean leftJustify = format.leftJustify;

		StackTraceElement[] stackTrace = t.getStackTrace();

		// A negative limit is used as its absolute value and zero means 20 frames.
		if (limit < 0)
			limit = -limit;
		else if (limit == 0)
			limit = 20;

		appendString(t.getClass().getName() + ": " + t.getLocalizedMessage());
		boolean firstFrame = true;
		boolean first = true;
		boolean printedDots = false;
		for (int i = 0; i < stackTrace.length && limit > 0; i++) {
			StackTraceElement ste = stackTrace[i];
			String className = ste.getClassName();

			// skip the formatter's own frames at the top of the stack
			if (first) {
				if (className.startsWith("flipboard.util.Format"))
					continue;
				first = false;
			}

			String str2Append;
			// Frames from flipboard classes, or every frame when left-justified, count against the
			// limit; each run of other frames collapses into a single "...".
			if (leftJustify || className.startsWith("flipboard.")) {
				if (fullDump)
					str2Append = ste.toString();
				else {
					int d = className.lastIndexOf('.');
					if (d >= 0)
						className = className.substring(d + 1);
					str2Append = Format.format("%s:%s:%d", className, ste.getMethodName(), ste.getLineNumber());
				}

				limit--;
				printedDots = false;
			} else {
				if (printedDots)
					continue;
				printedDots = true;
				str2Append = "...";
			}

			appendString(fullDump ? "\n    " : ", ");
			firstFrame = false;
			appendString(str2Append);
		}

		// firstFrame stays true when no frame was printed, e.g. for an empty stack trace.
		if (firstFrame)
			appendString("<no stack trace>");

		return true;
	}

	private void grow(int size) {
		// Allocates twice the requested size so repeated appends do not reallocate each time.
		char[] newChars = new char[size * 2];
		System.arraycopy(chars, 0, newChars, 0, count);
		chars = newChars;
	}

	@Override
	public final String toString() {
		return new String(chars, 0, count);
	}
}
