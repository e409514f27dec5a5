// Stand-in for the device's VPN interface under Robolectric (no TUN device on the JVM): VpnService.Builder parses its address strings with the JVM and establish() opens a stand-in tun descriptor.
package gojni;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    private static final AtomicInteger nextTun = new AtomicInteger(100);

    @RealObject private VpnService.Builder realBuilder;

    // The platform parses these with a libcore call the JVM lacks; numeric addresses need no lookup here.
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return realBuilder.addAddress(parse(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return realBuilder.addRoute(parse(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return realBuilder.addDnsServer(parse(address));
    }

    private static InetAddress parse(String address) {
        try {
            return InetAddress.getByName(address);
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad address: " + address);
        }
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        File file = File.createTempFile("tun", null);
        file.deleteOnExit();
        return new TunDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE), nextTun.getAndIncrement());
    }

    /** The stand-in interface has no kernel descriptor: detaching hands over its number once. */
    static final class TunDescriptor extends ParcelFileDescriptor {
        private final int number;
        private boolean detached;

        TunDescriptor(ParcelFileDescriptor file, int number) {
            super(file);
            this.number = number;
        }

        @Override
        public synchronized int detachFd() {
            if (detached) {
                throw new IllegalStateException("Already detached");
            }
            detached = true;
            return number;
        }
    }
}
