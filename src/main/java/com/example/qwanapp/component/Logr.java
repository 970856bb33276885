/*
 * Debug logging calls whose bodies are empty, so they output nothing.
 */
package com.example.qwanapp.component;

final class Logr {

  public static void d(String message) {
  }

  public static void d(String message, Object... args) {
  }
}
