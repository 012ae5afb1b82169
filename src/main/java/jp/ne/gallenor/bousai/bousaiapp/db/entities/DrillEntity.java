/*
 * Holds one drills row; every field is a String or Long, types the reflective mapper can set.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.entities;

import java.io.Serializable;

public class DrillEntity implements Serializable
{
    public Long id;
    public String name = "";
    public String datatype = "";
    public Long distance = 0L;
    public Long totaltime = 0L;
    public String time = "";
}
