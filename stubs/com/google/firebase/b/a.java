// Stand-in for the Firebase component runtime's Event (com.google.firebase.b.a), written from the
// calls in com/google/firebase/components/l.java.
package com.google.firebase.b;

public class a<T>
{
  private final Class<T> type;

  public a(Class<T> type)
  {
    this.type = type;
  }

  /**
   * The event's type; subscribers are found under it.
   */
  public Class<T> a()
  {
    return this.type;
  }
}
