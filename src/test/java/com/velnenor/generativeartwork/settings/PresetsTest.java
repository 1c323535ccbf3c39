/*
 * Builds three preset layer settings from the application context and checks what they store per
 * item. It covers the palette each preset takes from colour resources, one preset's gradient and
 * letter parameters, and the order and values of the colour changes for one of its letter colour
 * points.
 */
package com.velnenor.generativeartwork.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import com.velnenor.generativeartwork.R;
import com.velnenor.generativeartwork.settings.ColorSettings.Component;
import com.velnenor.generativeartwork.settings.ColorSettings.Op;
import com.velnenor.generativeartwork.settings.LayerSettings.Item;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresetsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Resolves each resource id to its packed colour int in the order given, so the arrays can be
     * compared element by element with a stored palette.
     */
    private int[] colors(int... ids) {
        Resources res = mContext.getResources();
        int[] colors = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            colors[i] = res.getColor(ids[i]);
        }
        return colors;
    }

    @Test
    public void presetsHoldTheirItemsAndPalette() {
        int[] main = colors(R.color.blue, R.color.purple, R.color.red,
                R.color.yellow, R.color.green, R.color.gray);
        int[] backup = colors(R.color.blue_backup, R.color.purple_backup, R.color.red_backup,
                R.color.yellow_backup, R.color.green_backup, R.color.gray_backup);
        // Pins the first main colour to a fixed value, so a change to the resource files fails
        // here as well as in the palette comparisons.
        assertEquals(0xFF2196F3, main[0]);

        LayerSettings w38_1 = new DraftW38_1(mContext);
        LayerSettings w38_2 = new DraftW38_2(mContext);
        LayerSettings w43_2 = new DraftW43_2(mContext);
        // The first preset is expected to use the backup colours, while the other two use the main
        // ones.
        assertArrayEquals(backup, (int[]) w38_1.get(Item.PaletteColors));
        assertArrayEquals(main, (int[]) w38_2.get(Item.PaletteColors));
        assertArrayEquals(main, (int[]) w43_2.get(Item.PaletteColors));

        // Item values come back as Object, so these floats compare as boxed Float values against
        // the autoboxed literals, with no tolerance.
        assertEquals(45.0f, w43_2.get(Item.GradientAngle));
        assertArrayEquals(new float[] {0.f, 0.5f, 1.f}, (float[]) w43_2.get(Item.GradientRanges), 0f);
        assertEquals(20.0f, w43_2.get(Item.LetterAngle));
        assertEquals(-0.3f, w43_2.get(Item.LetterXOffset));
        assertEquals(0.15f, w43_2.get(Item.LetterYOffset));
        assertEquals(0.7692308f, w43_2.get(Item.LetterScale));
        assertEquals(3, ((ColorSettings[]) w43_2.get(Item.GradientColorPoints)).length);

        // Index 1 is the second letter colour point; its changes are checked in the order they
        // were added.
        List<ColorSettings.Change> letter = ((ColorSettings[]) w43_2.get(Item.LetterColorPoints))[1].getChanges();
        assertEquals(3, letter.size());
        assertEquals(Component.Saturation, letter.get(0).component);
        assertEquals(Op.Multiply, letter.get(0).op);
        assertEquals(0.6666667f, letter.get(0).value, 0f);
        assertEquals(Component.Opacity, letter.get(2).component);
        assertEquals(Op.Set, letter.get(2).op);
        assertEquals(0.2f, letter.get(2).value, 0f);
    }
}
