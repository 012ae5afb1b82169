/*
 * Holds one contents row for the reflective mapper; readEntity overwrites every field, so the
 * initial values only matter for objects built in code.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.entities;

import java.io.Serializable;

public class ContentsEntity implements Serializable
{
    public Long id;
    public Integer contents_id = 0;
    public Integer parent_id = 0;
    public String title = "";
    public String contents_type = "";
    public String path = "";
    public String image = "";
    public Long version = 0L;
    public Long time = 0L;
}
