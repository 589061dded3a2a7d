/*
 * Reads only local data through the DAO and makes no network call. The full plan check comes
 * first, so a user with both plans gets "1".
 */
package com.evrorex.biblimags.task;

import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.GetMagGold;
import com.evrorex.biblimags.models.GetMagazineData;

import java.util.ArrayList;

/**
 * Works out the user's gold access to one magazine from the stored metadata and gold plans:
 * "1" for an active gold plan (type "1"), "2" for an active gold lite plan (type "2") whose
 * magazine list holds the magazine, "0" otherwise. Only magazines marked gold qualify.
 */
public class GoldStatusChecker {

    public String getGoldStatus(MagazineDao dao, String magazineId, String uuid) {
        String status = "0";
        ArrayList<GetMagazineData> metadata = dao.getMagazineMetadata(magazineId);
        // A missing or empty metadata list, or an isGold other than "1", returns "0" without
        // querying the plans.
        if (metadata != null && metadata.size() > 0 && "1".equals(metadata.get(0).getIsGold())) {
            if (dao.hasActiveGold(uuid, "1")) {
                status = "1";
            } else if (dao.hasActiveGold(uuid, "2")) {
                ArrayList<GetMagGold> goldList = dao.queryGoldMagazines(uuid, "2");
                // Only the first stored lite plan is searched, as elsewhere in the app.
                if (goldList.size() > 0) {
                    // Ids are split on commas and compared exactly as stored: with mids "12,34,56"
                    // and magazineId "34" the result is "2", while "340" would stay "0".
                    for (String mid : goldList.get(0).getMids().split(",")) {
                        if (mid.equals(magazineId)) {
                            status = "2";
                            break;
                        }
                    }
                }
            }
        }
        return status;
    }
}
