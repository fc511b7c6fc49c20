/*
 * Formats printf-like patterns into a Format$CharBuf without throwing on bad input. format builds
 * a Format and calls toString, which creates the buffer lazily and runs appendFormatted; for each
 * conversion appendFormatted stores width, precision and flags in this instance's fields, then
 * calls the buffer's appendArg, which reads them back through its format reference. Problems such
 * as malformed patterns or missing arguments go to logError, and formatting continues or stops
 * early. join and joinWith concatenate items with a separator.
 */
package flipboard.util;

/**
 * A simple printf-style replacement for java.util.Formatter.
 */
public class Format {
	public static String format(String pattern, Object... args) {
		return new Format(pattern, args).toString();
	}

	/**
	 * Concatenates a list of strings after converting them using toString().
	 * 
	 * @param separator
	 *            String to use as a separator (can be null)
	 * @param list
	 *            List of objects to be joined
	 * @return String containing all printable representations concatenated
	 *         using the supplied separator.
	 */
	public static String join(String separator, Iterable list) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (Object item : list) {
			// The separator goes before every item but the first, so a, b, c with "," gives
			// "a,b,c" and an empty list gives "".
			if (n++ > 0 && separator != null)
				sb.append(separator);
			sb.append(item.toString());
		}
		return sb.toString();
	}

	public static <T> String joinWith(String separator, Iterable<T> list, Format$Selector<T> selector) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (T item : list) {
			String s = selector.select(item);
			if (n++ > 0)
				sb.append(separator);
			sb.append(s);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// With no arguments the pattern is returned verbatim, so format("100%%") yields "100%%"
		// while format("100%%", x) yields "100%"; the built buffer is reused on later calls.
		if (args.length > 0 && buffer == null) {
			int fmtLength = pattern.length();
			// Starts at three times the pattern length; the buffer grows past that when needed.
			buffer = new Format$CharBuf(this, fmtLength * 3);
			appendFormatted(pattern, args);
		}
		return buffer == null ? pattern : buffer.toString();
	}

	Format$CharBuf buffer;
	/**
	 * Per-conversion state, reset by appendFormatted for each % spec and read by Format$CharBuf
	 * while that argument is appended.
	 */
	int width;
	int precision;
	boolean zeroPad;
	boolean grouping;
	boolean leftJustify;
	String pattern;
	Object args[];

	boolean widthFromArg;

	private Format(String fmt, Object... args) {
		pattern = fmt;
		this.args = args;
	}

	// package-visible constructor for Format$Exception
	Format(String fmt, Object[] args, byte unused) {
		this(fmt, args);
	}

	static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();
	static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();

	final void appendFormatted(String fmt, Object args[]) {
		// Next sequential argument; explicit "%n$" references do not advance it, so "%2$s %s"
		// prints the second argument, then the first.
		int nextArgNumber = 0;
		int fmtlen = fmt.length();
		int idx;

		for (int start = 0; start < fmtlen; start = idx + 1) {
			idx = start;
			char c = fmt.charAt(idx);

			if (c != '%') {
				buffer.append(c);
				continue;
			}

			// assume we're starting a new conversion block
			int argNumber = 0;
			width = 0;

			// A trailing "%" logs a malformed-format error and ends formatting, keeping what was
			// written, so "abc%" gives "abc".
			if (isOutOfBounds(++idx, fmtlen))
				return;

			c = fmt.charAt(idx);

			// parse argument number, or a width that doesn't start with a flag
			if (c >= '1' && c <= '9') {
				int number = c - '0';

				numberloop: while (++idx < fmtlen) {
					switch (c = fmt.charAt(idx)) {
					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
						number = number * 10 + (c - '0');
						continue;

					case '$':
						idx++;
						argNumber = number;
						break numberloop;

					default:
						// not an argument number, so it is the width
						width = number;
						break numberloop;
					}
				}
			}

			if (isOutOfBounds(idx, fmtlen))
				return;

			// check for flags
			widthFromArg = zeroPad = grouping = leftJustify = false;
			// Flags are parsed only when no width was found above; '0' never starts an argument
			// number, so "%05d" reaches here and sets zeroPad.
			if (width == 0) {
				flagloop: while (true) {
					switch (c = fmt.charAt(idx)) {
					case '0':
						zeroPad = true;
						break;
					case ',':
						grouping = true;
						break;
					case '-':
						leftJustify = true;
						break;
					case '*':
						widthFromArg = true;
						break;
					default:
						break flagloop;
					}
					if (++idx >= fmtlen)
						break;
				}
				if (isOutOfBounds(idx, fmtlen))
					return;

				// parse width measurement, like "100"
				width = 0;
				// '*' takes the width from the next sequential argument, which must be a Number.
				if (widthFromArg) {
					if (nextArgNumber >= args.length) {
						logError(new Format$Exception("missing argument for %s at index %d",
								fmt.substring(start, idx + 1), start));
					} else {
						width = ((Number) args[nextArgNumber++]).intValue();
					}
				} else {
					while (c >= '0' && c <= '9') {
						width = width * 10 + (c - '0');
						if (++idx >= fmtlen)
							break;
						c = fmt.charAt(idx);
					}
				}
			}
			if (isOutOfBounds(idx, fmtlen))
				return;

			// decode precision
			precision = -1;
			// Only %f uses precision, e.g. "%.2f" sets it to 2; -1 means none.
			if (c == '.') {
				precision = 0;
				while (++idx < fmtlen) {
					c = fmt.charAt(idx);
					if (c < '0' || c > '9')
						break;
					precision = precision * 10 + (c - '0');
				}
			}

			if (isOutOfBounds(idx, fmtlen))
				return;

			// %t and %T append the current stack trace through appendThrowable, with the width as
			// the frame limit.
			if (c == '%') {
				buffer.append('%');
			} else if (c == 't' || c == 'T') {
				// dump the current stack trace
				buffer.appendThrowable(new Format$Exception("dump stack"), c == 'T');
			} else {
				// general case - argument substitution
				if (argNumber > 0) {
					argNumber--; // convert from 1-based index to 0-based
					// note that we don't increment
				} else {
					argNumber = nextArgNumber++;
				}

				// A missing argument is logged and "???" is printed in its place.
				if (argNumber >= args.length) {
					logError(new Format$Exception("missing argument for %s at index %d",
							fmt.substring(start, idx + 1), start));
					buffer.appendArg('s', "???");
				} else {
					buffer.appendArg(c, args[argNumber]);
				}
			}
		}
	}

	private boolean isOutOfBounds(int idx, int len) {
		if (idx >= len) {
			logError(new Format$Exception("malformed format: %s at index %d", pattern, idx));
			return true;
		}
		return false;
	}

	/**
	 * Prints to standard output and returns, which is why callers carry on or return instead of
	 * throwing.
	 */
	static void logError(RuntimeException re) {
		// format problems are reported and skipped instead of thrown
		System.out.println("ERROR: suppressing format exception: " + re);
	}
}
