// Stand-in for the vendor's ConfigProvider (used as a type only).
package com.fenvevo.base.common.config;

public interface ConfigProvider {
}
