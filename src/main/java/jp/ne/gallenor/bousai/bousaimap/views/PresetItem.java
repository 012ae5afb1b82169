/*
 * A minimal data record that pairs a long id with a name string and has no logic.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

/**
 * One row of the preset list (PresetFragment, PresetItemAdapter).
 */
public class PresetItem {
    public long id;
    public String name;
}
