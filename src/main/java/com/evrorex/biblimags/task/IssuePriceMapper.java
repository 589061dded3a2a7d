/*
 * Maps issues to price labels, producing one SingleIssuePrice per issue in input order.
 */
package com.evrorex.biblimags.task;

import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.SingleIssuePrice;

import java.util.ArrayList;

public class IssuePriceMapper {

    /**
     * Labels an issue "Buy" when its price identifier is non-empty and its price text contains
     * none of "FREE", "Free" or "free"; every other issue gets an empty label. For example, a
     * price of "Free" gives "". The Google payment flag is false in both cases, and a null or
     * empty input gives an empty list.
     */
    public ArrayList<SingleIssuePrice> buildPrices(ArrayList<Issues> issues){
        ArrayList<SingleIssuePrice> prices = new ArrayList<>();

        if(issues!=null && issues.size()>0){
            for(Issues issue : issues){
                SingleIssuePrice price = new SingleIssuePrice();

                if(issue.getEditionPriceIdentifier()!=null && !issue.getEditionPriceIdentifier().isEmpty() && !issue.getEditionPrice().contains("FREE") && !issue.getEditionPrice().contains("Free") && !issue.getEditionPrice().contains("free")){
                    price.setPrice("Buy");
                    price.setPaymentThroughGoogle(false);
                }
                else {
                    price.setPrice("");
                    price.setPaymentThroughGoogle(false);
                }

                prices.add(price);
            }
        }

        return prices;
    }
}
