package com.evrorex.biblimags.models;

import java.util.List;

public class SubscribedMagazinesResponse {
    private List<SubscribedMagazines> msg;

    public List<SubscribedMagazines> getMsg() {
        return msg;
    }
}
