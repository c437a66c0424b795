/*
 * Stand-in for the host transfer library's OCI Object Storage location (Swift API), a small working replacement of the
 * service: it keeps the objects of a URL https://<host>/v1/<namespace>/<bucket> as files under the directory that the
 * system property "objectstorage.dir" names (<java.io.tmpdir>/objectstorage when unset), in <namespace>/<bucket>/.
 * A bucket exists when its directory does; the host is not contacted.
 */
package oracle.dbtools.transfer.location;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.CopyOption;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;

public class OracleSwiftObjectStorage extends Location {
    private final Path m_namespace;

    private OracleSwiftObjectStorage(Path namespace) {
        m_namespace = namespace;
    }

    /** The directory that holds the namespaces. */
    public static Path getRoot() {
        return Path.of(System.getProperty("objectstorage.dir", Path.of(System.getProperty("java.io.tmpdir"), "objectstorage")
                                                                   .toString()));
    }

    /** The parts of a Swift URL's path after /v1/ (namespace, bucket, ...), or null for another URL. */
    private static String[] parts(String url) {
        try {
            String path = URI.create(url).getPath();
            return path != null && path.startsWith("/v1/") && path.length() > 4 ? path.substring(4).split("/") : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Tests that the URL names a bucket that exists. */
    public static LocationTestInfo testBucketUrl(String url, boolean verbose) {
        String[] parts = parts(url);
        if (parts == null || parts.length < 2) {
            return new LocationTestInfo(LocationTestInfo.Result.FAIL, "Not an Object Storage bucket URL: " + url, null);
        }
        if (!Files.isDirectory(getRoot().resolve(parts[0]).resolve(parts[1]))) {
            return new LocationTestInfo(LocationTestInfo.Result.FAIL, "404 Not Found: bucket " + parts[1], null);
        }
        return new LocationTestInfo(LocationTestInfo.Result.PASS, "OK", null);
    }

    /** The storage of the URL's namespace, or null when the URL is not one of Object Storage. */
    public static OracleSwiftObjectStorage find(String url) {
        String[] parts = parts(url);
        return parts == null ? null : new OracleSwiftObjectStorage(getRoot().resolve(parts[0]));
    }

    public void connect() throws IOException {
        if (!Files.isDirectory(m_namespace)) {
            throw new FileNotFoundException("401 Unauthorized: namespace " + m_namespace.getFileName());
        }
    }

    public void disconnect() {
    }

    /** Stores the stream as the object "<bucket>/<name>"; an existing object is replaced only when the options say so. */
    public void copy(InputStream in, String object, SimpleByteProgressMonitor monitor, CopyOption[] options) throws IOException {
        Path target = m_namespace.resolve(object).normalize();
        if (!target.startsWith(m_namespace) || !Files.isDirectory(m_namespace.resolve(object.split("/")[0]))) {
            throw new FileNotFoundException("404 Not Found: bucket of " + object);
        }
        if (Files.exists(target) && !Arrays.asList(options).contains(StandardCopyOption.REPLACE_EXISTING)) {
            throw new FileAlreadyExistsException(object);
        }
        Files.createDirectories(target.getParent());
        byte[] buf = new byte[64 * 1024];
        long done = 0;
        try (OutputStream out = Files.newOutputStream(target)) {
            for (int n; (n = in.read(buf)) > 0; done += n) {
                out.write(buf, 0, n);
                monitor.bytesDone(object, done + n);
            }
        }
    }
}
