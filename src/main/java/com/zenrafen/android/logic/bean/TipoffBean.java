/*
 * Plain holder for a report record: reason, content, attached media, reporting user and time, with
 * no parsing logic.
 */
package com.zenrafen.android.logic.bean;

import java.util.ArrayList;

public class TipoffBean {

    public String reportId;

    public String reason;

    public String content;

    public ArrayList<TipoffMideasBean> medias;

    public UserBean user;

    public long createTime;

    public String tipOffId;

    public String title;

}
