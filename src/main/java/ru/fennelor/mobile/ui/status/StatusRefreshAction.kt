package ru.fennelor.mobile.ui.status

internal class StatusRefreshAction(
    private val viewModel: StatusViewModel,
) : () -> Unit {
    /**
     * Same as StatusRetryAction: every invoke starts another independent load.
     */
    override fun invoke() {
        viewModel.load()
    }

}
