// Stand-in for the Firebase component runtime's ComponentContainer (com.google.firebase.components.b),
// written from the calls in g.java and j.java.
package com.google.firebase.components;

public interface b
{
  /**
   * The instance provided under anInterface, or null when nothing provides it.
   */
  <T> T a(Class<T> anInterface);

  /**
   * The provider registered under anInterface, or null when nothing provides it.
   */
  <T> com.google.firebase.c.a<T> b(Class<T> anInterface);
}
