// Stand-in for Epson ePOS2's Epos2Exception: the checked exception the SDK's calls declare.
package com.epson.epos2;

public class Epos2Exception extends Exception {
}
