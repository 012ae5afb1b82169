/*
 * Holds one memos row, with only boxed and String fields so readEntity can fill it.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.entities;

import java.io.Serializable;

public class MemoEntity implements Serializable
{
    public Long id;
    public String memo;
    public String time;
    public String picture;
    public Double latitude;
    public Double longitude;
}
