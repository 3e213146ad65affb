/*
 * Declares an empty package-private class with no fields or methods.
 */
package jp.co.pelvodex.nfc.allinone;

class InoutTypeSwitchMap
{
}
