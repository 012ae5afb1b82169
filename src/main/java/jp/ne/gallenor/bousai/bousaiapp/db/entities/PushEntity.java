/*
 * Holds one push record as Strings plus two Longs, types readEntity accepts; is_acquired is a
 * String as well. The initial values only apply to objects built in code.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.entities;

import java.io.Serializable;

public class PushEntity implements Serializable
{
    public Long id;
    public String push_id = "";
    public String push_type = "";
    public String message = "";
    public String category = "";
    public String headline = "";
    public String detail = "";
    public String detail_en = "";
    public String url = "";
    public String url2 = "";
    public String publisher = "";
    public String report_time = "";
    public String is_acquired = "";
    public Long last_update = 0L;
}
