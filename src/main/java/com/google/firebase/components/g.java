package com.google.firebase.components;

final class g implements c
{
  private final Object a_3;

  private g(Object value)
  {
    a_3 = value;
  }

  public static c a(Object value)
  {
    return new g(value);
  }

  /**
   * The container argument is ignored; only the stored value is passed on.
   */
  @Override
  public final Object a(b container)
  {
    return a.access$1300(a_3);
  }
}
