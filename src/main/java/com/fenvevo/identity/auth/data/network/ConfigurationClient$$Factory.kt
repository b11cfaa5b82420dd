/*
 * Toothpick factory that builds a new ConfigurationClient by taking its MonitoringHelper and
 * AuthErrorHelper from the given scope. It reports no scope annotations and uses the passed scope
 * as its target, so no instance is cached per scope.
 */
package com.fenvevo.identity.auth.data.network

import com.fenvevo.identity.helper.AuthErrorHelper
import com.fenvevo.identity.helper.MonitoringHelper
import toothpick.Factory
import toothpick.Scope

class `ConfigurationClient$$Factory` : Factory<ConfigurationClient> {
  public override fun hasScopeAnnotation(): Boolean {
    return false
  }

  public override fun hasProvidesSingletonInScopeAnnotation(): Boolean {
    return false
  }

  public override fun getTargetScope(scope: Scope): Scope {
    return scope
  }

  public override fun createInstance(scope: Scope): ConfigurationClient {
    val targetScope = getTargetScope(scope)
    val monitoringHelper = targetScope.getInstance(MonitoringHelper::class.java)
    val authErrorHelper = targetScope.getInstance(AuthErrorHelper::class.java)
    return ConfigurationClient(monitoringHelper, authErrorHelper)
  }
}
