package com.bravimex.selfinspection;

/**
 * One self-check row: its icon and state are {image, background} drawable pairs. A row whose
 * state was never set (the install-time permissions below API 23) shows the correct state.
 */
public class Inspection {
    private final int[] icon;
    private final String name;
    private final String description;
    /**
     * The default shows a passed check until setState changes it.
     */
    private int[] state = new int[]{R.drawable.ic_correct, R.drawable.circle_correct};

    public Inspection(int[] icon, String name, String description) {
        this.icon = icon;
        this.name = name;
        this.description = description;
    }

    public int[] getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int[] getState() {
        // The array itself is returned, so changing it changes this row.
        return state;
    }

    public void setState(int[] state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Any state not starting with ic_correct prints as an error; the state array must have at
        // least one entry.
        return name + ": " + (state[0] == R.drawable.ic_correct ? "correct" : "error") + " (" + description + ")";
    }
}
