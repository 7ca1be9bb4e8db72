package com.torvono.earlylearningacademy.spaceport;

import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Lip-sync timing of one audio clip, read from the asset "spk/&lt;clip&gt;.txt". A clip without a
 * file has no lines.
 * <p/>
 * The file is plain text. "speaker &lt;name&gt; &lt;defaultFrame&gt;" starts the line of a speaker
 * of the animation; each "&lt;timeMs&gt; &lt;frame&gt;" after it is a mouth frame change of that
 * speaker, in ascending time. A line is spoken from its first change to its last, which usually
 * goes back to the rest frame.
 */
public class SPK {

    private static final String TAG = SPK.class.getName();

    public static class Line {
        /**
         * The speaker's name in the animation.
         */
        public String speaker;
        /**
         * The rest mouth frame, shown before the line starts and while the clip is not playing.
         */
        public int defaultFrame;

        private final List<int[]> changes = new ArrayList<>();

        private int getStart() {
            return changes.isEmpty() ? Integer.MAX_VALUE : changes.get(0)[0];
        }

        private int getEnd() {
            return changes.isEmpty() ? Integer.MIN_VALUE : changes.get(changes.size() - 1)[0];
        }
    }

    private final List<Line> lines = new ArrayList<>();

    /**
     * @param id - The clip's file name before its first '.', e.g. "zoo_intro".
     * @return The clip's lip-sync data; empty, never null, when it has none.
     */
    public static SPK getSPK(String id) {
        SPK spk = new SPK();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    CalleRelApplication.getInstance().getAssets().open("spk/" + id + ".txt"), "UTF-8"));
            try {
                Line line = null;
                String text;
                while ((text = reader.readLine()) != null) {
                    String[] parts = text.trim().split("\\s+");
                    if (parts.length < 2) {
                        continue;
                    }
                    if ("speaker".equals(parts[0])) {
                        line = new Line();
                        line.speaker = parts[1];
                        line.defaultFrame = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
                        spk.lines.add(line);
                    } else {
                        line.changes.add(new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])});
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Logger.d(TAG, "No lip-sync data for " + id);
        }
        return spk;
    }

    public Iterable<Line> getLines() {
        return lines;
    }

    /**
     * @return The line being spoken at posMs (the one that started last if several are), or null
     * when nobody speaks then.
     */
    public Line getCurrentLine(int posMs) {
        Line current = null;
        for (Line line : lines) {
            if (line.getStart() <= posMs && posMs < line.getEnd()
                    && (current == null || line.getStart() > current.getStart())) {
                current = line;
            }
        }
        return current;
    }

    /**
     * @return The speaker's mouth frame at posMs: the frame of the last change at or before posMs,
     * or the line's default frame before its first change.
     */
    public int getFrame(Line line, int posMs) {
        int frame = line.defaultFrame;
        for (int[] change : line.changes) {
            if (change[0] > posMs) {
                break;
            }
            frame = change[1];
        }
        return frame;
    }
}
