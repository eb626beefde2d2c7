/*
 * Translates ShareProduct constants, indexed by ordinal, into small case numbers. The first table
 * numbers FACEBOOK, WHATSAPP, LINE and INSTAGRAM as 1 to 4. The second numbers FACEBOOK and
 * INSTAGRAM as 1 and 2. Every other product reads as 0, because new int arrays start zeroed.
 */
package tv.lorvenor.tuning.viewmodel;

import kotlin.Metadata;

import tv.athena.share.api.ShareProduct;

@Metadata
public final class ShareProductSwitchMap {
  /**
   * Sized by values().length, so every ordinal is a valid index.
   */
  public static final int[] $SwitchMap$tv$athena$share$api$ShareProduct = new int[ShareProduct.values().length];
  public static final int[] $SwitchMap$tv$athena$share$api$ShareProduct$;

  static {
    $SwitchMap$tv$athena$share$api$ShareProduct[ShareProduct.FACEBOOK.ordinal()] = 1;
    $SwitchMap$tv$athena$share$api$ShareProduct[ShareProduct.WHATSAPP.ordinal()] = 2;
    $SwitchMap$tv$athena$share$api$ShareProduct[ShareProduct.LINE.ordinal()] = 3;
    $SwitchMap$tv$athena$share$api$ShareProduct[ShareProduct.INSTAGRAM.ordinal()] = 4;
    $SwitchMap$tv$athena$share$api$ShareProduct$ = new int[ShareProduct.values().length];
    $SwitchMap$tv$athena$share$api$ShareProduct$[ShareProduct.FACEBOOK.ordinal()] = 1;
    $SwitchMap$tv$athena$share$api$ShareProduct$[ShareProduct.INSTAGRAM.ordinal()] = 2;
  }
}
