/*
 * Covers the static QR code setting form and its list through console scripts. The tests cover the
 * clock-based number, the phone and email input toggles, the org pick that fills enterprise and
 * tax number, the extension field dialog, the save checks, and the createqrcode operation and
 * preview link with their refusals. List tests act on sample record 501. The last test adds a
 * mobile cloud URL config row to reach that refusal.
 */
package kd.imc.bdm.staticqrcode;

import static kd.imc.bdm.ConsoleSupport.SAMPLE;
import static kd.imc.bdm.ConsoleSupport.line;
import static kd.imc.bdm.ConsoleSupport.none;
import static kd.imc.bdm.ConsoleSupport.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import kd.bos.stub.Console;

public class StaticQrCodeTest {

    private static final String FORM = "bdm_static_qrcode_setting";

    @Test
    public void openNumbersAndTogglesInputs() throws Exception {
        long before = System.currentTimeMillis();
        List<String> out = run("open " + FORM, "show number phone_input email_input", "set phone_visable true",
                "set phone_input true", "show phone_input", "set phone_visable false", "show phone_input",
                "set email_visable true", "show email_input");
        // The number is a millisecond timestamp, so it must fall between before and the time of
        // the check.
        long number = Long.parseLong(line(out, "VALUE number=").replaceAll("VALUE number=(\\d+) enabled=false", "$1"));
        assertTrue(number >= before && number <= System.currentTimeMillis());
        // Each shown field prints one line and set prints nothing, so the indices follow the show
        // commands. Visibility follows phone_visable, and hiding the phone field also resets
        // phone_input to false.
        assertEquals("VALUE phone_input=false visible=false", out.get(2));
        assertEquals("VALUE email_input=false visible=false", out.get(3));
        assertEquals("VALUE phone_input=true visible=true", out.get(4));
        assertEquals("VALUE phone_input=false visible=false", out.get(5));
        assertEquals("VALUE email_input=false visible=true", out.get(6));
    }

    @Test
    public void orgPickFillsEnterpriseAndTaxNo() throws Exception {
        // Org 2 fills enterprise 12 and its tax number. After picking org 3 the enterprise is
        // still 12.
        List<String> out = run("open " + FORM, "f7 org 2", "show epinfo taxno", "f7 org 3", "show epinfo taxno");
        assertEquals("VALUE epinfo=12", out.get(2));
        assertEquals("VALUE taxno=91310000MA1FL2XY3K", out.get(3));
        assertEquals("VALUE epinfo=12", out.get(5));
    }

    @Test
    public void fieldDialogReplacesBlankRowsAndLocks() throws Exception {
        // Two blank rows are added and only row 1 gets key k. The dialog receives the existing
        // keys ["k"], and the returned field fills the blank row 0 while row 1 stays, leaving
        // exactly two fieldkey entries. Both rows end up with key, type and value disabled.
        List<String> out = run("open " + FORM, "addrow static_qrcode_set_entry", "addrow static_qrcode_set_entry",
                "set fieldkey k 1", "click fieldname",
                "return [{\"fieldName\":\"备注\",\"fieldKey\":\"remark\",\"fieldType\":\"text\",\"required\":true,"
                        + "\"fieldValue\":\"x\",\"helpText\":\"h\",\"bizControl\":\"b\"}]",
                "show static_qrcode_set_entry fieldkey fieldtype fieldvalue");
        line(out, "DIALOG bdm_static_select_field selectFieldCallBack 选择扩展字段弹框 {\"fieldKeyList\":[\"k\"]}");
        String rows = line(out, "ROWS static_qrcode_set_entry");
        assertTrue(rows, rows.contains("\"fieldkey\":\"k\"") && rows.contains("{\"id\":0,\"fieldname\":\"备注\",\"fieldkey\":\"remark\","
                + "\"fieldtype\":\"text\",\"fieldrequired\":true,\"fieldvalue\":\"x\",\"helptext\":\"h\",\"bizcontrol\":\"b\"}"));
        assertEquals(2, rows.split("\"fieldkey\"").length - 1);
        for (String f : new String[] {"fieldkey", "fieldtype", "fieldvalue"}) {
            String l = line(out, "VALUE " + f + "=");
            assertTrue(l, l.contains("enabled#0=false") && l.contains("enabled#1=false"));
        }
    }

