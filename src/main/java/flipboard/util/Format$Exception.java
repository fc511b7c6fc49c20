/*
 * Runtime exception whose message is built by Format, e.g. from "missing argument for %s at index
 * %d".
 */
package flipboard.util;

class Format$Exception extends RuntimeException {
	Format$Exception(String fmt, Object... args) {
		super(new Format(fmt, args, (byte) 0).toString());
	}
}
