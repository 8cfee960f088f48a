/*
 * Fails with IllegalArgumentException, naming the value, when it is below zero; zero passes.
 */
package common

object Preconditions {
    fun checkNonNegative(value: Int, name: String) = require(value >= 0) { "$name is negative: $value" }
}
