/*
 * Smoke test that opens each listed form and two list views in one console script over the sample
 * data. It checks that no output line starts with EXCEPTION and that exactly one VIEW line is
 * printed per form and per list.
 */
package kd.imc.bdm;

import static kd.imc.bdm.ConsoleSupport.none;
import static kd.imc.bdm.ConsoleSupport.run;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ConsoleTest {

    @Test
    public void everyFormOpensWithoutException() throws Exception {
        String[] forms = {"bdm_bill_archive", "bdm_auto_issue", "bdm_excel_config", "bdm_mail_template_show", "bdm_customs_config",
                "bdm_customs_field_config", "bdm_customs_declaration", "bdm_merge_rule_strategy", "bdm_match_oriinv_setting",
                "bdm_invice_title_strate", "bdm_drawer_strategy_detail", "bdm_auto_task", "bdm_static_qrcode_setting", "bdm_vehicle_info"};
        StringBuilder script = new StringBuilder();
        for (String form : forms) {
            script.append("open ").append(form).append('\n');
        }
        // The two list commands are why the expected VIEW count is forms.length + 2.
        List<String> out = run(script.toString(), "list bdm_excel_config", "list bdm_static_qrcode_setting");
        none(out, "EXCEPTION");
        assertEquals(forms.length + 2, out.stream().filter(l -> l.startsWith("VIEW")).count());
    }
}
