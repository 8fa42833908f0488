/*
 * Tears down a view tree so its drawables and bitmaps stop referencing views. It recurses into
 * children, clears drawable callbacks and backgrounds, recycles drawing-cache bitmaps, and removes
 * children from every group except AdapterViews.
 */
package com.melvivio.nfilter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ViewRecycler {
    /**
     * A null view, including a missing child, ends that branch immediately.
     */
    public static void recycleView(View view) {
        if (view == null)
            return;

        Drawable d = view.getBackground();
        if (d != null)
    	 	  d.setCallback(null);
    	   // With no braces on the if, the background is cleared whether or not a drawable was
    	   // present; only setCallback depends on the null check.
    	   view.setBackgroundResource(0);
    	
        if(view.getDrawingCache() != null)
        	view.getDrawingCache().recycle();
        
        if (view instanceof ViewGroup) {
            ViewGroup vg = ((ViewGroup) view);
            int childCount = vg.getChildCount();
            // Children are visited from last to first, so removing index i never shifts the lower
            // indices still to be visited. AdapterView children are recursed into but not removed,
            // since AdapterView rejects removeView and removeAllViews.
            for (int i = childCount - 1; i >= 0; i--) {
                recycleView(vg.getChildAt(i));
                if (!(view instanceof AdapterView))
                    vg.removeView(vg.getChildAt(i));
            }

            if (!(view instanceof AdapterView)) {
                vg.removeAllViews();
            }
        }
        
       // ImageButton extends ImageView, so an ImageButton passes through this block and the next
       // one, and its drawable and background are cleared twice.
       if (view instanceof ImageView) {
  		 if (((ImageView) view).getDrawable() != null)
  	          ((ImageView) view).getDrawable().setCallback(null);
  		 
  		((ImageView) view).setImageDrawable(null);
  		if (((ImageView) view).getBackground() != null)
	          ((ImageView) view).getBackground().setCallback(null);
		((ImageView) view).setBackgroundResource(0);
  		
  		 }
         
       if(view instanceof ImageButton){
    	   if(((ImageButton) view).getDrawable() != null)
    		   ((ImageButton) view).getDrawable().setCallback(null);
    	   ((ImageButton) view).setImageDrawable(null);    
    	   if(((ImageButton) view).getBackground() != null)
    		   ((ImageButton) view).getBackground().setCallback(null);
    	   ((ImageButton) view).setBackgroundResource(0); 
    	   
       }

    }

    /**
     * Uses the same backward two-step XOR as NoticeDialog.decodeString, but with 0x31 for
     * positions at an even distance from the end and 0x5A for the rest. For length 2, index 1 uses
     * 0x31 and index 0 uses 0x5A, and a last char 'A' (0x41) becomes 'p' (0x70).
     */
    public static String decodeString(String input) {
        int byteOffset = 0x31;
        int byteKey = 0x5A;
        char[] decoded = new char[input.length()];

        for(int i=decoded.length-1; i>=0; i-=2) {
            decoded[i] = (char) (input.charAt(i) ^ byteOffset);
            if(i-1<0) break;
            decoded[i-1] = (char) (input.charAt(i-1) ^ byteKey);
        }

        return new String(decoded);
    }
}
