/* Stand-in for the host's preference adapter: values under a root key, with names encoded as safe keys. */
package oracle.dbtools.raptor.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;

public abstract class RaptorHashStructureAdapter extends HashStructureAdapter {
    protected RaptorHashStructureAdapter(HashStructure hash) {
        super(hash);
    }

    protected abstract String getRootKey();

    protected HashStructure getRootHash() {
        return _hash.getOrCreateHashStructure(getRootKey());
    }

    protected static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    protected static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
