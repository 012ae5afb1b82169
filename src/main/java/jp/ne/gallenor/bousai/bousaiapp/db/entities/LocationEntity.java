/*
 * Holds one position sample of a drill, linked by drill_id; every field starts null until set or
 * read.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.entities;

import java.io.Serializable;

public class LocationEntity implements Serializable
{
    public Long id;
    public Long drill_id;
    public Double latitude;
    public Double longitude;
    public Double altitude;
    public Double speed;
    public Double accuracy;
    public Long utctime;
    public String time;
}
