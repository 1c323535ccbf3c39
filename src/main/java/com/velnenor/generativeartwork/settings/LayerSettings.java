package com.velnenor.generativeartwork.settings;

import java.util.EnumMap;
import java.util.Map;

/**
 * Settings of a layer, kept per item.
 * Values are ColorSettings[], Float, float[] or int[], as the item takes.
 */
public class LayerSettings {

    public enum Item {
        GradientColorPoints,
        GradientAngle,
        GradientRanges,
        LetterColorPoints,
        LetterAngle,
        LetterXOffset,
        LetterYOffset,
        LetterScale,
        PaletteColors
    }

    private final Map<Item, Object> mItems = new EnumMap<>(Item.class);

    protected void add(Item item, Object value) {
        mItems.put(item, value);
    }

    public Object get(Item item) {
        return mItems.get(item);
    }
}
