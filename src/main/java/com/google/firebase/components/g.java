/*
 * Wraps a single value in a c whose a(b) ignores the container and returns a.storedValue of that
 * value on every call.
 */
package com.google.firebase.components;

final class g implements c
{
  private final Object value;

  private g(Object value)
  {
    this.value = value;
  }

  public static c a(Object value)
  {
    return new g(value);
  }

  @Override
  public final Object a(b container)
  {
    return a.storedValue(value);
  }
}
