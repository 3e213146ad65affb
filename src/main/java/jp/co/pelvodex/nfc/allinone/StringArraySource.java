/*
 * getStrings returns null; callers receive no array from it.
 */
package jp.co.pelvodex.nfc.allinone;

public final class StringArraySource {
	public String[] getStrings() {
		return null;
	}
}
