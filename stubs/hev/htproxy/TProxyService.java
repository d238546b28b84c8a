// Stand-in for hev-socks5-tunnel's JNI entry hev.htproxy.TProxyService (the native tunnel can't be
// had here). Start checks what the native side needs before it runs: a readable config file naming
// a socks5 section, and a valid tun descriptor; it then counts as running until stopped. No packets
// are forwarded.
package hev.htproxy;

import java.io.File;
import java.nio.file.Files;

public final class TProxyService {
    public static final TProxyService INSTANCE = new TProxyService();

    private volatile boolean running;

    private TProxyService() {
    }

    public boolean TProxyStartService(String configPath, int fd) {
        if (fd < 0 || configPath == null) {
            return false;
        }
        File config = new File(configPath);
        try {
            if (!config.isFile() || !new String(Files.readAllBytes(config.toPath()), "UTF-8").contains("socks5")) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        running = true;
        return true;
    }

    public void TProxyStopService() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
