/*
 * Maps each EnvSetting ordinal to a switch case number: Developer to 1, Product to 2, and every
 * other constant to 0.
 */
package tv.lorvenor.analytics;

import kotlin.Metadata;

import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting;

/**
 * EnvSetting 枚举序号到 switch 分支的映射表
 */
@Metadata
public final class EnvSettingSwitchMap {
    public static final int[] ENV_SETTING_CASES = new int[EnvSetting.values().length];

    static {
        ENV_SETTING_CASES[EnvSetting.Developer.ordinal()] = 1;
        ENV_SETTING_CASES[EnvSetting.Product.ordinal()] = 2;
    }
}
