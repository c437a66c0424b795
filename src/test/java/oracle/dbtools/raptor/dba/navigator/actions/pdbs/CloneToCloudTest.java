/*
 * Runs Clone to Cloud on a PDB against a local SFTP server from DatabaseHost.startSftp, rooted in
 * a temporary cloudhost directory. Setup writes seeded random data files and an XML manifest for
 * PDB1 and PDB2 under oradata. Two system properties point the code at the host settings file and
 * at oradata; they are cleared after all tests. One test compares the copied files byte for byte
 * and checks that the unplug, plug and reopen statements come in order. The other captures SEVERE
 * records on the action's logger to see a clone refused before any unplug.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JDialog;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.jdbc.DatabaseHost;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Clone to Cloud of a PDB of the SYSDBA connection's CDB to the cloud CDB, whose host is an SFTP server rooted in a
 * temporary directory; the PDBs' data files and manifests are files under another one.
 */
class CloneToCloudTest {
    private static final List<String> FILES = List.of("system01.dbf", "sysaux01.dbf", "users01.dbf");
    /**
     * Logger of CloneToCloudActionClosure; the refusal test attaches a handler here to read its
     * SEVERE messages.
     */
    private static final Logger LOG = Logger.getLogger(CloneToCloudActionClosure.class.getName());
    private static Path oradata;
    private static Path host;
    private static SshServer server;
    private static String[] pdbs;

    @BeforeAll
    static void startTheCloudHost() throws Exception {
        Path dir = Files.createTempDirectory("clone");
        oradata = dir.resolve("oradata");
        host = dir.resolve("cloudhost");
        // A fixed seed makes the contents and sizes repeat from run to run; each file gets 100,000
        // plus nextInt(50_000), i.e. 100,000 to 149,999 bytes.
        Random random = new Random(12);
        for (String pdb : List.of("PDB1", "PDB2")) {
            Files.createDirectories(oradata.resolve("ORCL/" + pdb));
            for (String f : FILES) {
                byte[] data = new byte[100_000 + random.nextInt(50_000)];
                random.nextBytes(data);
                Files.write(oradata.resolve("ORCL/" + pdb + "/" + f), data);
            }
            // the manifest that the unplug writes (the database stand-in changes no files)
            Files.writeString(oradata.resolve("ORCL/" + pdb + "/" + pdb + ".XML"), "<PDB><pdbname>" + pdb + "</pdbname></PDB>");
        }
        // The destination directory exists on the host before any clone writes into it.
        Files.createDirectories(host.resolve("u01/oradata/CLOUD"));
        server = DatabaseHost.startSftp(0, host);
        Path hosts = dir.resolve("ssh-hosts.properties");
        // Maps the host name cloud_host to this server; the port is read back from the running
        // server.
        Files.writeString(hosts, "cloud_host.host=localhost\ncloud_host.port=" + server.getPort()
                                 + "\ncloud_host.user=oracle\ncloud_host.password=oracle\n");
        System.setProperty("ssh.hosts.file", hosts.toString());
        System.setProperty("oracle.oradata", oradata.toString());
        // The last segment is filled in by openClone for each PDB.
        pdbs = new String[] {connected(), "Container Database", "Pluggable Databases", null};
    }

    @AfterAll
    static void stopTheCloudHost() throws Exception {
        server.stop(true);
        System.clearProperty("ssh.hosts.file");
        System.clearProperty("oracle.oradata");
    }

    private static JDialog openClone(String pdb) {
        // Overwrites the shared array's last segment, so each call reuses the same path array.
        pdbs[3] = pdb;
        JDialog d = openAction("Clone to Cloud...", "Clone to Cloud", pdbs);
        // The cloud connection must be the only destination offered.
        assertEquals(List.of("orcl_cloud"), items(d, "destConn"));
        return d;
    }

    @Test
    void cloneAPdbToTheCloudAndPlugItBackIn() throws Exception {
        JDialog d = openClone("PDB1");
        int mark = dbMark();
        press(d, "Apply");
        assertEquals(DbaNavigatorResources.getString("PDB_MOVE_DONE_MSG"), dismiss(waitForDialog("Clone to Cloud Complete")));
        String src = oradata.resolve("ORCL/PDB1") + "/";
        for (String f : List.of("system01.dbf", "sysaux01.dbf", "users01.dbf", "PDB1.XML")) {
            // Each data file and the manifest must reach the CLOUD/PDB1 directory with the same
            // bytes; the file name is the failure message.
            assertArrayEquals(Files.readAllBytes(Path.of(src + f)), Files.readAllBytes(host.resolve("u01/oradata/CLOUD/PDB1/" + f)), f);
        }
        String db = dbSince(mark);
        int at = 0;
        for (String step : List.of("ALTER PLUGGABLE DATABASE PDB1 CLOSE IMMEDIATE",
                                   "ALTER PLUGGABLE DATABASE PDB1 UNPLUG INTO '" + src + "PDB1.XML'",
                                   "DROP PLUGGABLE DATABASE PDB1 KEEP DATAFILES",
                                   "compat := DBMS_PDB.CHECK_PLUG_COMPATIBILITY(?,?);",
                                   "CREATE PLUGGABLE DATABASE PDB1 USING '/u01/oradata/CLOUD/PDB1/PDB1.XML' SOURCE_FILE_NAME_CONVERT=('"
                                   + src + "','/u01/oradata/CLOUD/PDB1/') NOCOPY STORAGE UNLIMITED TEMPFILE REUSE",
                                   "ALTER PLUGGABLE DATABASE PDB1 OPEN READ WRITE",
                                   "CREATE PLUGGABLE DATABASE PDB1 USING '" + src + "PDB1.XML' SOURCE_FILE_NAME_CONVERT=NONE NOCOPY"
                                   + " STORAGE UNLIMITED TEMPFILE REUSE",
                                   "ALTER PLUGGABLE DATABASE PDB1 OPEN READ WRITE")) {
            // Each search starts where the last step was found, so the steps must appear in this
            // order: close, unplug, drop keeping the files, compatibility check, create and open
            // at the destination, then create and open again from the source manifest.
            at = db.indexOf(step, at);
            assertTrue(at >= 0, step);
        }
    }

    @Test
    void aDestinationWithAPdbOfThatNameRefusesTheCloneBeforeTheUnplug() {
        // A thread-safe list, because records are added by whichever thread logs them while this
        // thread polls it.
        List<String> severe = new java.util.concurrent.CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (r.getLevel() == Level.SEVERE) {
                    severe.add(r.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        LOG.addHandler(handler);
        try {
            JDialog d = openClone("PDB2");
            int mark = dbMark();
            press(d, "Apply");
            // Waits until the PDB_FAIL3 message is logged at SEVERE; no UNPLUG may have been sent
            // since the mark.
            waitFor("the refusal", () -> severe.contains(DbaNavigatorResources.getString("PDB_FAIL3")));
            assertFalse(dbSince(mark).contains("UNPLUG"));
        } finally {
            // Removed in finally so the handler does not keep collecting records in later tests,
            // even when an assertion fails.
            LOG.removeHandler(handler);
        }
    }
}
