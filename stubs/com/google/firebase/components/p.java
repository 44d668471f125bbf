// Stand-in for the Firebase component runtime's restricted container (com.google.firebase.components.p),
// written from the calls in j.java: a component's factory asks the runtime through it.
package com.google.firebase.components;

final class p extends f
{
  private final b b_3;

  p(a<?> component, b container)
  {
    this.b_3 = container;
  }

  @Override
  public final <T> com.google.firebase.c.a<T> b(Class<T> anInterface)
  {
    return this.b_3.b(anInterface);
  }
}
