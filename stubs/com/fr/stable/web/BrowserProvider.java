// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.stable.web;

/**
 * Stand-in for the report engine's browser description: the quirks its HTML output allows for.
 */
public interface BrowserProvider {
    String getBrowser();

    String getFlashPlayerInstallerURL();

    boolean isIE();

    boolean isLowIEVersion();

    boolean isIE11();

    boolean isWebkit();

    boolean isFireFox();

    boolean isQuirksModel();

    boolean shouldWrapCenter();

    boolean shouldRelativePosition4ZoomCSS();

    boolean shouldConsiderVML();

    boolean supportCanvas();

    boolean shouldWriteResizableFeature();

    boolean supportBoxModel();

    boolean shouldConsiderHeavyTD();

    boolean shouldDoSomeStuff4MissingRightBorderOfTable();

    boolean shouldConsiderLineBorder();

    boolean justDealWithTheHiddenRowsOfTail(boolean dealWidth);

    boolean shouldAddHiddenTr();

    boolean shouldModifyWidth4PainterAccordingToBorderWidth();

    boolean supportTransparentImage();

    boolean isUseTDWidthInTable();

    boolean isNoBlurInImage();

    boolean needAdjustLineHeight();

    boolean countHiddenItemForSpan();

    boolean skipEmptyPart();

    boolean addHiddenTRAhead();

    boolean fixRowByBorder();

    boolean fixFrozenOffsetByBorder();

    boolean isNeedAppendBlankTD();
}
