package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class j extends f
{
  private final List<a<?>> a_3;
  private final Map<Class<?>, n<?>> b = new HashMap();
  private final l c;

  public j(Executor executor, Iterable<d> registrars, a<?>... extraComponents)
  {
    this.c = new l(executor);
    ArrayList componentList = new ArrayList();
    // The dispatcher built above is registered first, under its own class and the two interfaces
    // it implements.
    componentList.add(a.a(this.c, l.class, new Class[] { com.google.firebase.b.d.class, com.google.firebase.b.c.class }));
    Iterator registrarIterator = registrars.iterator();
    while (registrarIterator.hasNext())
      componentList.addAll(((d)registrarIterator.next()).getComponents());
    Collections.addAll(componentList, extraComponents);
    this.a_3 = Collections.unmodifiableList(a$1.a(componentList));
    Iterator componentIterator = this.a_3.iterator();
    // Every provider must be registered before a() checks dependencies, or a dependency on a
    // component later in the list would be reported missing.
    while (componentIterator.hasNext())
      a((a)componentIterator.next());
    a();
  }

  private void a()
  {
    Iterator componentIterator = this.a_3.iterator();
    while (componentIterator.hasNext())
    {
      a component = (a)componentIterator.next();
      Iterator dependencyIterator = component.b().iterator();
      while (dependencyIterator.hasNext())
      {
        e dependency = (e)dependencyIterator.next();
        // Only dependencies whose b() is true need a provider here; any of them without one makes
        // construction fail.
        if ((dependency.b()) && (!this.b.containsKey(dependency.a())))
          throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", new Object[] { component, dependency.a() }));
      }
    }
  }

  private <T> void a(a<T> component)
  {
    // All types the component lists share this one provider, and a later component listing the
    // same type replaces the earlier mapping.
    n provider = new n(component.c(), new p(component, this));
    Iterator typeIterator = component.a().iterator();
    while (typeIterator.hasNext())
      this.b.put((Class)typeIterator.next(), provider);
  }

  @Override
  public final <T> com.google.firebase.c.a<T> b(Class<T> anInterface)
  {
    // A null type is rejected; a type nobody registered returns null.
    Preconditions.checkNotNull(anInterface, "Null interface requested.");
    return (com.google.firebase.c.a)this.b.get(anInterface);
  }

  public final void a(boolean eager)
  {
    Iterator componentIterator = this.a_3.iterator();
    while (componentIterator.hasNext())
    {
      a component = (a)componentIterator.next();
      // Components with e() are always initialised, those with f() only when eager is true; each
      // is requested by its first listed type.
      if ((component.e()) || ((component.f()) && (eager)))
        ((f)this).a((Class)component.a().iterator().next());
    }
    // Events queued so far are delivered only after that initialisation.
    this.c.a();
  }
}
