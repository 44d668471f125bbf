// Stand-in for the Firebase component runtime's Component (com.google.firebase.components.a),
// written from the calls in j.java and g.java beside it. It declares no anonymous or nested class:
// a$1 is a top-level class of its own.
package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class a<T>
{
  private final Set<Class<? super T>> providedInterfaces;
  private final Set<e> dependencies;
  private final int instantiation;
  private final c<T> factory;

  /**
   * @param providedInterfaces the types the component is found under, the first one first
   * @param dependencies the types its factory may ask the container for
   * @param instantiation 0 when created only on request, 1 when always created at start, 2 when
   *                      created at start only if the start is eager
   * @param factory builds the instance
   */
  public a(Set<Class<? super T>> providedInterfaces, Set<e> dependencies, int instantiation, c<T> factory)
  {
    this.providedInterfaces = Collections.unmodifiableSet(new LinkedHashSet(providedInterfaces));
    this.dependencies = Collections.unmodifiableSet(new LinkedHashSet(dependencies));
    this.instantiation = instantiation;
    this.factory = factory;
  }

  /**
   * A component that hands out the given value under anInterface and the additional interfaces.
   */
  public static <T> a<T> a(T value, Class<T> anInterface, Class<? super T>... additionalInterfaces)
  {
    Set<Class<? super T>> types = new LinkedHashSet();
    types.add(anInterface);
    types.addAll(Arrays.asList(additionalInterfaces));
    return new a(types, Collections.<e>emptySet(), 0, g.a(value));
  }

  // The value stored in g is passed on as it is.
  static Object storedValue(Object value)
  {
    return value;
  }

  public final Set<Class<? super T>> a()
  {
    return this.providedInterfaces;
  }

  public final Set<e> b()
  {
    return this.dependencies;
  }

  public final c<T> c()
  {
    return this.factory;
  }

  public final boolean e()
  {
    return this.instantiation == 1;
  }

  public final boolean f()
  {
    return this.instantiation == 2;
  }

  @Override
  public final String toString()
  {
    return "Component<" + this.providedInterfaces + ">{" + this.instantiation + ", deps=" + this.dependencies + "}";
  }
}
