/*
 * Wraps a read-only edtDetails list of IssuesNew entries, null if never filled.
 */
package com.evrorex.biblimags.models;

import java.util.List;

public class IssueVersionNew {
    private List<IssuesNew> edtDetails;

    public List<IssuesNew> getEdtDetails() {
        return edtDetails;
    }
}
