// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.page;

/**
 * Stand-in for the report engine's page: the clipped pages it is cut into (no column paging
 * here, so one).
 */
public class ReportPage {
    private final ClippedPageProvider clippedPage;

    public ReportPage(ClippedPageProvider clippedPage) {
        this.clippedPage = clippedPage;
    }

    public Object[] getPages() {
        return new Object[]{clippedPage};
    }
}
