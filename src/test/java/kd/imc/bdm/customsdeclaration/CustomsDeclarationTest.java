/*
 * Tests the customs declaration connection form and list against the stub API server. It covers
 * filling name and tax number from the org, resetting the validation status when credentials
 * change, and verifying from the form and from the list. The validation status is 0 after a reset,
 * 2 on success and 1 on failure.
 */
package kd.imc.bdm.customsdeclaration;

import static kd.imc.bdm.ConsoleSupport.line;
import static kd.imc.bdm.ConsoleSupport.none;
import static kd.imc.bdm.ConsoleSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stub.server.OutsideApiServer;

public class CustomsDeclarationTest {

    /**
     * Each test gets its own server, started before and stopped after it, so a test may replace it
     * mid-run.
     */
    private OutsideApiServer server;

    @Before
    public void startServer() throws Exception {
        server = OutsideApiServer.start(Paths.get("stubs/server"), 18197, 80, 8082);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void openTakesNameAndTaxNumberFromCreateOrg() throws Exception {
        // After login, a new form takes the name and tax number of the creating org.
        List<String> out = run("login 1 2", "open bdm_customs_declaration", "show name taxnumber");
        line(out, "VALUE name=上海样例贸易有限公司");
        line(out, "VALUE taxnumber=91310000MA1FL2XY3K");
    }

    @Test
    public void useOrgFillsFromEnterpriseBaseInfoOrClears() throws Exception {
        // useorg 2 fills the fields; useorg 3 and null both clear them.
        List<String> out = run("open bdm_customs_declaration", "set useorg 2", "show name taxnumber", "set useorg 3", "show name taxnumber",
                "set useorg 2", "set useorg null", "show name taxnumber");
        assertEquals("VALUE taxnumber=91310000MA1FL2XY3K", out.get(2));
        assertEquals("VALUE name=", out.get(3));
        assertEquals("VALUE taxnumber=", out.get(4));
        assertEquals("[VALUE name=, VALUE taxnumber=]", out.subList(5, out.size()).toString());
    }

    @Test
    public void changingCredentialsResetsValidationOnce() throws Exception {
        // Changing two credentials shows the reset tip only once and sets validation back from 2
        // to 0.
        List<String> out = run("open bdm_customs_declaration pkId=401", "set validation 2", "set appkey x", "set secretkey y", "show validation");
        assertEquals(1, out.stream().filter(l -> l.equals("TIP 验证状态已更新为未验证，请重新验证")).count());
        line(out, "VALUE validation=0");
    }

    @Test
    public void formVerifySucceeds() throws Exception {
        List<String> out = run("open bdm_customs_declaration pkId=401", "item tbmain verify", "show validation");
        line(out, "SUCCESS 验证成功,请及时保存");
        line(out, "VALUE validation=2");
    }

    @Test
    public void listVerifyStoresEveryStatus() throws Exception {
        // List verify stores a status for every selected record, 2 for 401 and 1 for 402, and
        // reports an error only for 402.
        List<String> out = run("list bdm_customs_declaration", "select 0 1", "op verify", "query bdm_customs_declaration");
        assertTrue(line(out, "RESULT verify").endsWith("errors=[402:CD02：验证失败]"));
        assertEquals("{401=2, 402=1}", validations(out).toString());
    }

    @Test
    public void verifyFailures() throws Exception {
        // Record 402 fails, and after the secret changes it fails on a tax number mismatch; both
        // failures leave validation at 1.
        List<String> out = run("open bdm_customs_declaration pkId=402", "item tbmain verify", "show validation",
                "set secretkey s3cret", "item tbmain verify", "show validation", "op save", "close",
                "list bdm_customs_declaration", "select 1", "op verify");
        assertEquals("ERROR 验证失败", out.get(1));
        assertEquals("VALUE validation=1", out.get(2));
        assertEquals("ERROR 验证失败，税号不匹配", out.get(4));
        assertEquals("VALUE validation=1", out.get(5));
        assertTrue(line(out, "RESULT verify").endsWith("errors=[402:CD02：验证失败，税号不匹配]"));
        // Only the test address is served now: environment "1" (form and stored config) must miss it.
        server.stop();
        // Restarted without port 80.
        server = OutsideApiServer.start(Paths.get("stubs/server"), 18197, 8082);
        // The first form verify succeeds. Both the form verify after environment 1 is set and the
        // list verify of the saved record print 验证信息异常, and no list result line is printed.
        out = run("open bdm_customs_declaration pkId=401", "item tbmain verify", "set environment 1", "item tbmain verify",
                "op save", "close", "list bdm_customs_declaration", "select 0", "op verify");
        line(out, "SUCCESS 验证成功");
        assertEquals(2, out.stream().filter(l -> l.startsWith("ERROR 验证信息异常")).count());
        none(out, "RESULT verify");
    }

    private static Map<Long, String> validations(List<String> out) {
        // The last line is the ROWS query, and parsing starts at its first '['.
        String rows = out.get(out.size() - 1);
        Map<Long, String> map = new TreeMap<>();
        for (Object row : JSONArray.parseArray(rows.substring(rows.indexOf('[')))) {
            map.put(((JSONObject) row).getLong("id"), ((JSONObject) row).getString("validation"));
        }
        return map;
    }
}
