// Stand-in for a library that no package registry serves: only the two calls that
// com.obletix.definitions.utils.utilitary.UrlUtils makes, written from those callers.
package org.talend.daikon.security.url;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Tells whether a URL or an address points at this machine or its private network.
 */
public class URLUtils {

    private URLUtils() {
    }

    /**
     * True when any address that the URL's host resolves to is local; a host that does not
     * resolve is not local.
     */
    public static boolean isLocalUrl(URL url) {
        try {
            for (InetAddress address : InetAddress.getAllByName(url.getHost())) {
                if (isLocalAddress(address)) {
                    return true;
                }
            }
            return false;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * True for loopback, any-local (wildcard), link-local and site-local (private range) addresses.
     */
    public static boolean isLocalAddress(InetAddress inetAddress) {
        return inetAddress.isLoopbackAddress()
            || inetAddress.isAnyLocalAddress()
            || inetAddress.isLinkLocalAddress()
            || inetAddress.isSiteLocalAddress();
    }
}
