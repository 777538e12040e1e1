/*
 * Each call returns a new RFHttpsProvider.RFInterceptor; no instance is cached or shared.
 */
package com.lantetix.core.services.providers

internal object PInterceptorFactory : () -> RFHttpsProvider.RFInterceptor {
  override fun invoke() = RFHttpsProvider.RFInterceptor()
}
