// Stand-in for the device's VPN interface under Robolectric (no TUN device on the JVM): VpnService.Builder parses its address strings with the JVM, establish() opens a stand-in tun descriptor and brings up the VPN network.
package gojni;

import android.app.ActivityThread;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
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

    /**
     * Unlike the platform, which rejects anything but a numeric address, getByName also takes a
     * host name and resolves it by lookup; a bad address ends in IllegalArgumentException either
     * way.
     */
    private static InetAddress parse(String address) {
        try {
            return InetAddress.getByName(address);
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad address: " + address);
        }
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        // As on a device: no interface for an app without the user's VPN consent.
        if (VpnService.prepare(ActivityThread.currentApplication()) != null) {
            return null;
        }
        File file = File.createTempFile("tun", null);
        file.deleteOnExit();
        int number = nextTun.getAndIncrement();
        bringUpVpnNetwork(number);
        return new TunDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE), number);
    }

    /** The tun in use and the default network it took over from. */
    private static long vpnTun = -1;
    private static NetworkInfo underlyingInfo;

    /** As on a device, the established tun brings up a VPN network that becomes the default one (callbacks are told). */
    private static synchronized void bringUpVpnNetwork(int tun) throws Exception {
        ConnectivityManager cm = ActivityThread.currentApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo active = cm.getActiveNetworkInfo();
        if (active == null || active.getType() != ConnectivityManager.TYPE_VPN) {
            underlyingInfo = active;
        }
        vpnTun = tun;
        setDefaultNetwork(cm, (NetworkInfo) Class.forName("org.robolectric.shadows.ShadowNetworkInfo")
                .getMethod("newInstance", NetworkInfo.DetailedState.class, int.class, int.class, boolean.class, boolean.class)
                .invoke(null, NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, true));
    }

    /** The engine closes the tun it was handed: its VPN network goes and the underlying one is the default again. */
    static synchronized void closeTun(long tun) {
        if (tun < 0 || tun != vpnTun) {
            return;
        }
        vpnTun = -1;
        try {
            setDefaultNetwork(ActivityThread.currentApplication().getSystemService(ConnectivityManager.class), underlyingInfo);
        } catch (Exception ignored) {
        }
    }

    /** Robolectric's ShadowConnectivityManager (reached by reflection: the stubs build without it) tells the callbacks. */
    private static void setDefaultNetwork(ConnectivityManager cm, NetworkInfo info) throws Exception {
        Network vpn = new Network(ConnectivityManager.TYPE_VPN);
        NetworkCapabilities caps = new NetworkCapabilities().addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, cm);
        shadow.getClass().getMethod("setActiveNetworkInfo", NetworkInfo.class).invoke(shadow, info);
        shadow.getClass().getMethod("setNetworkCapabilities", Network.class, NetworkCapabilities.class).invoke(shadow, vpn, caps);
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
