/*
 * Tests the invoice title strategy form: seeding the name control on open, title search and tax
 * number updates from the control against the stub title service, picking customers in the
 * customer rows, maintaining the address and bank item rows, copying the default item on save, and
 * the save validator's branches. Most checks look up lines by content, not position.
 */
package kd.imc.bdm.invoicetitle;

import static kd.imc.bdm.ConsoleSupport.SAMPLE;
import static kd.imc.bdm.ConsoleSupport.line;
import static kd.imc.bdm.ConsoleSupport.run;
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.stub.Console;
import stub.server.OutsideApiServer;

public class InvoiceTitleTest {

    private static final String OPEN = "open bdm_invice_title_strate";
    /**
     * Expected prefix of the other-info dialog line; its params JSON follows.
     */
    private static final String DIALOG = "DIALOG bdm_title_other_info bdm_title_other_info {";
    /**
     * Prefix of a return command that hands a TitleOtherItem, given as JSON, back to the form.
     */
    private static final String ITEM = "return kd.imc.bdm.common.model.TitleOtherItem ";

    private static String has(List<String> out, String t) {
        // Returns the first line containing t anywhere, unlike line(), which matches at the start;
        // it throws NoSuchElementException if none matches.
        return out.stream().filter(l -> l.contains(t)).findFirst().get();
    }

    @Test
    public void openSeedsNameControl() throws Exception {
        // Opening record 301 pushes control data holding its buyer name and hides the name field
        // while eleschedule stays visible.
        List<String> out = run(OPEN + " pkId=301", "show name eleschedule");
        String data = line(out, "DATA epnamequery ");
        assertTrue(data.matches(".*inputStyle.*\"showSearchIcon\":\"none\".*\"buyerNameTxt\":\"上海海港物流有限公司\",\"pageId\".*"));
        line(out, "VALUE name=上海海港物流有限公司 visible=false");
        line(out, "VALUE eleschedule=false visible=true");
        // An added bdm_config row with key ele_schedule_config makes eleschedule hidden.
        String c = Files.write(Files.createTempFile("c", ".json"), "{\"bdm_config\":[{\"id\":13,\"type\":\"eleschedule\",\"key\":\"ele_schedule_config\",\"value\":\"x\"}]}".getBytes("UTF-8")).toString();
        line(Console.run(OPEN + "\nshow eleschedule", SAMPLE, c), "VALUE eleschedule=false visible=false");
    }

