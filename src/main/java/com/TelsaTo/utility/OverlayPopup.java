package com.TelsaTo.utility;

import android.content.Context;

/**
 * A second popup the keyboard can keep open over its first one (ImeState.subPopup): the same
 * overlay popup, closed with close() and checked with isOpen.
 */
public class OverlayPopup extends MessageCustomPopup {

	public OverlayPopup(Context context) {
		super(context);
	}
}
