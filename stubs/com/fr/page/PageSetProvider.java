// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.page;

import java.util.List;

/**
 * Stand-in for the report engine's page set: the pages of an executed element case.
 */
public class PageSetProvider {
    private final List<ReportPage> pages;

    public PageSetProvider(List<ReportPage> pages) {
        this.pages = pages;
    }

    public int size() {
        return pages.size();
    }

    public ReportPage getPage(int index) {
        return pages.get(index);
    }
}