    @Test
    public void queryAndUpdateTitle() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a free port for the stub server.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        OutsideApiServer server = OutsideApiServer.start(Paths.get("stubs/server"), port);
        // The property points the title service at the local server; it is cleared in finally so
        // later tests do not see it.
        System.setProperty("imc.invoicecloud.url", "http://localhost:" + port);
        List<String> out;
        try {
            out = run(OPEN, "event epnamequery queryTitle 北京", "show name",
                    "event epnamequery updateBuyerTaxNo {\"name\":\"甲\",\"tax\":\"9111\"}", "show name taxno",
                    "event epnamequery updateBuyerTaxNo {\"name\":\"乙\",\"tax\":\"\"}", "show name taxno");
        } finally {
            server.stop();
            System.clearProperty("imc.invoicecloud.url");
        }
        // The search for 北京 returns three companies, counted by their taxNo keys.
        String data = has(out, "companyInfos");
        assertTrue(data.contains("北京星辰科技有限公司\",\"taxNo\":\"91110108MA01XC2K7P\"}"));
        assertEquals(3, data.split("taxNo").length - 1);
        // An update with an empty tax number changes the name but leaves taxno at 9111.
        assertEquals("[VALUE name=北京 visible=false, VALUE name=甲 visible=false, VALUE taxno=9111, VALUE name=乙 visible=false, "
                + "VALUE taxno=9111]", out.subList(3, 8).toString());
    }

    @Test
    public void customerPick() throws Exception {
        // Picks customers into two rows, clears row 0, switches buyer type, then logs in and opens
        // a fresh form to pick again.
        List<String> out = run(OPEN, "addrow cust", "f7 custom 2 0", "f7 custom 1 0", "show name taxno", "addrow cust",
                "f7 custom 3 1", "show name", "set custom null 0", "show cust", "set idcode 1", "set buyertype 2",
                "show taxno idcode", "login 1 2", OPEN, "addrow cust", "f7 custom 2 0");
        // The asserted F7 option lists are [1, 3] and [3] in the first form and [1, 2, 3] after
        // login.
        line(out, "F7 custom [1, 3]");
        assertTrue(has(out, "updateTitle").contains("\"buyername\":\"北京云端"));
        line(out, "VALUE taxno=91110108MA01XYZ12A");
        line(out, "F7 custom [3]");
        assertEquals(2, out.stream().filter("VALUE name=北京云端科技有限公司 visible=false"::equals).count());
        // Clearing custom blanks row 0's number, name and tax number, while row 1 keeps C003 and
        // its details.
        assertTrue(has(out, "ROWS cust").matches(".*\"customerno\":\"\",\"customername\":\"\",\"customertaxno\":\"\"},.*\"C003\",\"customername\":\"广州南方.*\"91440101MA5CUV56D\"}]"));
        // After idcode is set and buyer type 2 chosen, both taxno and idcode read empty.
        assertTrue(out.contains("VALUE taxno=") && out.contains("VALUE idcode="));
        line(out, "F7 custom [1, 2, 3]");
    }

    @Test
    public void otherItems() throws Exception {
        // Deleting with no row selected shows a tip, and the add dialog opens with empty params.
        // Blank address or bank show as 无. Default is 1 on the first row and 0 on the second until
        // set-default moves it to row 1. The edit dialog gets the row's item, and deleting row 0
        // removes the 工行 row.
        List<String> out = run(OPEN, "click delother", "click otheradd",
                ITEM + "{\"addr\":\"\",\"openingBank\":\"工行\",\"priority\":\"1\",\"isDefault\":true}",
                "click otheradd", ITEM + "{\"addr\":\"路\",\"priority\":\"2\"}", "show items", "select items 1",
                "click setotherdefault", "show items", "click otheredit",
                ITEM + "{\"operate\":\"edit\",\"selectRow\":1,\"addr\":\"新址\",\"priority\":\"3\"}",
                "show items", "select items 0", "click delother", "show items");
        line(out, "TIP 请选择一行数据");
        line(out, DIALOG + "}");
        List<String> rows = out.stream().filter(l -> l.startsWith("ROWS items")).collect(Collectors.toList());
        assertTrue(rows.get(0).matches(".*\"无\",\"itemopeningbank\":\"工行\".*\"1\"}.*\"路\",\"itemopeningbank\":\"无\".*\"0\"}]"));
        assertTrue(rows.get(1).matches(".*\"0\"}.*\"1\"}]"));
        String edit = line(out, DIALOG + "\"otherItem\"");
        // The edit dialog params hold the selected row's item with its selectRow, plus
        // operate=edit and the row index.
        assertTrue(edit.matches(".*\"addr\":\"路\".*\"isDefault\":true.*\"priority\":\"2\",\"selectRow\":1},\"operate\":\"edit\",\"row\":1}"));
        // After the edit, row 1 shows the new address and a numeric priority of 3.
        assertTrue(rows.get(2).matches(".*工行.*\"新址\",\"itemopeningbank\":\"无\".*\"priority\":3.*"));
        assertFalse(rows.get(3).contains("工行"));
    }

    @Test
    public void saveCopiesDefaultRow() throws Exception {
        List<String> out = run(OPEN, "click otheradd",
                ITEM + "{\"addr\":\"A\",\"openingBank\":\"B\",\"mobilePhone\":\"1\",\"email\":\"e\",\"priority\":\"1\",\"isDefault\":true}", "op save", "query bdm_invice_title_strate");
        line(out, "RESULT save success=true");
        // Save copies the default item's bank, address, phone and email into the header fields.
        assertTrue(has(out, "ROWS").contains("\"openingbank\":\"B\",\"addr\":\"A\",\"mobilephone\":\"1\",\"email\":\"e\""));
    }

    @Test
    public void validatorBranches() throws Exception {
        // A tax number already present in the sample data.
        String dup = "set taxno 91310115MA1H7AB34C";
        List<String> out = run(OPEN, "set taxno 9131-0115", "op save", dup, "op save", "set buyertype 3", dup, "op save",
                OPEN + " pkId=301", "click otheradd", ITEM + "{\"priority\":\"1\"}", "op save", "click otheradd",
                ITEM + "{\"priority\":\"1\",\"isDefault\":true}", "op save",
                OPEN, "set buyertype 2", "set name 李四", "op save", "set idcode 110101199001011234", "op save", "set idcode 9", "op save",
                "login 1 2", OPEN, dup, "op save");
        // Results in order: a bad tax format; a duplicate number; buyer type 3 accepting the same
        // number; record 301 with no default item failing; success with a default item; name 李四
        // duplicated with an empty id code, then with that id code; id code 9 passing; the same
        // number passing after login. The regex keeps the success flag and the first error, less
        // any id prefix.
        assertEquals("[false 请按要求填写\"税号\"。税号只能填写数字和字母。], false 纳税人识别号[91310115MA1H7AB34C]已存在], true ], "
                + "false 请设置一个默认的地址信息], true ], false 购方名称[李四]，身份证号[]已存在], "
                + "false 购方名称[李四]，身份证号[110101199001011234]已存在], true ], true ]]",
                out.stream().filter(l -> l.startsWith("RESULT")).map(l -> l.replaceAll(".*success=(\\w+).*errors=\\[(\\d+:)?", "$1 "))
                        .collect(Collectors.toList()).toString());
    }
}
