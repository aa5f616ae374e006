/*
 * Stand-in for the decoder of the tool that hid this project's strings; that decoder is not part
 * of the project. It decodes nothing: each id gives a placeholder made from the id alone, "#" and
 * the six upper-case hex digits of its bits 32 to 55, which shows as a caption and also parses
 * where a colour is read.
 */
package strings;

public final class StringDecoder {
	public static String decode(final long id) {
		return String.format("#%06X", (id >>> 32) & 0xFFFFFF);
	}
}
