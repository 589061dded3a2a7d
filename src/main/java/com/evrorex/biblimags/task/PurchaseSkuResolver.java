/*
 * Scans the two lists once, tracking the cheapest qualifying tier and the dearest tier, and falls
 * back to the dearest when none reaches the price.
 */
package com.evrorex.biblimags.task;

import java.util.ArrayList;

/**
 * Picks the in-app product for a price: the identifier whose price tier is the lowest one not
 * below the given local price. Prices and identifiers are parallel lists (same index, same tier).
 */
public class PurchaseSkuResolver {

    /**
     * Returns the identifier of the cheapest tier at or above localPrice; above every tier, the
     * dearest tier's identifier. An empty price list gives ""; a non-numeric
     * price throws NumberFormatException.
     */
    public String resolveSku(String localPrice, ArrayList<String> prices, ArrayList<String> identifiers) {
        double price = Double.parseDouble(localPrice);
        int best = -1;
        int highest = -1;
        // Stops at the shorter list, so prices without an identifier are ignored.
        for (int i = 0; i < prices.size() && i < identifiers.size(); i++) {
            double tier = Double.parseDouble(prices.get(i).trim());
            // With tiers 0.99, 1.99, 4.99 and a local price of 1.50, index 1 wins; on equal tiers
            // the strict comparison keeps the first index.
            if (tier >= price && (best < 0 || tier < Double.parseDouble(prices.get(best).trim()))) {
                best = i;
            }
            if (highest < 0 || tier > Double.parseDouble(prices.get(highest).trim())) {
                highest = i;
            }
        }
        if (best < 0) {
            best = highest;
        }
        return best < 0 ? "" : identifiers.get(best).trim();
    }
}
