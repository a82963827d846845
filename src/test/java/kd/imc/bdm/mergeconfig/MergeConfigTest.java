/*
 * Drives the merge rule form and the original invoice match setting form through console scripts.
 * A dialog test clicks a button, checks the DIALOG line that opens (form, callback id, caption and
 * JSON parameters), and then answers with return, whose JSON sets a key field and a name field.
 * The other tests check the pair of deviation options, the change log written on save, rounding of
 * the percentage deviation and the clearing of dates.
 */
package kd.imc.bdm.mergeconfig;

import static kd.imc.bdm.ConsoleSupport.line;
import static kd.imc.bdm.ConsoleSupport.run;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class MergeConfigTest {

    /**
     * D is the fixed start of each field dialog line: the config form named as both form and
     * callback. The caption and the parameters follow it.
     */
    private static final String D = "DIALOG bdm_merge_field_config bdm_merge_field_config ";

    private static void values(List<String> out, String... v) {
        for (String s : v) {
            line(out, "VALUE " + s);
        }
    }

    @Test
    public void itemDefaults() throws Exception {
        // Merge keys are joined with commas and names with underscores, in the same order: five
        // fields each.
        values(run("open bdm_merge_rule_strategy", "show"), "itemmergekey=specification,unit,price,policylogo,policycontants",
                "itemmergename=规格型号_单位_单价_是否享受优惠_优惠政策内容");
    }

    @Test
    public void dialogsWritePair() throws Exception {
        // The last headconfig answers null, and show still reports a,b, so a null answer keeps the
        // earlier pair.
        List<String> out = run("open bdm_merge_rule_strategy",
                "click headconfig", "return {\"isBill\":true,\"selectKeys\":\"a,b\",\"selectNames\":\"A_B\"}",
                "click itemconfig", "return {\"isBill\":false,\"selectKeys\":\"c\",\"selectNames\":\"C\"}",
                "click clearconfig", "return {\"clearconfig\":\"x\",\"selectKeys\":\"e\",\"selectNames\":\"E\"}",
                "click headconfig", "return null", "show");
        line(out, D + "单据合并字段选择 {\"isBill\":true,\"selectFields\":\"\"}");
        // The item dialog receives the current item keys, here the defaults beginning with
        // specification.
        line(out, D + "明细合并字段选择 {\"isBill\":false,\"selectFields\":\"specification,");
        line(out, D + "清空字段 {\"isBill\":false,\"selectFields\":\"\",\"clearconfig\":\"clearconfig\"}");
        values(out, "billmergekey=a,b", "billmergename=A_B", "itemmergekey=c", "itemmergename=C", "clearitemkey=e", "clearitemname=E");
    }

    @Test
    public void deviationRules() throws Exception {
        String s = "show nodeviationmergerule deviationrewriterule";
        // Rule 1 sets nodeviationmergerule and clears deviationrewriterule, and rule 2 does the
        // reverse. subList(1, 5) skips the first output line.
        List<String> out = run("open bdm_merge_rule_strategy", "set deviationrule 1", s, "set deviationrule 2", s);
        assertEquals("[VALUE nodeviationmergerule=1, VALUE deviationrewriterule=, VALUE nodeviationmergerule=, VALUE deviationrewriterule=1]",
                out.subList(1, 5).toString());
    }

    @Test
    public void saveLogsChanges() throws Exception {
        // pkId=601 opens stored rule MR01. The first save logs the name and org changes. The
        // second save logs an empty change list under the new org. Saving a new form writes no
        // log, hence exactly two LOG lines.
        List<String> out = run("open bdm_merge_rule_strategy pkId=601", "set name 新规则", "set org 2", "op save", "op save",
                "open bdm_merge_rule_strategy", "op save");
        String log = "LOG bdm bdm_merge_rule_strategy 修改合并规则 组织[";
        line(out, log + "北京总部]，规则编号[MR01]修改：[规则名称:[默认合并规则]->[新规则]；组织:[北京总部]->[上海分公司]]");
        line(out, log + "上海分公司]，规则编号[MR01]修改：[]");
        assertEquals(2, out.stream().filter(l -> l.startsWith("LOG")).count());
    }

    @Test
    public void matchDefaultsAndDialogs() throws Exception {
        List<String> out = run("open bdm_match_oriinv_setting", "show",
                "click itemmatchconfig", "return {\"eventName\":\"itemmatchconfig\",\"selectKeys\":\"g\",\"selectNames\":\"G\"}",
                "click invoicematchconfig", "return {\"eventName\":\"invoicematchconfig\",\"selectKeys\":\"a\",\"selectNames\":\"A\"}", "show");
        // Each match field appears twice: first as the default shown on open, then as the value
        // from the dialog answer.
        values(out, "itemmatchfield=商品名称_税收分类合并编码", "invoicematchfield=发票种类", "itemmatchkey=g", "itemmatchfield=G", "invoicematchkey=a", "invoicematchfield=A");
        line(out, D + "匹配明细字段选择 {\"isBill\":false,\"selectFields\":\"goodsname,goodscode\",\"eventName\":\"itemmatchconfig\"}");
        line(out, D + "匹配发票字段选择 {\"isBill\":true,\"selectFields\":\"invoicetype\",\"eventName\":\"invoicematchconfig\"}");
    }

    @Test
    public void deviationAndClears() throws Exception {
        String v = "show deviation";
        // Percent values round to two places: 12.345 becomes 12.35 and 100.004 becomes 100.00. 150
        // raises the over-100% error yet still shows 150. Switching to amount clears the
        // deviation, and setting timerange back to 1 clears both dates.
        List<String> out = run("open bdm_match_oriinv_setting", "set deviationtype percent", "set deviation 12.345", v,
                "set deviation 100.004", v, "set deviation 150", v, "set deviationtype amount", v,
                "set timerange 3", "set starttime 2024-01-01", "set endtime 2024-02-01", "set timerange 1", "show starttime endtime");
        assertEquals("[VALUE deviation=12.35, VALUE deviation=100.00, ERROR 百分百不能大于100%, VALUE deviation=150, VALUE deviation=null, "
                + "VALUE starttime=null, VALUE endtime=null]", out.subList(1, 8).toString());
    }
}
