/*
 * Wraps a status string, a hasMore string and a list of GetUserSavedArticles entries.
 */
package com.evrorex.biblimags.models;

import java.util.List;

public class GetUserSavedArticlesResp {
    private String status;
    private String hasMore;
    private List<GetUserSavedArticles> msg;

    public String getHasMore() {
        return hasMore;
    }

    public List<GetUserSavedArticles> getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public void setHasMore(String hasMore) {
        this.hasMore = hasMore;
    }

    public void setMsg(List<GetUserSavedArticles> msg) {
        this.msg = msg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // msg is printed through the list's own toString, which in turn calls
        // GetUserSavedArticles.toString for each element. A null list prints as msg=null.
        return "GetUserSavedArticlesResp{" +
            "status='" + status + '\'' +
            ", hasMore='" + hasMore + '\'' +
            ", msg=" + msg +
            '}';
    }
}
