package app.res;

/**
 * String resource id, the field named after its hexadecimal id.
 */
public abstract class StringResourceIds {
	/**
	 * 0x7f0e0000 is 2131623936, and adding entry 0xa2 (162) gives 2131624098.
	 */
	public static int string_7f0e00a2 = 2131624098;
}
