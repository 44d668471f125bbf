// Stand-in for the Firebase component runtime's Event (com.google.firebase.b.a), written from the
// calls in com/google/firebase/components/l.java.
package com.google.firebase.b;

public class a<T>
{
  private final Class<T> a_3;
  private final T b_3;

  public a(Class<T> type, T payload)
  {
    this.a_3 = type;
    this.b_3 = payload;
  }

  /**
   * The event's type; subscribers are found under it.
   */
  public Class<T> a()
  {
    return this.a_3;
  }

  /**
   * What the event carries.
   */
  public T b()
  {
    return this.b_3;
  }
}
