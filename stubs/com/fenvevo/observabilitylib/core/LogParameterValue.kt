// Stand-in for the vendor observability library's LogParameterValue: a parameter value of a log
// record, and its raw string form.
package com.fenvevo.observabilitylib.core

sealed class LogParameterValue {
    abstract val rawValue: String

    class StringLiteral(val literal: String) : LogParameterValue() {
        override val rawValue: String get() = literal
    }

    class BooleanLiteral(val value: Boolean) : LogParameterValue() {
        override val rawValue: String get() = value.toString()
    }

    class IntLiteral(val literal: Int) : LogParameterValue() {
        override val rawValue: String get() = literal.toString()
    }
}
