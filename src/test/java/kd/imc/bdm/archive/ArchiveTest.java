/*
 * Drives the archive form through console scripts over the sample data. It checks the
 * source-to-archive entity mapping, moving records with their entries between sim_original_bill
 * and sim_original_bill_arc and back, the checks that stop a move, and the link filter on the
 * archive list. Assertions read output lines by position, so adding or removing a script line that
 * prints shifts the indexes.
 */
package kd.imc.bdm.archive;

import static kd.imc.bdm.ConsoleSupport.line;
import static kd.imc.bdm.ConsoleSupport.none;
import static kd.imc.bdm.ConsoleSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ArchiveTest {

    /**
     * Every script built on OPEN starts with sim_original_bill as the source, which maps to
     * sim_original_bill_arc.
     */
    private static final String OPEN = "open bdm_bill_archive\nset sentity_key sim_original_bill";

    @Test
    public void mappingFillsArchiveEntity() throws Exception {
        // After tentity_key is set by hand to keep, switching to a source with no mapping shows a
        // tip and leaves keep in place.
        List<String> out = run(OPEN, "show tentity_key", "set tentity_key keep", "set sentity_key bdm_customer", "show tentity_key");
        assertEquals("VALUE tentity_key=sim_original_bill_arc", out.get(1));
        line(out, "TIP 未配置归档单据");
        assertEquals("VALUE tentity_key=keep", out.get(out.size() - 1));
    }

    @Test
    public void archiveAndRevokeMoveRecordsWithEntries() throws Exception {
        // After archive, ids 101 and 102 are gone from the source and appear in the archive with
        // their entry lines. After revoke, 101 has left the archive while 201, archived
        // beforehand, stays there.
        List<String> out = run(OPEN, "set billid 101,102", "item toolbarap archive", "query sim_original_bill",
                "query sim_original_bill_arc", "item toolbarap revoke", "query sim_original_bill", "query sim_original_bill_arc");
        none(out, "TIP");
        assertTrue(!out.get(1).contains("\"id\":101") && !out.get(1).contains("\"id\":102"));
        assertTrue(out.get(2).matches(".*\"id\":101,.*办公椅.*办公桌.*\"id\":102,.*打印纸.*"));
        assertTrue(out.get(3).matches(".*\"id\":101,.*办公椅.*\"id\":102,.*打印纸.*"));
        assertTrue(!out.get(4).contains("\"id\":101") && out.get(4).contains("\"id\":201"));
    }

    @Test
    public void linkQueryClearsBuiltInFilter() throws Exception {
        // With linkIds=201 the list shows 201 and not 202; the plain list afterwards shows 202 and
        // not 201.
        List<String> out = run("list sim_original_bill_arc linkIds=201", "list sim_original_bill_arc");
        assertTrue(out.get(1).contains("\"id\":201") && !out.get(1).contains("\"id\":202"));
        assertTrue(!out.get(3).contains("\"id\":201") && out.get(3).contains("\"id\":202"));
    }

    @Test
    public void checksStopTheMove() throws Exception {
        // Archive with no billid, archive to an unknown target and revoke from an unknown source
        // each produce their own tip. Record 101 is still in the source at the end.
        List<String> out = run(OPEN, "item toolbarap archive", "set billid 101", "item toolbarap other",
                "set tentity_key nosuch", "item toolbarap archive", "set sentity_key nosuch", "item toolbarap revoke",
                "query sim_original_bill");
        assertEquals("TIP 归档数据为空", out.get(1));
        assertEquals("TIP 归档单据错误", out.get(2));
        assertEquals("TIP 原单据错误", out.get(4));
        assertTrue(out.get(5).contains("\"id\":101"));
    }
}
