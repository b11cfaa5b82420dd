// Stand-in for the vendor's EnvironmentHandler: the name of the server environment in use.
package com.fenvevo.base.common.environment;

public interface EnvironmentHandler {
    String getEnvironmentName();
}
