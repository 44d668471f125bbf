// Stand-in for the Firebase component runtime's restricted container (com.google.firebase.components.p),
// written from the calls in j.java: a component's factory gets only the types it declared as
// dependencies.
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class p extends f
{
  private final Set<Class<?>> a_3;
  private final b b_3;

  p(a<?> component, b container)
  {
    Set<Class<?>> allowed = new HashSet();
    Iterator dependencyIterator = component.b().iterator();
    while (dependencyIterator.hasNext())
      allowed.add(((e)dependencyIterator.next()).a());
    this.a_3 = Collections.unmodifiableSet(allowed);
    this.b_3 = container;
  }

  @Override
  public final <T> com.google.firebase.c.a<T> b(Class<T> anInterface)
  {
    if (!this.a_3.contains(anInterface))
      throw new IllegalArgumentException(String.format("Requesting %s is not allowed: it is not a declared dependency.", new Object[] { anInterface }));
    return this.b_3.b(anInterface);
  }
}
