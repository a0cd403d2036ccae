/*
 * Binding property ids; 0 stands for a change to every property.
 */
package com.melretia.main;

public class BR {
  public static final int _all = 0;
}
