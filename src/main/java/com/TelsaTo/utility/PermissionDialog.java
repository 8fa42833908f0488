/*
 * Asks the user to grant permissions, with one listener serving both a labelled button and a
 * second clickable area. On API 33 and later the storage section of the layout is removed. The
 * dialog cannot be cancelled and swallows the back key, leaving the caller's listener to act on
 * it.
 */
package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.TelsaTo.R;

public class PermissionDialog extends Dialog{

    Button permissionButton = null;
    LinearLayout permissionButton2 = null;
    public PermissionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_permission_dialog);
        this.permissionButton = (Button)findViewById( R.id.custom_permission_dialog_btn );
        this.permissionButton2 = (LinearLayout)findViewById( R.id.custom_permission_dialog_btn2 );
        // The cast requires the button's parent to be a LinearLayout; weight 1.0 lets the button
        // take a share of that parent's free space.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.permissionButton.getLayoutParams();
        params.weight = (float)1.0;

        this.permissionButton.setLayoutParams( params );
        // SDK_INT above 32 means Android 13 (API 33) or newer.
        if( Build.VERSION.SDK_INT > 32 ){
            findViewById( R.id.storage_layout ).setVisibility( View.GONE );
        }
        this.setCancelable(false);
    }

    public void showPermissionButton( String text , android.view.View.OnClickListener listener ){
        this.permissionButton.setVisibility( Button.VISIBLE );
        this.permissionButton.setText( text );
        this.permissionButton.setOnClickListener( listener );
        // Both views get the same listener, so a tap on either runs the same action.
        this.permissionButton2.setOnClickListener( listener );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK :
                if( event.getAction() == KeyEvent.ACTION_DOWN ){
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
