/*
 * Holds twenty-one integer lists for the tools menu's number groups. They start empty and nothing
 * here fills them, so other code fills them in place.
 */
package data;

import java.util.ArrayList;

/**
 * The number groups of the sales screen's tools menu, filled when a group is picked.
 */
public class NumberSelection {
    /**
     * Every list is final: it is cleared and refilled, never replaced, so any code holding a
     * reference sees the new contents.
     */
    public final ArrayList<Integer> block0to9 = new ArrayList<>();
    public final ArrayList<Integer> block10to19 = new ArrayList<>();
    public final ArrayList<Integer> block20to29 = new ArrayList<>();
    public final ArrayList<Integer> block30to39 = new ArrayList<>();
    public final ArrayList<Integer> block40to49 = new ArrayList<>();
    public final ArrayList<Integer> block50to59 = new ArrayList<>();
    public final ArrayList<Integer> block60to69 = new ArrayList<>();
    public final ArrayList<Integer> block70to79 = new ArrayList<>();
    public final ArrayList<Integer> block80to89 = new ArrayList<>();
    public final ArrayList<Integer> block90to99 = new ArrayList<>();
    /**
     * This list stands apart from the ten block lists and the ten endingIn lists. All twenty-one
     * are separate objects, so a number in two groups is stored twice.
     */
    public final ArrayList<Integer> doubles = new ArrayList<>();
    /**
     * The ten endingIn lists follow the same rule as the blocks: each list object lasts as long as
     * this selection.
     */
    public final ArrayList<Integer> endingIn0 = new ArrayList<>();
    public final ArrayList<Integer> endingIn1 = new ArrayList<>();
    public final ArrayList<Integer> endingIn2 = new ArrayList<>();
    public final ArrayList<Integer> endingIn3 = new ArrayList<>();
    public final ArrayList<Integer> endingIn4 = new ArrayList<>();
    public final ArrayList<Integer> endingIn5 = new ArrayList<>();
    public final ArrayList<Integer> endingIn6 = new ArrayList<>();
    public final ArrayList<Integer> endingIn7 = new ArrayList<>();
    public final ArrayList<Integer> endingIn8 = new ArrayList<>();
    public final ArrayList<Integer> endingIn9 = new ArrayList<>();
}
