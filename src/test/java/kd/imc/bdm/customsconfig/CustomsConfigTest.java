/*
 * Tests picking customs remark fields. The config form opens the field dialog, the transfer
 * control moves fields, OK closes it, and a returned selection opens the detail dialog and fills
 * the key and name fields. Save then stores a remark setting row linked to the saved config. The
 * field dialog's invoice mode and its initial selection are also checked.
 */
package kd.imc.bdm.customsconfig;

import static kd.imc.bdm.ConsoleSupport.line;
import static kd.imc.bdm.ConsoleSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class CustomsConfigTest {

    /**
     * Expected prefix of the field dialog line; its custom params JSON follows, starting at
     * selectFields.
     */
    private static final String D = "DIALOG bdm_customs_field_config bdm_customs_field_config 报关单备注字段选择 {\"selectFields\":";
    private static final String C = "CLOSED bdm_customs_field_config";

    /**
     * Runs the full pick-and-save flow and then the extra command m. The return line feeds the
     * field dialog's result back with keys, names and a selected map.
     */
    private static List<String> pick(String m) throws Exception {
        return run("open bdm_customs_config", "click fieldsettingbtn", "show transfercontainerap", "transfer transfercontainerap ieport,contractno", "click btnok",
                "return {\"displaySelectKeys\":\"ieport,contractno\",\"displaySelectNames\":\"进出口岸_合同协议号\",\"setSelectedMap\":{\"ieport\":\"x\"}}",
                "item tbmain bar_save", "query bdm_customs_remark_setting", m);
    }

    private static String pk(List<String> out) {
        // Pulls the single saved pk out of the save result line.
        return line(out, "RESULT save success=true").replaceAll(".*pks=\\[(\\d+)].*", "$1");
    }

    @Test
    public void dialogGetsConfigIdAndMap() throws Exception {
        // Before save, the dialog gets empty selectFields and configId. After save, it gets the
        // chosen keys, the new pk and setSelectedMap as a JSON string.
        List<String> out = pick("click fieldsettingbtn");
        line(out, D + "\"\",\"configId\":\"\"}");
        line(out, D + "\"ieport,contractno\",\"configId\":\"" + pk(out) + "\",\"setSelectedMap\":\"{\\\"ieport\\\":\\\"x\\\"}\"}");
    }

    @Test
    public void billFieldsReturnUp() throws Exception {
        List<String> out = pick("show remarkselectkeys remarkselectnames");
        String state = line(out, "VALUE transfercontainerap state=");
        // The transfer options begin billno then entryid and leave out remark.
        assertTrue(state.contains("\"id\":\"billno\",\"text\":\"单据编号\"},{\"disabled\":false,\"id\":\"entryid\""));
        assertTrue(!state.contains("\"remark\""));
        String dialog = line(out, "DIALOG bdm_customs_remark_model bdm_customs_remark_model 报关单已选备注字段详情");
        assertTrue(dialog.contains("\"displaySelectKeys\":\"ieport,contractno\"") && dialog.contains("\"displaySelectNames\":\"进出口岸_合同协议号\""));
        line(out, "VALUE remarkselectkeys=ieport,contractno");
        line(out, "VALUE remarkselectnames=进出口岸_合同协议号");
    }

    @Test
    public void invoiceMode() throws Exception {
        String o = "open bdm_customs_field_config formkey=invoice selectFields=invoiceno,buyername";
        // Invoice mode starts with invoiceno and buyername selected among 23 options. OK after a
        // transfer returns the new keys, and OK with no transfer returns the initial ones.
        List<String> out = run(o, "show transfercontainerap", "transfer transfercontainerap invoicecode,totaltax", "click btnok", o, "click btnok");
        String state = line(out, "VALUE transfercontainerap state=");
        assertEquals(23, state.split("\"id\"").length - 1);
        assertTrue(state.endsWith("\"selected\":[\"invoiceno\",\"buyername\"]}"));
        line(out, C + " invoicecode,totaltax");
        line(out, C + " invoiceno,buyername");
        // With no selectFields, closing returns nothing after the form id.
        assertEquals(C, run("open bdm_customs_field_config formkey=invoice", "click btnok").get(1));
    }

    @Test
    public void saveStoresSetting() throws Exception {
        List<String> out = pick("");
        // The stored row links configid to the saved pk and keeps setSelectedMap as its setting.
        assertTrue(line(out, "ROWS bdm_customs_remark_setting").endsWith("\"configid\":" + pk(out) + ",\"setting\":\"{\\\"ieport\\\":\\\"x\\\"}\"}]"));
    }

    @Test
    public void initSelectedEdges() throws Exception {
        // The unknown key zzz is dropped while the duplicate invoiceno is kept, in the given
        // order.
        line(run("open bdm_customs_field_config formkey=invoice selectFields=zzz,invoiceno,buyername,invoiceno", "click btnok"),
                C + " invoiceno,buyername,invoiceno");
    }
}
