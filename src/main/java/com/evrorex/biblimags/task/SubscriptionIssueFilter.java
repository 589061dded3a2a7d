/*
 * Finds which of a magazine's issues fall inside one of the user's stored subscriptions, by
 * comparing each issue's publication date with every subscription's date range.
 */
package com.evrorex.biblimags.task;

import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.GetSubscribedIssues;
import com.evrorex.biblimags.models.Issues;

import java.util.ArrayList;

public class SubscriptionIssueFilter {

    public ArrayList<String> getEditionIdsInSubscriptions(MagazineDao database, ArrayList<Issues> issues, String magId) {
        ArrayList<String> editionIdsInSubscription = new ArrayList<>();
        ArrayList<GetSubscribedIssues> getSubscribedIssuesArrayList = database.getSubscriptions2(magId);
        if (getSubscribedIssuesArrayList != null) {
            if (getSubscribedIssuesArrayList.size() > 0) {
                if (issues != null) {
                    if (issues.size() > 0) {
                        for (int i = 0; i < getSubscribedIssuesArrayList.size(); i++) {
                            for (int j = 0; j < issues.size(); j++) {
                                try {
                                    // Both bounds are exclusive: with start 100 and end 200, an
                                    // issue published at 150 is kept but one at 100 or 200 is not.
                                    // An issue inside two subscriptions is added twice, and an
                                    // unparseable date only skips that pair.
                                    Long issueDate = Long.valueOf(issues.get(j).getEditionPublished());
                                    int startCompare = issueDate.compareTo(getSubscribedIssuesArrayList.get(i).getStartDate());
                                    int endCompare = issueDate.compareTo(getSubscribedIssuesArrayList.get(i).getEndDate());
                                    if (startCompare == 1 && endCompare == -1) {
                                        editionIdsInSubscription.add(issues.get(j).getEditionId());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        // Empty, never null, when there are no subscriptions or no issues.
        return editionIdsInSubscription;
    }

}
