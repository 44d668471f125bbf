// Stand-in for the Firebase component runtime's restricted container (com.google.firebase.components.p),
// written from the calls in j.java: a component's factory asks the runtime through it.
package com.google.firebase.components;

final class p extends f
{
  private final b container;

  p(a<?> component, b container)
  {
    this.container = container;
  }

  @Override
  public final <T> com.google.firebase.c.a<T> b(Class<T> anInterface)
  {
    return this.container.b(anInterface);
  }
}
