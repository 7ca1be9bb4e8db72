/*
 * Checks Version.compareTo: versions split into dot-separated parts that compare as numbers from
 * left to right, where a missing trailing part counts as zero and leading zeros are ignored.
 */
package com.torvono.earlylearningacademy.systemAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

    private static int compare(String a, String b) {
        return new Version(a).compareTo(new Version(b));
    }

    @Test
    public void partsCompareAsNumbersNotText() {
        assertTrue(compare("1.10", "1.9") > 0);
        assertTrue(compare("1.9", "1.10") < 0);
        assertTrue(compare("10.0", "9.9") > 0);
    }

    @Test
    public void earlierPartsDecide() {
        assertTrue(compare("2.0", "1.99") > 0);
        assertTrue(compare("0.2", "1.0") < 0);
    }

    @Test
    public void missingPartsCountAsZero() {
        assertEquals(0, compare("1", "1.0"));
        assertEquals(0, compare("1.0.0", "1"));
        assertTrue(compare("1.0.1", "1.0") > 0);
        assertTrue(compare("1.0", "1.0.1") < 0);
    }

    @Test
    public void equalVersionsCompareZero() {
        // String.valueOf(0.2) gives "0.2", so a version built from a double compares equal to the
        // written form.
        assertEquals(0, compare("0.2", String.valueOf(0.2)));
        // "02" and "2" are equal parts because parts compare as numbers.
        assertEquals(0, compare("2.98.3.02", "2.98.3.2"));
    }
}
