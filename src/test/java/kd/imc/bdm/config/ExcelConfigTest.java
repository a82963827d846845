/*
 * Tests the Excel import configuration list and form and the mail template preview. It covers
 * enabling and disabling selected rows, uploading a template and downloading it back, and
 * downloading a generated default template, which it opens with POI to check its header rows.
 */
package kd.imc.bdm.config;

import static kd.imc.bdm.ConsoleSupport.line;
import static kd.imc.bdm.ConsoleSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelConfigTest {

    @Test
    public void enableAndDisableSelectedRows() throws Exception {
        // Six lines come out in all. The two queries must show both rows at status 0 at first, and
        // row 1 at status 1 after only it is enabled.
        List<String> out = run("list bdm_excel_config", "item toolbarap disable", "select 0 1", "item toolbarap disable",
                "item toolbarap enable", "query bdm_excel_config", "select 1", "item toolbarap enable", "query bdm_excel_config");
        assertEquals(6, out.size());
        assertTrue(out.get(2).matches("ROWS.*\"status\":\"0\".*\"status\":\"0\".*"));
        assertTrue(out.get(3).matches("ROWS.*\"status\":\"0\".*\"status\":\"0\".*"));
        assertTrue(out.get(5).matches("ROWS.*\"status\":\"0\".*\"status\":\"1\".*"));
    }

    @Test
    public void uploadKeepsLastUrlAndDownloadsIt() throws Exception {
        // a is empty and b holds "tpl"; both are uploaded in turn, and template_path must name b,
        // the later upload.
        File a = File.createTempFile("h1a", ".xlsx");
        File b = File.createTempFile("h1b", ".xlsx");
        a.deleteOnExit();
        b.deleteOnExit();
        Files.write(b.toPath(), "tpl".getBytes());
        List<String> out = run("open bdm_excel_config", "upload toolbarap " + a, "upload toolbarap " + b,
                "show template_path", "item toolbarap download_custom");
        // substring(20) drops "VALUE template_path=", keeping the stored path from upload/.
        String path = line(out, "VALUE template_path=upload/").substring(20);
        assertTrue(path.endsWith(b.getName()));
        // substring(4) drops "URL ", leaving a file: URL that must end with the stored path.
        String url = line(out, "URL file:").substring(4);
        assertTrue(url.endsWith(path));
        // The downloaded file has b's bytes.
        assertEquals("tpl", new String(Files.readAllBytes(new File(new URI(url)).toPath())));
    }

    @Test
    public void downloadBuildsDefaultTemplate() throws Exception {
        // The template_type value is key|name, and the generated file is named after the part
        // after the bar.
        List<String> out = run("open bdm_excel_config", "set template_type sim_original_bill|原始单据导入模板", "item toolbarap download");
        String url = line(out, "URL file:").substring(4);
        assertTrue(url.endsWith("原始单据导入模板.xlsx"));
        try (InputStream in = new URI(url).toURL().openStream(); XSSFWorkbook book = new XSSFWorkbook(in)) {
            // Row 0 holds display names and row 1 field keys. getLastCellNum is one past the last
            // cell, so the minus one reads the last key, ext_batch.
            Row names = book.getSheetAt(0).getRow(0);
            Row keys = book.getSheetAt(0).getRow(1);
            assertEquals("单据编号", names.getCell(0).getStringCellValue());
            assertEquals("billno", keys.getCell(0).getStringCellValue());
            assertEquals("ext_batch", keys.getCell(keys.getLastCellNum() - 1).getStringCellValue());
        }
    }

    @Test
    public void mailTemplatePreview() throws Exception {
        // The html control's state must be a whole document starting with <html, holding the
        // greeting and ending with </html>.
        String html = line(run("open bdm_mail_template_show", "show htmlap"), "VALUE htmlap state=<html");
        assertTrue(html.contains("尊敬的用户") && html.endsWith("</html>"));
    }
}
