/*
 * TEST SHADOW (Robolectric): Robolectric's default ShadowBasicTagTechnology makes connect()/close()
 * only set a flag, so the tag is never marked connected and transceive() fails. This shadow runs
 * the framework's own code instead, which reaches the card stand-in (stubs/.../CardStandIn).
 * Use with @Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class}).
 */
package jp.co.pelvodex.nfc.allinone.standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowFrameworkTagTechnology {

    @RealObject
    protected Object realObject;

    @Implementation
    protected boolean isConnected() {
        return reflector(TechReflector.class, realObject).isConnected();
    }

    @Implementation
    protected void connect() throws IOException {
        reflector(TechReflector.class, realObject).connect();
    }

    @Implementation
    protected void reconnect() throws IOException {
        reflector(TechReflector.class, realObject).reconnect();
    }

    @Implementation
    protected void close() throws IOException {
        reflector(TechReflector.class, realObject).close();
    }

    @ForType(className = "android.nfc.tech.BasicTagTechnology")
    interface TechReflector {
        @Direct
        boolean isConnected();

        @Direct
        void connect() throws IOException;

        @Direct
        void reconnect() throws IOException;

        @Direct
        void close() throws IOException;
    }
}
