/*
 * Builds one layer configuration through the inherited add: three gradient color points, a 45
 * degree angle and ranges 0, 0.5, 1, then two letter color points, the letter angle, offsets and
 * scale 1/1.3, and a six-color palette. The gradient points offset saturation by 0.2, then
 * multiply brightness by 0.8333333 (1/1.2) and by 0.6666667 (1/1.5).
 */
package com.velnenor.generativeartwork.settings;

import android.content.Context;

import com.velnenor.generativeartwork.R;

public class DraftW38_2 extends LayerSettings {

    public DraftW38_2(Context context) {
        ColorSettings[] gradColors = new ColorSettings[3];

        gradColors[0] = new ColorSettings();
        gradColors[0].add(ColorSettings.Model.HSB, ColorSettings.Component.Saturation, ColorSettings.Op.Offset, 0.2f);

        gradColors[1] = new ColorSettings();
        gradColors[1].add(ColorSettings.Model.HSB, ColorSettings.Component.Brightness, ColorSettings.Op.Multiply, 0.8333333f);

        gradColors[2] = new ColorSettings();
        gradColors[2].add(ColorSettings.Model.HSB, ColorSettings.Component.Brightness, ColorSettings.Op.Multiply, 0.6666667f);

        add(LayerSettings.Item.GradientColorPoints, gradColors);
        add(LayerSettings.Item.GradientAngle, 45.0f);

        // Three values, as many as the gradient color points.
        float[] ranges = {0.f, 0.5f, 1.f};

        add(LayerSettings.Item.GradientRanges, ranges);


        ColorSettings[] letterClrs = new ColorSettings[2];

        letterClrs[0] = new ColorSettings();
        letterClrs[0].add(ColorSettings.Model.HSB, ColorSettings.Component.Opacity, ColorSettings.Op.Set, 0.4f);

        // This point scales brightness by 0.55555556 (1/1.8) and sets opacity to 0.3, against 0.4
        // for the first point.
        letterClrs[1] = new ColorSettings();
        letterClrs[1].add(ColorSettings.Model.HSB, ColorSettings.Component.Brightness, ColorSettings.Op.Multiply, 0.55555556f);
        letterClrs[1].add(ColorSettings.Model.HSB, ColorSettings.Component.Opacity, ColorSettings.Op.Set, 0.3f);

        add(LayerSettings.Item.LetterColorPoints, letterClrs);

        add(LayerSettings.Item.LetterAngle, 20.0f);

        add(LayerSettings.Item.LetterXOffset, -0.3f);

        add(LayerSettings.Item.LetterYOffset, 0.0f);

        //1.0f / 1.3f
        add(LayerSettings.Item.LetterScale, 0.7692308f);

        add(LayerSettings.Item.PaletteColors, getPalette(context));
    }

    /**
     * Reads six colors in a fixed order from the plain color resources, not the *_backup ones; the
     * array order is the palette order.
     */
    private static int[] getPalette(Context context) {
        return new int[]{
            context.getResources().getColor(R.color.blue),
            context.getResources().getColor(R.color.purple),
            context.getResources().getColor(R.color.red),
            context.getResources().getColor(R.color.yellow),
            context.getResources().getColor(R.color.green),
            context.getResources().getColor(R.color.gray)
        };
    }
}
