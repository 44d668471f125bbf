// Stand-in for the Firebase component runtime's component sorter (com.google.firebase.components.a$1),
// written from its call in j.java. A top-level class of its own, so class a declares no anonymous
// class that would compile to the same name.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class a$1
{
  /**
   * Returns the components with those that provide a dependency before the components that need
   * it; otherwise in the given order.
   */
  static List<a<?>> a(List<a<?>> components)
  {
    Map<Class<?>, List<a<?>>> providers = new HashMap();
    Iterator componentIterator = components.iterator();
    while (componentIterator.hasNext())
    {
      a<?> component = (a)componentIterator.next();
      Iterator typeIterator = component.a().iterator();
      while (typeIterator.hasNext())
      {
        Class type = (Class)typeIterator.next();
        if (!providers.containsKey(type))
          providers.put(type, new ArrayList());
        providers.get(type).add(component);
      }
    }
    List<a<?>> sorted = new ArrayList();
    Set<a<?>> done = new HashSet();
    componentIterator = components.iterator();
    while (componentIterator.hasNext())
      visit((a)componentIterator.next(), providers, done, sorted);
    return sorted;
  }

  private static void visit(a<?> component, Map<Class<?>, List<a<?>>> providers, Set<a<?>> done, List<a<?>> sorted)
  {
    if (!done.add(component))
      return;
    Iterator dependencyIterator = component.b().iterator();
    while (dependencyIterator.hasNext())
    {
      List<a<?>> dependencyProviders = providers.get(((e)dependencyIterator.next()).a());
      // A type nobody provides is left to j, which refuses it if it is required.
      if (dependencyProviders != null)
      {
        Iterator providerIterator = dependencyProviders.iterator();
        while (providerIterator.hasNext())
          visit((a)providerIterator.next(), providers, done, sorted);
      }
    }
    sorted.add(component);
  }
}
