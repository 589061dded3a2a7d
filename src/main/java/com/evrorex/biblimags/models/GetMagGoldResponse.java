/*
 * Wraps a msg list of GetMagGold entries; the list is null until something fills it.
 */
package com.evrorex.biblimags.models;

import java.util.List;

public class GetMagGoldResponse {
    private List<GetMagGold> msg;

    public List<GetMagGold> getMsg() {
        return msg;
    }
}
