/*
 * Tests the auto-issue setting form: which fields the filter grid offers, how a bdm_config
 * extField value is read, what save stores for days and filter, and how a saved record is restored
 * on reopen. runWith adds a JSON data file of the test's own in front of the sample data.
 */
package kd.imc.bdm.autoissue;

import static kd.imc.bdm.ConsoleSupport.line;
import static kd.imc.bdm.ConsoleSupport.run;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import kd.bos.stub.Console;
import kd.imc.bdm.ConsoleSupport;

public class AutoIssueTest {

    /**
     * Expected field keys of the grid for sim_original_bill, in sorted order and closing the JSON
     * array, so any extra or missing field fails the contains check.
     */
    private static final String PRESET = "\"billsource\",\"buyername\",\"buyertaxno\",\"drawer\",\"ext_project\",\"invoiceamount\",\"invoicetype\","
            + "\"orgid\",\"remark\",\"systemsource\",\"textfield1\",\"textfield2\",\"textfield3\",\"textfield4\",\"textfield5\",\"totalamount\",\"totaltax\"]";

    /**
     * Writes the test's rows to a temporary JSON file and passes it to Console.run together with
     * the sample file.
     */
    private static List<String> runWith(String data, String... lines) throws Exception {
        File file = File.createTempFile("h2_", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        return Console.run(String.join("\n", lines), file.getPath(), ConsoleSupport.SAMPLE);
    }

    @Test
    public void gridOffersPresetConfiguredAndHeaderExtensionFields() throws Exception {
        String grid = line(run("open bdm_auto_issue", "show filtergridap"), "VALUE filtergridap");
        assertTrue(grid, grid.contains("\"entity\":\"sim_original_bill\",\"fields\":[" + PRESET));
    }

    @Test
    public void configEmptyPiecesAndDuplicates() throws Exception {
        // The value ",drawer,,remark," has empty pieces and names fields that are already listed.
        // The grid must still equal PRESET, so blanks add nothing and duplicates are not repeated.
        List<String> out = runWith("{\"bdm_config\":[{\"id\":91,\"type\":\"bdm_auto_issue\",\"key\":\"extField\",\"value\":\",drawer,,remark,\"}]}",
                "open bdm_auto_issue", "show filtergridap");
        assertTrue(out.toString(), line(out, "VALUE filtergridap").contains("\"fields\":[" + PRESET));
    }

    @Test
    public void saveStoresCheckedDaysAndFilter() throws Exception {
        List<String> out = run("open bdm_auto_issue", "set repeatmode month", "set day_1 true", "set day_15 true",
                "filter filtergridap buyername = 北京商贸", "op save", "query bdm_auto_issue");
        line(out, "RESULT save success=true");
        String rows = line(out, "ROWS bdm_auto_issue");
        // The order of the stored day list is not fixed, so both orders are accepted.
        assertTrue(rows, rows.contains("\"day\":\"1,15\"") || rows.contains("\"day\":\"15,1\""));
        // filter_tag holds the grid condition as a JSON string inside the row, hence the escaped
        // quotes.
        assertTrue(rows, rows.contains("\"filter_tag\":\"{\\\"filterRow\\\":[{\\\"compareType\\\":\\\"=\\\",\\\"fieldName\\\":\\\"buyername\\\",\\\"value\\\":\\\"北京商贸\\\"}]}\""));
    }

    @Test
    public void dayFollowsRepeatMode() throws Exception {
        // Saves three records. Week mode with week_7 and day_3 set stores only "7". Day mode
        // stores an empty day even with day_3 checked. Month mode with no day checked stores an
        // empty day.
        List<String> out = run("open bdm_auto_issue", "set repeatmode week", "set week_7 true", "set day_3 true", "op save", "close",
                "open bdm_auto_issue", "set repeatmode day", "set day_3 true", "op save", "close",
                "open bdm_auto_issue", "set repeatmode month", "op save", "query bdm_auto_issue");
        String rows = line(out, "ROWS bdm_auto_issue");
        assertTrue(rows, rows.contains("\"repeatmode\":\"week\",\"day\":\"7\""));
        assertTrue(rows, rows.contains("\"repeatmode\":\"day\",\"day\":\"\""));
        assertTrue(rows, rows.contains("\"repeatmode\":\"month\",\"day\":\"\""));
    }

    @Test
    public void reopenRestoresState() throws Exception {
        // Seeds record 92 in week mode with days "7,2" and a drawer filter. Reopening must check
        // week_7 and week_2, leave week_1 off, restore the condition and report modified=false, so
        // loading does not count as an edit.
        List<String> out = runWith("{\"bdm_auto_issue\":[{\"id\":92,\"repeatmode\":\"week\",\"day\":\"7,2\","
                + "\"filter_tag\":\"{\\\"filterRow\\\":[{\\\"compareType\\\":\\\"=\\\",\\\"fieldName\\\":\\\"drawer\\\",\\\"value\\\":\\\"张三\\\"}]}\"}]}",
                "open bdm_auto_issue pkId=92", "show filtergridap", "show");
        assertTrue(line(out, "VALUE filtergridap").endsWith("\"condition\":{\"filterRow\":[{\"compareType\":\"=\",\"fieldName\":\"drawer\",\"value\":\"张三\"}]}}"));
        line(out, "VALUE week_7=true");
        line(out, "VALUE week_2=true");
        line(out, "VALUE week_1=false");
        line(out, "VALUE modified=false");
    }
}
