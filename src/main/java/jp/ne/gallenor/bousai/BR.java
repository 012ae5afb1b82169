/*
 * Holds one binding-variable id, _all, as the constant 0.
 */
package jp.ne.gallenor.bousai;

public class BR {
  public static final int _all = 0;
}
