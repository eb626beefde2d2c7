/*
 * Maps enum ordinals to small case numbers (FACEBOOK 1, GOOGLE 2; Product 1, Developer 2) so other
 * code can switch on ints; any other constant maps to 0.
 */
package tv.lorvenor.auth.persnalcenter;

import kotlin.Metadata;

import tv.athena.thirdparty.api.ThirdPartyProduct;
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting;

@Metadata
public final class EnumSwitchMaps {
    /**
     * Sized by values().length, so every ordinal is a valid index.
     */
    public static final int[] THIRD_PARTY_PRODUCT_CASES = new int[ThirdPartyProduct.values().length];
    public static final int[] ENV_SETTING_CASES;

    static {
        THIRD_PARTY_PRODUCT_CASES[ThirdPartyProduct.FACEBOOK.ordinal()] = 1;
        THIRD_PARTY_PRODUCT_CASES[ThirdPartyProduct.GOOGLE.ordinal()] = 2;
        ENV_SETTING_CASES = new int[EnvSetting.values().length];
        ENV_SETTING_CASES[EnvSetting.Product.ordinal()] = 1;
        ENV_SETTING_CASES[EnvSetting.Developer.ordinal()] = 2;
    }
}
