package kd.imc.bdm.common.constant.table;

/**
 * 开票抬头相关表单标识
 */
public class InvIssueTitleConstant {

    /** 抬头其他信息弹窗 */
    public static final String OTHER_FORM = "bdm_title_other_info";
}
