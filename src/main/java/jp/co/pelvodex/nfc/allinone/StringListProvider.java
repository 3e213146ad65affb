/*
 * getNames always returns null, so callers receive no array.
 */
package jp.co.pelvodex.nfc.allinone;

public final class StringListProvider {
    public String[] getNames() {
        return null;
    }
}
