/*
 * Small sample class holding a string field and an int adder.
 */
package com.miretra.classref.sample;

public class Adder {
  private String label = "thisisiastr";
  public int add(int a, int b) {
    return a + b;
  }
}
