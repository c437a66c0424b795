/*
 * Part of the database stand-in: the machine the databases run on, as the project reaches it. The data files of the
 * pluggable databases lie under the directory that the system property "oracle.oradata" names (/u01/oradata when
 * unset); the seed's ORADATA() gives it. The host's SSH server is an Apache SSHD server with SFTP on localhost, rooted
 * in a directory, that takes any password; start one with
 *   main <port> <root directory>
 */
package oracle.jdbc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystem;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public final class DatabaseHost {
    private DatabaseHost() {
    }

    /** The directory of the pluggable databases' data files (an H2 function of the seed). */
    public static String oradata() {
        return System.getProperty("oracle.oradata", "/u01/oradata");
    }

    /** Starts an SSH server with SFTP on localhost at the port (0 for a free one) whose "/" is the root directory. */
    public static SshServer startSftp(int port, Path root) throws IOException {
        Files.createDirectories(root);
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> true);
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory() {
            @Override
            public Command createSubsystem(ChannelSession channel) {
                // a path may end in '/', as a host's own SFTP server takes it
                return new SftpSubsystem(channel, this) {
                    @Override
                    protected Path resolveFile(String path) throws IOException {
                        return super.resolveFile(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
                    }
                };
            }
        }));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.toAbsolutePath()));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        SshServer server = startSftp(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("SFTP on localhost:" + server.getPort() + ", rooted in " + Path.of(args[1]).toAbsolutePath());
        Thread.currentThread().join();
    }
}
