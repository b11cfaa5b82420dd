/*
 * Toothpick factory that creates an IdentityPrefManager from the Context in the given scope. With
 * no scope annotation and the passed scope as its target, each createInstance call yields a
 * separate manager.
 */
package com.fenvevo.identity.auth.data.storage

import android.content.Context
import toothpick.Factory
import toothpick.Scope

internal class `IdentityPrefManager$$Factory` : Factory<IdentityPrefManager> {
  public override fun hasScopeAnnotation(): Boolean {
    return false
  }

  public override fun hasProvidesSingletonInScopeAnnotation(): Boolean {
    return false
  }

  public override fun getTargetScope(scope: Scope): Scope {
    return scope
  }

  public override fun createInstance(scope: Scope): IdentityPrefManager {
    val context = getTargetScope(scope).getInstance(Context::class.java)
    return IdentityPrefManager(context)
  }
}
