/*
 * Tests save validation on the auto-task form. It covers header fields required per task type, the
 * length and format checks on the comma-separated tax number list, and the checks on entry rows.
 * Each check reads the single save result line.
 */
package kd.imc.bdm.autotask;

import static kd.imc.bdm.ConsoleSupport.line;
import static kd.imc.bdm.ConsoleSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class AutoTaskTest {

    private static final String NO = "91110000MA01ABCD1X";

    /**
     * Opens a new form, runs the given lines, saves, and returns the save result line.
     */
    private static String save(String... lines) throws Exception {
        return line(run("open bdm_auto_task\n" + String.join("\n", lines) + "\nop save"), "RESULT save");
    }

    private static int bad(String text) {
        // Counts the 格式有误 errors. The -1 limit keeps trailing empty pieces, so a match at the end
        // still counts; "x格式有误y格式有误" splits into three pieces, giving 2.
        return text.split("格式有误", -1).length - 1;
    }

    @Test
    public void cleanTypeOneTaskIsSaved() throws Exception {
        String r = save("set name 任务", "set type 1", "set taxnos " + NO + ",91310000MA1FL2XY3K", "set appliertype 0",
                "set timeperiod 7", "addrow items", "set confirmtaxno " + NO + " 0", "set confirmname 北京样例 0");
        assertTrue(r, r.matches("RESULT save success=true pks=\\[[1-9]\\d*\\] errors=\\[\\]"));
    }

    @Test
    public void headerFieldsRequiredByType() throws Exception {
        // An empty form fails on name and type. Each type then adds its own required field: 0
        // needs the red confirmation source, 2 needs the entry date, and 1 needs both the applier
        // and the entry date.
        assertEquals("RESULT save success=false pks=[] errors=[0:名称不能为空, 0:任务类型不能为空]", save());
        assertTrue(save("set type 0").contains("[0:名称不能为空, 0:红字确认单来源不能为空]"));
        assertTrue(save("set type 2").contains("[0:名称不能为空, 0:录入日期不能为空]"));
        assertTrue(save("set type 1").endsWith("[0:名称不能为空, 0:申请方不能为空, 0:录入日期不能为空]"));
    }

    @Test
    public void taxNumberListLengthAndFormat() throws Exception {
        String head = "set name n\nset type 1\nset appliertype 0\nset timeperiod 7\nset taxnos ";
        StringBuilder longList = new StringBuilder(NO);
        // Appends ",NO" (19 characters) until the list passes 1000 characters. Only the length
        // error is reported, not format errors.
        while (longList.length() <= 1000) {
            longList.append(',').append(NO);
        }
        assertTrue(save(head + longList).endsWith("errors=[0:对方纳税人识别号最长1000个字符]"));
        // "a,,b," gives two format errors, so the empty pieces are not counted.
        assertEquals(2, bad(save(head + "a,,b,")));
        // Of the lowercase NO and the 16-, 15-, 17- and 20-digit numbers, exactly two are
        // rejected.
        String mixed = save(head + NO.toLowerCase() + ",1234567890123456,123456789012345,12345678901234567,12345678901234567890");
        assertEquals(mixed, 2, bad(mixed));
    }

    @Test
    public void entryRowsTaxNumberAndNameLength() throws Exception {
        // Fifty 一 characters are accepted while fifty-one exceed the 100-byte limit named in the
        // error. Row 1 lacks a tax number, and row 2 has a bad one plus the long name.
        String name50 = new String(new char[50]).replace('\0', '一');
        List<String> out = run("open bdm_auto_task", "set name n", "set type 2", "set timeperiod 7", "addrow items", "addrow items",
                "addrow items", "set confirmname " + name50 + " 0", "set confirmtaxno abc 1", "set confirmname " + name50 + "一 1",
                "set confirmtaxno " + NO + " 2", "op save", "query bdm_auto_task");
        assertEquals("RESULT save success=false pks=[] errors=[0:第1行对方企业税号必填, 0:第2行对方企业税号abc格式有误, 0:第2行对方企业名称"
                + name50 + "一超长（100字节）]", line(out, "RESULT save"));
        // A failed save stores no row.
        line(out, "ROWS bdm_auto_task []");
    }
}
