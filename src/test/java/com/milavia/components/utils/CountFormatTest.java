/*
 * Plain JUnit checks of the count and size formatters in MiscUtils and StringUtils2, with boundary
 * values that show where a formatter truncates and where it rounds.
 */
package com.milavia.components.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The counts shown under posts and on profiles (likes, comments, shares, fans). */
public class CountFormatTest {

    @Test
    public void shortCountsTruncateToTheirUnit() {
        // 1999 gives 1k, not 2k, so the value is cut rather than rounded; 10^9 stays in millions
        // as 1000m, and 2.5 × 10^9 becomes 2b.
        assertEquals("999", MiscUtils.formatCount(999));
        assertEquals("1k", MiscUtils.formatCount(1999));
        assertEquals("1m", MiscUtils.formatCount(1999999));
        assertEquals("1000m", MiscUtils.formatCount(1000000000L));
        assertEquals("2b", MiscUtils.formatCount(2500000000L));
    }

    @Test
    public void decimalCountsKeepOneTruncatedDecimal() {
        // 1299 gives 1.2k and 3456789012 gives 3.4b, so the decimal is truncated; values under
        // 1000 show no unit.
        assertEquals("1.2k", MiscUtils.formatCountDecimal(1299));
        assertEquals("3.4m", MiscUtils.formatCountDecimal(3456789));
        assertEquals("12", MiscUtils.formatCountDecimal(12));
        assertEquals("3.4b", MiscUtils.formatCountDecimal(3456789012L));
        assertEquals("1.5t", MiscUtils.formatCountDecimal(1500000000000L));
    }

    @Test
    public void feedCountsRoundToOneDecimalAboveAThousand() {
        // 1234 gives 1.2k; the context-taking variant accepts a null context.
        assertEquals("1.2k", StringUtils2.formatCount(1234));
        assertEquals("999", StringUtils2.formatCount(999));
        assertEquals("1k", StringUtils2.formatCountWithContext(null, 1999));
    }

    @Test
    public void bytesShowInMegabytesBelowAGigabyte() {
        // Megabytes show two decimals at 512 KB but one decimal at 5120 bytes; 1.5 GiB shows as
        // 1.50G.
        assertEquals("0.50M", MiscUtils.formatBytes(512 * 1024));
        assertEquals("0.0M", MiscUtils.formatBytes(5120));
        assertEquals("1.50G", MiscUtils.formatBytes(1.5 * 1024 * 1024 * 1024));
    }
}