    @Test
    public void saveRules() throws Exception {
        // The saves meet, in turn, the missing org/enterprise/tax check, the duplicate config
        // check for org 1, and the repeated field key a. Record 501 then saves successfully.
        List<String> out = run("open " + FORM, "op save", "f7 org 1", "op save", "close",
                "open " + FORM, "f7 org 2", "set taxno T", "addrow static_qrcode_set_entry",
                "addrow static_qrcode_set_entry", "set fieldkey a 0", "set fieldkey a 1", "op save", "close",
                "open " + FORM + " pkId=501", "set qrcodestatus 1", "op save", "query " + FORM);
        line(out, "ERROR 组织、企业对象或税号不能为空！");
        line(out, "ERROR 当前组织税号对应的静态二维码配置数据已经存在！");
        line(out, "ERROR 不能够出现重复的字段键:[a]");
        line(out, "RESULT save success=true pks=[501]");
        // The stored row keeps qrcodestatus 0 although the script set 1, and has status C.
        assertTrue(line(out, "ROWS " + FORM + " [{\"id\":501,").contains("\"qrcodestatus\":\"0\",\"status\":\"C\""));
    }

    @Test
    public void createQrCodeOpensDialogAndRefreshes() throws Exception {
        // Row 0 is record 501. Answering the add dialog with null closes it, and then the list is
        // reloaded, so CLOSED and ROWS are the last two lines.
        List<String> out = run("list " + FORM, "select 0", "op createqrcode", "return null");
        line(out, "DIALOG bdm_add_qrcode bdm_add_qrcode 生成静态二维码 {\"pkId\":501,\"tableName\":\"" + FORM + "\"}");
        assertTrue(out.get(out.size() - 1).startsWith("ROWS " + FORM));
        assertEquals("CLOSED bdm_add_qrcode", out.get(out.size() - 2));
    }

    @Test
    public void previewLink() throws Exception {
        // The link on row 1 is refused as not audited. The link on row 0 opens the preview with
        // the record's org and enterprise names.
        List<String> out = run("list " + FORM, "link qrcodestatus 1", "link qrcodestatus 0", "return null");
        assertEquals("ERROR 当前记录还未审核，不能生成静态二维码", out.get(2));
        assertEquals("DIALOG bdm_createqrcode bdm_previewqrcode {\"pkId\":501,\"orgName\":\"北京总部\",\"rowIndex\":\"1\","
                + "\"orgNumber\":\"ORG01\",\"epName\":\"北京样例科技有限公司\"}", out.get(3));
        assertTrue(out.get(5).startsWith("ROWS " + FORM));
    }

    @Test
    public void createQrCodeRefusals() throws Exception {
        // With 501 disabled, createqrcode is refused in turn for: no selection, two rows selected,
        // row 2 already generated, row 1 not audited, and row 0 not enabled (also through the
        // link). After the login it is refused for lack of permission. No dialog ever opens.
        List<String> out = run("open " + FORM + " pkId=501", "set enable 0", "op save", "close", "list " + FORM,
                "op createqrcode", "select 0 1", "op createqrcode", "select 2", "op createqrcode", "select 1",
                "op createqrcode", "select 0", "op createqrcode", "link qrcodestatus 0", "login 2 1", "list " + FORM, "op createqrcode");
        String[] errors = {"还未勾选相关的记录", "只能够勾选一条记录生成静态二维码。", "当前记录已生成静态二维码", "当前记录还未审核，不能生成静态二维码",
                "当前记录未启用，不能生成静态二维码", "当前记录未启用，不能生成静态二维码", "无“" + FORM + "”的“生成二维码”权限，请联系管理员。"};
        // substring(6) drops the "ERROR " prefix.
        Object[] got = out.stream().filter(l -> l.startsWith("ERROR")).map(l -> l.substring(6)).toArray();
        assertArrayEquals(errors, got);
        none(out, "DIALOG");
        none(out, "EXCEPTION");

        File data = File.createTempFile("qrcode", ".json");
        data.deleteOnExit();
        // A bdm_config row for the mobile cloud URL key. With it, selected row 0 is refused with
        // the mobile cloud not initialized error. substring(6, 13) keeps the first seven
        // characters of each message.
        Files.write(data.toPath(), ("{\"bdm_config\":[{\"id\":12,\"type\":\"bdm_ismc_config_move\","
                + "\"key\":\"bdm_ismc_config_move_cloud_url\",\"value\":\"\"}]}").getBytes(StandardCharsets.UTF_8));
        out = Console.run(String.join("\n", "list " + FORM, "select 0", "op createqrcode", "login 2 1", "op createqrcode"),
                SAMPLE, data.getPath());
        got = out.stream().filter(l -> l.startsWith("ERROR")).map(l -> l.substring(6, 13)).toArray();
        assertArrayEquals(new Object[] {"未初始化移动云", "无“" + FORM.substring(0, 5)}, got);
        none(out, "DIALOG");
    }
}
