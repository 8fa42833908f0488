/*
 * Shows a notice dialog built from a string map, with a toggle whose state is loaded from and
 * saved to BooleanFileStore. The enabled field is shared by setupToggle, the toggle's click
 * listener and the positive button. On confirm, the flag is written, and only when it is on does
 * NetworkHelper supply a map for a second dialog from showMessage. The cancel button of that
 * second dialog finishes the host activity. showDialog must inflate the view before setupToggle
 * runs, because setupToggle looks the toggle up inside that view.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.ToggleButton;

import java.util.Map;

import com.melvivio.nfilter.util.DebugLogger;

public class NoticeDialog {

	private Context context = null;
    private Activity activity = null;

    private String packageName = null;

    private View view = null;
    private boolean enabled = false;

    /**
     * The context is cast to Activity here, so passing a non-Activity Context throws
     * ClassCastException at construction.
     */
    public NoticeDialog(Context context, String packageName) {
        this.context = context;
        this.activity = (Activity) context;
        this.packageName = packageName;
    }

    public void showDialog(Map<String, String> argMap) {
        // Integer.parseInt throws NumberFormatException when the entry is missing (null) or not
        // numeric, so the map must hold valid integer resource ids under these keys.
        int layoutId = Integer.parseInt(argMap.get(CryptoSession.xorChars("")));
        int logoId = Integer.parseInt(argMap.get(InputLayoutManager.decodeString("")));
        String title = argMap.get(CryptoSession.xorChars(""));
        String dialogButton = argMap.get(InputLayoutManager.decodeString(""));
        String cancelButton = argMap.get(CryptoSession.xorChars(""));
        String noticeMessage = argMap.get(InputLayoutManager.decodeString(""));

        // The layout is inflated with no parent and kept in the field, where setupToggle finds the
        // toggle by id.
        view = activity.getLayoutInflater().inflate(layoutId, null);
        setupToggle();

        new AlertDialog.Builder(this.context)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(title)
            .setPositiveButton(dialogButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The flag is persisted on every confirm, on or off. NetworkHelper is only
                    // asked when it is on, and a null map from it means no second dialog appears.
                    new BooleanFileStore(getContext(NoticeDialog.this)).writeFlag(isEnabled(NoticeDialog.this));

                    if(isEnabled(NoticeDialog.this)) {
                        NetworkHelper nh = new NetworkHelper();
                        Map<String, String> argMap = nh.getWifiParams(getContext(NoticeDialog.this));
                        if(argMap != null) {
                            showMessage(argMap);
                        }
                    }
                }
            })
            .setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	
                }
            })
            .setView(view)
            .show();
    }

    /**
     * The second dialog reads title, button labels and message from a map, under the same keys as
     * showDialog. Its positive button only dismisses it, while its negative button also finishes
     * the activity.
     */
    public void showMessage(Map<String, String> argMap) {
        String title = argMap.get(CryptoSession.xorChars(""));
        String dialogButton = argMap.get(InputLayoutManager.decodeString(""));
        String cancelButton = argMap.get(CryptoSession.xorChars(""));
        String noticeMessage = argMap.get(InputLayoutManager.decodeString(""));

        new AlertDialog.Builder(this.context)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(title)
            .setMessage(noticeMessage)
            .setPositiveButton(dialogButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	
                }
            })
            .setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	activity.finish();
                }
            })
            .show();
    }

    /**
     * A failure while reading the stored flag is logged, and enabled keeps its earlier value,
     * which is false on a fresh instance. The toggle is then located by a resource name looked up
     * in packageName.
     */
    private void setupToggle() {
        // read the saved toggle state
        try {

            BooleanFileStore bs = new BooleanFileStore(this.context);
        	this.enabled = bs.readFlag();

        } catch (Exception e) {
            DebugLogger.log(CryptoSession.xorChars(""), InputLayoutManager.decodeString("")+e);
        }

        Resources resource = activity.getResources();
        int id = resource.getIdentifier(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), packageName);

        final ToggleButton toggle = (ToggleButton) view.findViewById(id);
        toggle.setChecked(isEnabled(this));

        toggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field takes the button's new checked state, and the button is set back from
                // the field, so both always hold the same value after a click.
                setEnabled(NoticeDialog.this, toggle.isChecked());
                toggle.setChecked(isEnabled(NoticeDialog.this));
            }
        });
    }

    /**
     * These static accessors take the instance explicitly, and the anonymous listeners use them to
     * reach this dialog's fields.
     */
    public static Activity getActivity(NoticeDialog nd) {
        return nd.activity;
    }

    public static boolean setEnabled(NoticeDialog nd, boolean enable) {
        return nd.enabled = enable;
    }

    public static boolean isEnabled(NoticeDialog nd) {
        return nd.enabled;
    }

    public static Context getContext(NoticeDialog nd) {
        return nd.context;
    }
    
    /**
     * Walks from the last char back two at a time, XORing positions at an even distance from the
     * end with 0x30 and the others with 0x48. The break handles odd lengths, where index 0 is on
     * the 0x30 side. For length 3, indices 2 and 0 use 0x30 and index 1 uses 0x48. Since XOR
     * undoes itself, a last char 'A' (0x41) becomes 'q' (0x71), and 'q' turns back into 'A'.
     */
    public static String decodeString( String input ) {
    	int byteOffset = 0x30;
    	int byteKey = 0x48;
    	char[] decoded = new char[input.length()];
    	
    	for(int i=decoded.length-1;i>=0;i-=2) {
    		decoded[i] = (char) (input.charAt(i) ^ byteOffset);
    		if(i-1<0)break;
    		decoded[i-1] = (char) (input.charAt(i-1) ^ byteKey);
    	}
		
    	return new String(decoded);
    }
}
