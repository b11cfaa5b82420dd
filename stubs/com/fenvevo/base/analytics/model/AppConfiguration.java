// Stand-in for the vendor analytics module's AppConfiguration (used as a type only).
package com.fenvevo.base.analytics.model;

public class AppConfiguration {
}
