/*
 * Drives the drawer strategy detail form through console scripts and checks the printed VALUE,
 * ROWS and notice lines. FORM fills every required field, so a script can then change one field at
 * a time, and SAVE presses the toolbar save button. runStored adds strategy 900 on top of the
 * sample data, which lets the tests hit a duplicate priority and edit a stored record. Each
 * permission error comes after a login command partway through a script.
 */
package kd.imc.bdm.issuesetting;

import static kd.imc.bdm.ConsoleSupport.SAMPLE;
import static kd.imc.bdm.ConsoleSupport.line;
import static kd.imc.bdm.ConsoleSupport.none;
import static kd.imc.bdm.ConsoleSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.stub.Console;

public class StrategyDetailTest {

    /**
     * Priority 3 is inside the 0 to 9 range tested in checksStopTheSave, and orgs 1,2 is stored as
     * two item rows, with useorg 1 and useorg 2.
     */
    private static final String FORM = "open bdm_drawer_strategy_detail\nset name 策略A\nset orgs 1,2\nset priority 3\n"
            + "set drawerstrategy 1\nset appointdrawer 1\nset payee 2\nset payeeedit 张三\nset reviewer 0";
    private static final String SAVE = "item toolbarap save";

    /** Runs on the sample plus strategy 900 (priority 5, a row without org and org 2, a saved filter). */
    private static List<String> runStored(String... lines) throws Exception {
        File data = File.createTempFile("strategy", ".json");
        data.deleteOnExit();
        // The filter_tag value is a JSON string inside JSON, so it carries two layers of escaping:
        // one for Java and one for JSON. Item 901 has no useorg, so the edit form lists only org 2
        // (orgs=[2]). Fields such as drawerstrategy "2,1,2" come back on the form as
        // drawerstrategy=2, payee=1 and reviewer=2.
        Files.write(data.toPath(), ("{\"bdm_drawer_strategy\":[{\"id\":900,\"number\":\"S9\",\"name\":\"旧\",\"priority\":5,"
                + "\"creator\":2,\"drawerstrategy\":\"2,1,2\",\"drawer\":\"李四\",\"payeeid\":2,\"payee\":\"张三\",\"reviewer\":\"王五\","
                + "\"filter_tag\":\"{\\\"filterRow\\\":[{\\\"compareType\\\":\\\"=\\\",\\\"fieldName\\\":\\\"billno\\\",\\\"value\\\":\\\"B9\\\"}]}\","
                + "\"item\":[{\"id\":901},{\"id\":902,\"useorg\":2}]}]}").getBytes(StandardCharsets.UTF_8));
        return Console.run(String.join("\n", lines), SAMPLE, data.getPath());
    }

    private static List<String> notices(List<String> out) {
        // Keeps only the TIP, ERROR, SUCCESS and EXCEPTION lines, in their original order, so that
        // assertEquals can compare the whole sequence of messages at once.
        return out.stream().filter(l -> l.matches("(TIP|ERROR|SUCCESS|EXCEPTION) .*")).collect(Collectors.toList());
    }

    @Test
    public void newFormHasNumberCreatorAndBillFilter() throws Exception {
        List<String> out = run("login 2 1", "open bdm_drawer_strategy_detail", "show number creator filtercontrol");
        // A new number is "No" followed by exactly 14 digits and cannot be edited; the creator is
        // 2, the user from the login command.
        assertTrue(line(out, "VALUE number=No").matches("VALUE number=No\\d{14} enabled=false"));
        line(out, "VALUE creator=2 enabled=false");
        assertTrue(line(out, "VALUE filtercontrol").contains("\"entity\":\"sim_original_bill\",\"fields\":[\"billno\""));
    }

    @Test
    public void saveStoresThenUpdatesAndNeedsGrant() throws Exception {
        // The first SAVE creates the record. After orgs is cut down to 1, the second SAVE updates
        // that same record. After the login, saving a fresh form is refused because the user lacks
        // the add permission.
        List<String> out = run(FORM, "filter filtercontrol billno = B001", SAVE, "show pk", "query bdm_drawer_strategy",
                "set orgs 1", SAVE, "query bdm_drawer_strategy", "login 2 1", FORM, SAVE);
        assertEquals(Arrays.asList("SUCCESS 保存成功", "SUCCESS 保存成功", "ERROR 无“bdm_drawer_strategy”的“新增”权限，请联系管理员。"),
                notices(out));
        assertFalse(line(out, "VALUE pk=").equals("VALUE pk=0"));
        // line picks the first ROWS line, which comes from the query after the first save.
        String first = line(out, "ROWS");
        // drawerstrategy "1,2,0" joins the drawerstrategy, payee and reviewer choices from FORM.
        // Creator 1 is the login in effect before any login command.
        for (String part : new String[] {"\"name\":\"策略A\"", "\"number\":\"No", "\"priority\":3", "\"creator\":1,\"createtime\"",
                "\"drawerstrategy\":\"1,2,0\"", "\"drawerid\":1,\"drawer\":\"管理员\"", "\"payee\":\"张三\"",
                "\\\"fieldName\\\":\\\"billno\\\",\\\"value\\\":\\\"B001\\\"", "\"useorg\":1},{", "\"useorg\":2}]"}) {
            assertTrue(part, first.contains(part));
        }
        // After the first ROWS line come the second save's SUCCESS line and then the second
        // query's ROWS line, hence the +2.
        String second = out.get(out.lastIndexOf(first) + 2);
        // Splitting on "number" gives one more piece than there are records. One record means the
        // second save updated the row rather than inserting a new one.
        assertEquals(1, second.split("\"number\"").length - 1);
        // The update replaces the item rows, so the row for org 2 is gone.
        assertTrue(second, second.contains("\"useorg\":1}]") && !second.contains("\"useorg\":2"));
    }

