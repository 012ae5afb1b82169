/*
 * A plain data holder with public fields and no logic; callers set and read the fields directly.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

/**
 * One row of the drill history list (HistoryFragment, HistoryItemAdapter).
 */
public class HistoryEntry {
    public long id;
    public String time;
    public String name;
    public int iconResId;
}
