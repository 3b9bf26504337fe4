/*
 * Checks the refractometer text parser and the minus-cylinder conversion: an eye line counts only
 * with a known letter and three valid values, the last PD wins, and a plus cylinder is rewritten
 * in minus form.
 */
package com.talvonia.device.analysize.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talvonia.device.analysize.entity.Eyes;
import com.talvonia.device.analysize.entity.OlEyes;
import com.talvonia.device.analysize.entity.OrEyes;

import org.junit.Test;

import java.util.List;

/** The refractometers' text form: a line per eye and the PD; anything else is skipped. */
public class ParseNidekDataTest {

    @Test
    public void takesEachEyeAndTheLastPdAndSkipsBadLines() {
        // Only the first line and the padded ' R 2 0 0 ' give right eyes; axis 181, the letter x,
        // the two-field line and the X prefix are dropped, and CRLF ends a line just as LF does.
        String text = "R -1.25 -0.50 180\r\nL +0.50 -0.25 90\nR -1.00 -0.25 181\nL +1.00 x 90\nR -1.00\nPD 60\nPD 62.5\n R 2 0 0 \nX -1.00 -0.25 5";
        List<OrEyes> rights = ParseNidekData.getOrEyes(text);
        List<OlEyes> lefts = ParseNidekData.getOlEyes(text);
        assertEquals(2, rights.size());
        assertEquals("-1.25", rights.get(0).getDs());
        assertEquals("-0.50", rights.get(0).getDc());
        assertEquals("180", rights.get(0).getAxis());
        assertEquals("2", rights.get(1).getDs());
        assertEquals(1, lefts.size());
        assertEquals("+0.50", lefts.get(0).getDs());
        assertEquals("62.5", ParseNidekData.getPd(text));
        // A PD line without a number gives null rather than a value.
        assertNull(ParseNidekData.getPd("R -1.25 -0.50 180\nPD x"));
        // The first argument is halved: -0.25 / 2 + 0.50 = 0.375.
        assertEquals(0.375, ParseNidekData.getSe("-0.25", "+0.50"), 1e-9);
    }

    @Test
    public void aPlusCylinderTurnsIntoItsMinusForm() {
        Eyes plus = new OrEyes("-1.00", "+0.50", "90");
        // Cylinder +0.50 moves into the sphere, -1.00 + 0.50 = -0.50, and the axis turns from 90
        // to 180.
        plus.toMinusCyl();
        assertEquals("-0.50 -0.50 180", plus.getDs() + " " + plus.getDc() + " " + plus.getAxis());
        Eyes steep = new OlEyes("+1.00", "0.75", "120");
        steep.toMinusCyl();
        assertEquals("+1.75 -0.75 30", steep.getDs() + " " + steep.getDc() + " " + steep.getAxis());
        Eyes minus = new OrEyes("-1.00", "-0.50", "30");
        minus.toMinusCyl();
        assertEquals("-1.00 -0.50 30", minus.getDs() + " " + minus.getDc() + " " + minus.getAxis());
    }
}