    @Test
    public void checksStopTheSave() throws Exception {
        // 26 Chinese characters count as 52 bytes at two bytes each, which is over the 50-byte
        // drawer limit. substring(0, 11) gives 22 bytes, which is over the 20-byte payee and
        // reviewer limits.
        String long26 = "一二三四五六七八九十一二三四五六七八九十一二三四五六";
        // Each SAVE fixes the previous complaint and reaches the next check, so the notices follow
        // the check order. Priorities 10 and -1 are refused and 9 is accepted. The final FORM
        // reuses number N1 after it was saved, so the save is refused as a duplicate number.
        List<String> out = run("open bdm_drawer_strategy_detail", "set number N1", SAVE, "set name X", SAVE, "set orgs 1",
                "set priority null", SAVE, "set priority 10", SAVE, "set priority -1", SAVE, "set priority 9", SAVE,
                "set drawerstrategy 1", SAVE, "set drawerstrategy 2", SAVE, "set draweredit " + long26, SAVE,
                "set draweredit 李四", SAVE, "set payee 2", "set payeeedit " + long26.substring(0, 11), SAVE,
                "set payeeedit 张三", SAVE, "set reviewer 2", "set revieweredit " + long26.substring(0, 11), SAVE,
                "set revieweredit 王五", SAVE, FORM, "set number N1", SAVE);
        assertEquals(Arrays.asList("TIP 策略名称必填", "TIP 适用组织必填", "TIP 优先级必填", "TIP 优先级必须为0到9之间的整数",
                "TIP 优先级必须为0到9之间的整数", "TIP 开票人必填", "TIP 指定开票人必填", "TIP 手工录入开票人必填",
                "TIP 手工录入开票人长度不能大于50个字节,一个汉字占两个字节", "TIP 收款人必填",
                "TIP 手工录入收款人长度不能大于20个字节,一个汉字占两个字节", "TIP 复核人必填",
                "TIP 手工录入复核人长度不能大于20个字节,一个汉字占两个字节", "SUCCESS 保存成功", "TIP 当前方案编码已存在。"), notices(out));
    }

    @Test
    public void orgsRepeatPriority() throws Exception {
        // org 1 only (the org-less row of S9 is skipped), org 2 shared at priority 5, another priority, itself again
        List<String> out = runStored(FORM, "set orgs 1", "set priority 5", SAVE, "set orgs 1,2", SAVE, "set priority 6", SAVE, SAVE);
        // The error names org 2 by its display name. Saving the same form again at priority 6
        // succeeds, because the form does not clash with itself.
        assertEquals(Arrays.asList("SUCCESS 保存成功", "ERROR 组织上海分公司已经存在优先级为5的开票人策略", "SUCCESS 保存成功",
                "SUCCESS 保存成功"), notices(out));
    }

    @Test
    public void editShowsStoredStrategyAndFilter() throws Exception {
        // Opening with id=900 loads the stored record. After the login, saving it is refused for
        // lack of the modify permission. A new form then shows an empty filter.
        List<String> out = runStored("open bdm_drawer_strategy_detail id=900", "show", "show filtercontrol", "login 2 1", SAVE,
                "open bdm_drawer_strategy_detail", "show filtercontrol");
        for (String value : new String[] {"pk=900", "number=S9", "name=旧", "creator=2", "orgs=[2]", "priority=5",
                "drawerstrategy=2", "draweredit=李四", "payee=1", "appointpayee=2", "reviewer=2", "revieweredit=王五"}) {
            line(out, "VALUE " + value);
        }
        line(out, "ERROR 无“bdm_drawer_strategy”的“修改”权限");
        // The first grid is the filter of the stored record and the second belongs to the new
        // form.
        List<String> grids = out.stream().filter(l -> l.startsWith("VALUE filtercontrol")).collect(Collectors.toList());
        assertTrue(grids.get(0).contains("\"filterRow\":[{\"compareType\":\"=\",\"fieldName\":\"billno\",\"value\":\"B9\"}]"));
        assertTrue(grids.get(1).contains("\"filterRow\":[]"));
        none(out, "EXCEPTION");
    }
}
