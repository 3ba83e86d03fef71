/*
 * Singleton no-argument callback that does nothing when invoked.
 */
package ru.fennelor.mobile

object MainShellNoOp : () -> Unit {
    override fun invoke() = Unit
}
