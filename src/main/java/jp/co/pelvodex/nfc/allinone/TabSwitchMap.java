/*
 * Declares an empty class with no fields or methods.
 */
package jp.co.pelvodex.nfc.allinone;

class TabSwitchMap {
}
