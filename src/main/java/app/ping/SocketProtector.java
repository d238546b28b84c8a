/*
 * Dialer callback handed to the native proxy core. For each socket handle, it binds the socket to
 * the given network when there is one, and then exempts the socket from the VPN through the
 * service's protect.
 */
package app.ping;

import android.net.Network;
import android.net.VpnService;
import android.util.Log;

import com.quatetix.aurora.MainActivity;
import com.quatetix.aurora.PingVpnService;

import java.io.FileDescriptor;
import java.lang.reflect.Field;

import libXray.DialerController;

public final class SocketProtector implements DialerController {
    public final Network network;
    public final MainActivity activity;
    public final PingVpnService vpnService;

    public SocketProtector(Network network, MainActivity mainActivity, PingVpnService pingVpnService) {
        this.network = network;
        this.activity = mainActivity;
        this.vpnService = pingVpnService;
    }

    @Override
    public final boolean protectFd(long handle) {
        // The native handle is narrowed to an int file descriptor number.
        int fd = (int) handle;
        Network network = this.network;
        if (network != null) {
            int state = MainActivity.DEFAULT_STATE;
            // Wrap the raw socket number in a FileDescriptor so it can be bound to the network
            Object obj = null;
            try {
                obj = new FileDescriptor();
                // This uses reflection on the private descriptor field; if any step fails, the
                // descriptor stays null and binding is skipped without error.
                Field declaredField = FileDescriptor.class.getDeclaredField("descriptor");
                declaredField.setAccessible(true);
                declaredField.setInt(obj, fd);
            } catch (Throwable unused) {
                obj = null;
            }
            FileDescriptor fileDescriptor = (FileDescriptor) obj;
            if (fileDescriptor != null) {
                try {
                    network.bindSocket(fileDescriptor);
                } catch (Exception e) {
                    // A failed bind is only logged; protection below still runs.
                    Log.w("AuroraPing", "bindSocket: " + e.getMessage());
                }
            }
        }
        VpnService vpnService = this.vpnService;
        // Without a VPN service, the handle is reported as protected (true); otherwise protect's
        // own result is returned.
        return vpnService != null ? vpnService.protect(fd) : true;
    }
}
