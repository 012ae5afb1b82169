/*
 * Holds one presets row: a name plus lat and lng coordinates.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.entities;

import java.io.Serializable;

public class PresetEntity implements Serializable
{
    public Long id;
    public String name;
    public String time;
    public Double lat;
    public Double lng;
}
