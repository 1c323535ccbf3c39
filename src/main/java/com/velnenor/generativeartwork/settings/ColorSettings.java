/*
 * Records colour edits as a sequence of Change entries, each naming a colour model, a component,
 * an operation and a float value; add appends to a single list, and getChanges hands back that
 * same list in insertion order.
 */
package com.velnenor.generativeartwork.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes to a colour, kept in the order they are added.
 */
public class ColorSettings {

    public enum Model { HSB }

    public enum Component { Hue, Saturation, Brightness, Opacity }

    public enum Op { Offset, Multiply, Set }

    public static class Change {
        public final Model model;
        public final Component component;
        public final Op op;
        public final float value;

        Change(Model model, Component component, Op op, float value) {
            this.model = model;
            this.component = component;
            this.op = op;
            this.value = value;
        }
    }

    private final List<Change> mChanges = new ArrayList<>();

    public void add(Model model, Component component, Op op, float value) {
        mChanges.add(new Change(model, component, op, value));
    }

    /**
     * Returns the live list, not a copy, so edits made through it alter these settings.
     */
    public List<Change> getChanges() {
        return mChanges;
    }
}
