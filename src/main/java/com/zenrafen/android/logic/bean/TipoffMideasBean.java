/*
 * Plain holder for one media attachment of a report, with `type` starting at 1.
 */
package com.zenrafen.android.logic.bean;

public class TipoffMideasBean {

    public String url;

    public int type = 1;
}
