package tv.lorvenor.auth.persnalcenter;

import kotlin.Metadata;

import tv.athena.thirdparty.api.ThirdPartyProduct;
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting;

/**
 * Lookup tables from enum ordinal to a 1-based case number. Constants not listed stay 0 and fall
 * to the default branch. Sizing by values().length keeps the index in range when constants are
 * added.
 */
@Metadata
public final class EnumSwitchMaps {
    public static final int[] $SwitchMap$tv$athena$thirdparty$api$ThirdPartyProduct = new int[ThirdPartyProduct.values().length];
    public static final int[] $SwitchMap$tv$lorvenor$basesdk$kpi$envsetting$EnvSetting;

    static {
        $SwitchMap$tv$athena$thirdparty$api$ThirdPartyProduct[ThirdPartyProduct.FACEBOOK.ordinal()] = 1;
        $SwitchMap$tv$athena$thirdparty$api$ThirdPartyProduct[ThirdPartyProduct.GOOGLE.ordinal()] = 2;
        $SwitchMap$tv$lorvenor$basesdk$kpi$envsetting$EnvSetting = new int[EnvSetting.values().length];
        $SwitchMap$tv$lorvenor$basesdk$kpi$envsetting$EnvSetting[EnvSetting.Product.ordinal()] = 1;
        $SwitchMap$tv$lorvenor$basesdk$kpi$envsetting$EnvSetting[EnvSetting.Developer.ordinal()] = 2;
    }
}
