/*
 * Holds one event row; latitude and longitude start null, unlike the other fields, until set or
 * read from a row.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.entities;

import java.io.Serializable;

public class EventEntity implements Serializable
{
    public Long id;
    public String event_type = "";
    public String title = "";
    public String detail = "";
    public Double latitude;
    public Double longitude;
    public String network = "";
    public Long last_update = 0L;
}
