// Stand-in for the Firebase component runtime's Publisher (com.google.firebase.b.d), written from
// the calls in com/google/firebase/components/l.java.
package com.google.firebase.b;

public interface d
{
  /**
   * Hands the event to every handler registered for its type.
   */
  void a(a<?> event);
}
