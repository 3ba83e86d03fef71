/*
 * Function object that starts a new status load on each invoke.
 */
package ru.fennelor.mobile.ui.status

internal class StatusRetryAction(
    private val viewModel: StatusViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.load()
    }

}
