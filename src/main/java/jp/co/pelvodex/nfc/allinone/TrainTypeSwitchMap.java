package jp.co.pelvodex.nfc.allinone;
