/*
 * Builds a sqldev.dbanav URL for procedure HR.ADD_JOB_HISTORY over the SYSDBA connection and reads
 * it twice: through URLFileSystem's reader and through the URL's own stream. The reader's text
 * must be the whole create-or-replace source, and the stream's bytes, decoded as UTF-8, must equal
 * it.
 */
package oracle.dbtools.raptor.dba.navigator.net;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import oracle.ide.net.URLFileSystem;

import org.junit.jupiter.api.Test;

/** sqldev.dbanav URLs of stored PL/SQL read as its source, through the handlers that the manifest registers. */
class DbaUrlSourceTest {
    @Test
    void aProcedureUrlReadsItsSource() throws Exception {
        start();
        URL url = DBAURLFormatHelper.getURL(DBAURLFormatHelper.getURL("sqldev.dbanav", "IdeConnections#orcl_sysdba", null,
                                                                      "HR", "PROCEDURE"), "ADD_JOB_HISTORY");
        StringWriter text = new StringWriter();
        // transferTo copies the reader whole into the StringWriter, and try-with-resources closes
        // it afterwards.
        try (Reader r = URLFileSystem.createReader(url)) {
            r.transferTo(text);
        }
        assertTrue(text.toString().startsWith("create or replace\nPROCEDURE add_job_history\n  (  p_emp_id "));
        assertTrue(text.toString().endsWith("\nEND add_job_history;\n"));
        try (InputStream in = url.openStream()) {
            assertEquals(text.toString(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
