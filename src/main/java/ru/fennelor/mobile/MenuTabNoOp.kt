/*
 * Singleton no-argument callback whose invocation has no effect.
 */
package ru.fennelor.mobile

object MenuTabNoOp : () -> Unit {
    override fun invoke() = Unit
}
