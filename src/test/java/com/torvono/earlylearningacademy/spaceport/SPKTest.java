/*
 * Checks how SPK parses a lip-sync clip asset and answers lookups by elapsed milliseconds. getSPK
 * loads a clip by name and getLines yields its parsed lines. getFrame maps a line and a time to a
 * mouth frame, and getCurrentLine gives the line being spoken at a time. A name with no asset must
 * still give a usable, empty SPK.
 */
package com.torvono.earlylearningacademy.spaceport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

/**
 * Reads the shipped asset spk/zoo_intro.txt: speaker zoo_guide, rest frame 0, changes
 * 200 ms -> 2, 340 ms -> 1, 500 ms -> 0, ..., last change 3420 ms -> 0.
 */
@RunWith(RobolectricTestRunner.class)
public class SPKTest {

    @Test
    public void frameAtATime() {
        SPK spk = SPK.getSPK("zoo_intro");
        Iterator<SPK.Line> lines = spk.getLines().iterator();
        SPK.Line line = lines.next();
        // The clip holds exactly one line, so the iterator must be exhausted after the first.
        assertFalse(lines.hasNext());
        assertEquals("zoo_guide", line.speaker);
        assertEquals(0, line.defaultFrame);

        assertEquals(0, spk.getFrame(line, 0));
        // 199 ms is just before the first change at 200 ms, so rest frame 0 still applies; the
        // 199/200 and 339/340 pairs pin each change to take effect on its own millisecond.
        assertEquals(0, spk.getFrame(line, 199));
        assertEquals(2, spk.getFrame(line, 200));
        assertEquals(2, spk.getFrame(line, 339));
        assertEquals(1, spk.getFrame(line, 340));
        // Long after the last change (3420 ms -> 0) the frame stays at that last value.
        assertEquals(0, spk.getFrame(line, 60000));
    }

    @Test
    public void lineIsCurrentOnlyWhileSpoken() {
        SPK spk = SPK.getSPK("zoo_intro");
        SPK.Line line = spk.getLines().iterator().next();
        assertNull(spk.getCurrentLine(199));
        assertSame(line, spk.getCurrentLine(200));
        assertSame(line, spk.getCurrentLine(3419));
        // A line is current from its first change at 200 ms up to, but not including, its last
        // change at 3420 ms.
        assertNull(spk.getCurrentLine(3420));
    }

    @Test
    public void clipWithoutFileIsEmpty() {
        SPK spk = SPK.getSPK("no_such_clip");
        assertNotNull(spk);
        assertFalse(spk.getLines().iterator().hasNext());
        assertNull(spk.getCurrentLine(1000));
    }
}
