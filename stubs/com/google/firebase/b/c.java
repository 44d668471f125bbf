// Stand-in for the Firebase component runtime's Subscriber (com.google.firebase.b.c), written from
// the calls in com/google/firebase/components/l.java.
package com.google.firebase.b;

public interface c
{
  /**
   * Registers a handler for events of the given type.
   */
  <T> void a(Class<T> type, b<? super T> handler);
}
