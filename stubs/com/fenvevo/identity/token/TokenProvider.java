// Stand-in for the vendor identity module's TokenProvider (used as a type only).
package com.fenvevo.identity.token;

public interface TokenProvider {
}
