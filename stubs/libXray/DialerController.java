// Stand-in for the Xray core's gomobile binding libXray (the native core can't be had here): the
// interface the core calls back for each socket it dials, so the app can protect it from the VPN.
package libXray;

public interface DialerController {
    boolean protectFd(long fd);
}
