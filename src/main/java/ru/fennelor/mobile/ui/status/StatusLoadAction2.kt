package ru.fennelor.mobile.ui.status

internal class StatusLoadAction2(
    private val viewModel: StatusViewModel,
) : () -> Unit {
    /**
     * Same as StatusLoadAction1: every invoke starts another independent load.
     */
    override fun invoke() {
        viewModel.load()
    }

}
