/*
 * Holds a templates list of TemplateInfo with page information: total, pages and page.
 */
package com.welvelin.android.bean;

import java.util.List;

public class TemplateDetails {

    public PageinfoBean _pageinfo;
    public List<TemplateInfo> templates;

    public static class PageinfoBean {

        public int total;
        public int pages;
        public int page;

    }

}
