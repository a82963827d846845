/*
 * Pairs a configuration type with a key, shaped like the type and key arguments of
 * ImcConfigUtil.getValue.
 */
package kd.imc.bdm.common.enums;

/**
 * 参数配置的类型与键
 */
public enum CacheKeyEnum {
    ELE_SCHEDULE_CONFIG("eleschedule", "ele_schedule_config");

    private final String configType;
    private final String configKey;

    CacheKeyEnum(String configType, String configKey) {
        this.configType = configType;
        this.configKey = configKey;
    }

    public String getConfigType() {
        return configType;
    }

    public String getConfigKey() {
        return configKey;
    }
}
