/*
 * Callback with no arguments that an implementer receives on dismissal.
 */
package com.melvivio.nfilter.command.view;

public interface DismissListener {
    void onDismiss();
}
