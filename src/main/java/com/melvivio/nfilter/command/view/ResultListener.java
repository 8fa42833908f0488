/*
 * Callback that passes a finished CommandData result to its implementer.
 */
package com.melvivio.nfilter.command.view;

public interface ResultListener {
    void onResult(CommandData commandData);
}
