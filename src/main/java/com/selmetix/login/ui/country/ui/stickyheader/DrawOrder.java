package com.selmetix.login.ui.country.ui.stickyheader;

/**
 * Draw Order Type
 *
 * Determines the order in which the header and the items will be drawn, defined
 * by the enumeration {@link DrawOrder}.
 */
public enum DrawOrder
{
    /**
     * Reordering these constants changes their ordinal values.
     */
    OverItems,
    UnderItems,
}
