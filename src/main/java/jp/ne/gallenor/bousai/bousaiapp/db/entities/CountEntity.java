/*
 * Target for queries written as COUNT(*) AS count; the field name must equal that alias.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.entities;

public class CountEntity
{
    public Long count;
}
