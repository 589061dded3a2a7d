/*
 * Stores four string values keyed by period: one year, six months, three months and one month.
 * Each starts as "" rather than null, so it can be shown or concatenated without a null check
 * until a setter stores null.
 */
package com.evrorex.biblimags.models;

public class NoofIssues {

    private String one_year="";

    private String six_month="";

    private String three_month="";

    private String one_month="";

    public String getOne_year() {
        return one_year;
    }

    public void setOne_year(String one_year) {
        this.one_year = one_year;
    }

    public String getSix_month() {
        return six_month;
    }

    public void setSix_month(String six_month) {
        this.six_month = six_month;
    }

    public String getThree_month() {
        return three_month;
    }

    public void setThree_month(String three_month) {
        this.three_month = three_month;
    }

    public String getOne_month() {
        return one_month;
    }

    public void setOne_month(String one_month) {
        this.one_month = one_month;
    }

    /**
     * Builds a readable dump of all four values. With one_year "12" and the rest unset it gives
     * NoofIssues{one_year='12', six_month='', three_month='', one_month=''}.
     */
    @Override
    public String toString() {
        return "NoofIssues{" +
                "one_year='" + one_year + '\'' +
                ", six_month='" + six_month + '\'' +
                ", three_month='" + three_month + '\'' +
                ", one_month='" + one_month + '\'' +
                '}';
    }
}
