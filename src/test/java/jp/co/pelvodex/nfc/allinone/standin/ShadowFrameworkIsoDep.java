/*
 * TEST SHADOW (Robolectric): replaces Robolectric's ShadowIsoDep (which answers transceive from
 * canned responses) with the framework's own IsoDep code, which reaches the card stand-in.
 */
package jp.co.pelvodex.nfc.allinone.standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.nfc.tech.IsoDep;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(IsoDep.class)
public class ShadowFrameworkIsoDep extends ShadowFrameworkTagTechnology {

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        return reflector(IsoDepReflector.class, realObject).transceive(data);
    }

    @ForType(IsoDep.class)
    interface IsoDepReflector {
        @Direct
        byte[] transceive(byte[] data) throws IOException;
    }
}
