/*
 * Tests the vehicle info form. The cases cover the login org as default, the goods pick limited to
 * codes 1 to 3 (which sets the tax rate and the policy list), the interplay of the policy flag,
 * policy and rate, byte limits checked on edit and again on save, the creator and modifier stamps,
 * and TaxRateUtil.checkPrivilegeType called directly. cn(n) builds n Chinese characters, which the
 * messages count as two bytes each.
 */
package kd.imc.bdm.vehicleinfo;

import static kd.imc.bdm.ConsoleSupport.line;
import static kd.imc.bdm.ConsoleSupport.none;
import static kd.imc.bdm.ConsoleSupport.run;
import static kd.imc.bdm.common.util.TaxRateUtil.checkPrivilegeType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class VehicleInfoTest {

    private static final String POLICIES = "按3%简易征收、简易征收减按1.5%计征";

    private static String cn(int n) {
        return String.join("", Collections.nCopies(n, "汉"));
    }

    private static void has(List<String> out, String text) {
        // Passes if any failed save result contains the text, and prints the whole output when
        // none does.
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.startsWith("RESULT save success=false") && l.contains(text)));
    }

    @Test
    public void newRecordTakesLoginOrg() throws Exception {
        line(run("login 1 2", "open bdm_vehicle_info", "show org"), "VALUE org=2");
    }

    @Test
    public void goodsPickFiltersVehicleCodesAndSetsRate() throws Exception {
        // Only goods 1, 2 and 3 are offered, so 4 is refused. Picking 2 clears the flag, offers
        // its two simple levy policies with the field disabled, and sets rate 0.10.
        List<String> out = run("open bdm_vehicle_info", "f7 goodscode 4", "f7 goodscode 2", "show taxpremark zzstsgl taxrate");
        line(out, "F7 goodscode [1, 2, 3]");
        line(out, "F7 goodscode 4 not offered");
        line(out, "VALUE taxpremark=0");
        line(out, "VALUE zzstsgl= enabled=false state=[\"按3%简易征收\",\"简易征收减按1.5%计征\"]");
        line(out, "VALUE taxrate=0.10");
    }

    @Test
    public void policyFlagTogglesPolicies() throws Exception {
        // With goods 2, flag 1 selects the first policy and fixes rate 0.03. Flag 0 clears the
        // policy and restores 0.10 as editable. Goods 1 offers a longer list.
        List<String> out = run("open bdm_vehicle_info", "f7 goodscode 2", "set taxpremark 1", "show zzstsgl taxrate",
                "set taxpremark 0", "show zzstsgl taxrate", "f7 goodscode 1", "set taxpremark 1", "show zzstsgl");
        line(out, "VALUE zzstsgl=按3%简易征收 enabled=true");
        line(out, "VALUE taxrate=0.03 enabled=false");
        line(out, "VALUE zzstsgl= enabled=false");
        line(out, "VALUE taxrate=0.10 enabled=true");
        line(out, "VALUE zzstsgl= enabled=true state=[\"免税\",\"不征税\",\"普通零税率\",\"按3%简易征收\"");
    }

    @Test
    public void rateRules() throws Exception {
        // Rate 0 forces the zero rate policy as the only choice. Rate 0.13 clears the value but
        // leaves that list. The 5% policy sets 0.05 locked, the tax-exempt policy leaves 0.05
        // editable, and the 1.5% policy sets 0.015.
        List<String> out = run("open bdm_vehicle_info", "f7 goodscode 1", "set taxrate 0", "show zzstsgl",
                "set taxrate 0.13", "show zzstsgl", "set taxpremark 1", "set zzstsgl 按5%简易征收", "show taxrate",
                "set zzstsgl 免税", "show taxrate", "f7 goodscode 2", "set taxpremark 1",
                "set zzstsgl 简易征收减按1.5%计征", "show taxrate");
        line(out, "VALUE zzstsgl=普通零税率 enabled=false state=[\"普通零税率\"]");
        line(out, "VALUE zzstsgl= enabled=false state=[\"普通零税率\"]");
        line(out, "VALUE taxrate=0.05 enabled=false");
        line(out, "VALUE taxrate=0.05 enabled=true");
        line(out, "VALUE taxrate=0.015 enabled=false");
    }

    @Test
    public void gbkLimitsOnEdit() throws Exception {
        // The limits are 60, 32 and 40 bytes. 30, 16 and 19 characters plus "AB" hit them exactly,
        // and one extra ASCII character exceeds each.
        List<String> out = run("open bdm_vehicle_info", "set brandmodel " + cn(30), "set producingarea " + cn(16),
                "set producingname " + cn(19) + "AB");
        none(out, "ERROR");
        out = run("open bdm_vehicle_info", "set brandmodel " + cn(30) + "A", "set producingarea " + cn(16) + "A",
                "set producingname " + cn(20) + "A");
        line(out, "ERROR 厂牌型号长度不能大于60个字节,一个汉字占两个字节");
        line(out, "ERROR 产地长度不能大于32个字节,一个汉字占两个字节");
        line(out, "ERROR 生产企业名称长度不能大于40个字节,一个汉字占两个字节");
    }

    @Test
    public void saveChecksAndStamps() throws Exception {
        // cn(17) is 34 bytes and cn(31) is 62, so both saves fail. The third save creates the
        // record with creator 2 and no modifier. After login 1, clearing the policy and pairing
        // the 3% policy with 0.13 both fail. Rate 0.03 then saves and stamps modifier 1 while
        // keeping creator 2.
        List<String> out = run("login 2 1", "open bdm_vehicle_info", "set producingname " + cn(21),
                "set producingarea " + cn(17), "op save", "set producingname 一汽", "set producingarea 长春",
                "set brandmodel " + cn(31), "op save", "set brandmodel EQ", "f7 goodscode 2", "set taxpremark 1",
                "op save", "query bdm_vehicle_info", "login 1 1", "set zzstsgl null", "op save",
                "set zzstsgl 按3%简易征收", "set taxrate 0.13", "op save", "set taxrate 0.03", "op save",
                "query bdm_vehicle_info");
        line(out, "RESULT save success=false pks=[] errors=[0:产地长度不能大于32个字节");
        line(out, "RESULT save success=false pks=[] errors=[0:厂牌型号长度不能大于60个字节");
        String created = line(out, "ROWS bdm_vehicle_info [{\"id\":");
        assertTrue(created, created.contains("\"goodsname\":\"二手货车\"") && created.contains("\"creater\":2,\"createdate\":")
                && !created.contains("modifier"));
        has(out, ":请按要求填写\"优惠政策内容\"。享受优惠政策时优惠政策内容不能为空]");
        has(out, ":优惠政策内容[按3%简易征收]与税率[0.13]不匹配]");
        String updated = out.get(out.size() - 1);
        assertTrue(updated, updated.contains("\"creater\":2") && updated.contains("\"modifier\":1,\"modifydate\":"));
    }

    @Test
    public void privilegeTypeChecks() {
        // An empty result means the input passes. A non-empty goods list must contain the policy.
        // With an empty list the tax-exempt policy accepts any rate, but the 5% policy still needs
        // 0.05. An empty rate matches no policy.
        assertEquals("", checkPrivilegeType(POLICIES, "按3%简易征收", "0.03"));
        assertEquals("", checkPrivilegeType(POLICIES, "简易征收减按1.5%计征", "0.015"));
        assertEquals("", checkPrivilegeType("", "免税", "0.13"));
        assertEquals("", checkPrivilegeType("", "按5%简易征收", "0.05"));
        assertEquals("优惠政策内容[免税]不是商品的优惠政策[" + POLICIES + "]之一", checkPrivilegeType(POLICIES, "免税", "0"));
        assertEquals("优惠政策内容[简易征收减按1.5%计征]与税率[0.03]不匹配", checkPrivilegeType(POLICIES, "简易征收减按1.5%计征", "0.03"));
        assertEquals("优惠政策内容[按5%简易征收]与税率[0.13]不匹配", checkPrivilegeType("", "按5%简易征收", "0.13"));
        assertEquals("优惠政策内容[按3%简易征收]与税率[]不匹配", checkPrivilegeType(POLICIES, "按3%简易征收", ""));
    }
}
