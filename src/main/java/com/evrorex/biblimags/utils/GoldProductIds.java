/*
 * Holds the subscription product identifiers as public static strings and tests whether a given
 * identifier belongs to the gold set.
 */
package com.evrorex.biblimags.utils;

public class GoldProductIds {
  public  static  String yearlyGoldSku = "com.evrorex.gold.1year.99.99";
  public static String   yearlyLiteSku = "com.evrorex.goldlite.1year";
   public static String   monthlyGoldSku = "com.evrorex.gold.1month.9.99";
    public static String  monthlyLiteSku = "com.evrorex.goldlite.1month";
    public static  String  yearlyOfferSku = "com.evrorex.gold.1year.offer";
    public static  String  specialMonthlySku ="com.evrorex.gold.1month.specialpurchase.9.99";
    public static String familyShareSku = "com.dci.evrorex.oneyearfamilyshare";
    public static String price="9.99";
    /**
     * This identifier is not among those that isGoldSku accepts.
     */
    public static String familyUpgradeSku = "com.evrorex.andr.family.upgrade.share";

    /**
     * Compares case-insensitively against seven of the fields. The method is called on sku, so a
     * null argument throws NullPointerException. The fields are not final, so reassigning one at
     * runtime changes what matches.
     */
    public static boolean isGoldSku(String sku){
        return sku.equalsIgnoreCase(yearlyGoldSku) || sku.equalsIgnoreCase(yearlyLiteSku) ||
                sku.equalsIgnoreCase(monthlyGoldSku) || sku.equalsIgnoreCase(monthlyLiteSku) ||
                sku.equalsIgnoreCase(yearlyOfferSku) || sku.equalsIgnoreCase(specialMonthlySku)||sku.equalsIgnoreCase(familyShareSku);
    }
}
