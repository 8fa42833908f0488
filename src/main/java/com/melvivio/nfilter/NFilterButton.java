package com.melvivio.nfilter;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;

import com.melvivio.nfilter.util.DebugLogger;
import com.melvivio.nfilter.util.HeadSetIntentReceiver;

import java.util.List;

@SuppressLint("NewApi")
public class NFilterButton extends ImageButton
{
    
    private final String[][] primaryTable;
    
    private final String[][] secondaryTable;
    
    private final String[][] tertiaryTable;
    
    private final String[][] quaternaryTable;
    
    private final String[][] quinaryTable;
    
    private final String[][] senaryTable;
    
    private Context context;
    
    private boolean useTalkbackViaSpeaker = false;
    
    private boolean serialBlankButton = false;
    
    private String noHeadsetDescription = null;
    
    private OnTouchListener touchListener = null;
    
    private final String[][] descriptionTable;
    
    private final String[][] reserveTable;
    
    private boolean useTalkbackWithKorean = false;
    
    static
    {
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
    }
    
    public NFilterButton(Context context, AttributeSet attribute)
    {
        super(context, attribute);
        
        primaryTable = new String[][] {
                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") } };
        
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        
        secondaryTable = new String[][] {
                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") } };
        
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
      
        tertiaryTable = new String[][] {
                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") } };

        quaternaryTable = new String[][] {
                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") } };

        quinaryTable = new String[][] {
                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") } };
        
        senaryTable = new String[][] {
                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") } };
        
        descriptionTable = new String[][] {
                { "", "", "", "", "", "", "", "", "", "" },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") } };
        
        reserveTable = new String[][] {
                { "", "", "", "", "", "", "", "", "", "" },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") } };
        
        this.context = context;
    }
    
    public NFilterButton(Context context, AttributeSet attribute, int defStyle)
    {
        super(context, attribute, defStyle);
        
        primaryTable = new String[][] {
                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") } };

        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");

        secondaryTable = new String[][] {
                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") } };
        
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        XorStringDecoder.xorDecode("");
        StringDecoder.decode("");
        
        tertiaryTable = new String[][] {
                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") } };
        
        quaternaryTable = new String[][] {
                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") } };
        
        quinaryTable = new String[][] {
                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") } };
        
        senaryTable = new String[][] {
                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") } };
        
        descriptionTable = new String[][] {
                { "", "", "", "", "", "", "", "", "", "" },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") } };
        
        this.reserveTable = new String[][] {
                { "", "", "", "", "", "", "", "", "", "" },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") },

                { XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode("") },

                { StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode(""), XorStringDecoder.xorDecode(""), StringDecoder.decode("") } };
        
        this.context = context;
    }
    
    private byte[] lookupBytes(String[] parts)
    {
        String word = "";
        
        if(parts[2].equals(StringDecoder.decode("")))
            word = XorStringDecoder.xorDecode("");
        else
        {
            if(parts[3].equals(StringDecoder.decode("")))
                word = primaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else if(parts[3].equals(XorStringDecoder.xorDecode("")))
                word = quinaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else if(parts[3].equals(StringDecoder.decode("")))
                word = secondaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else if(parts[3].equals(XorStringDecoder.xorDecode("")))
                word = senaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else
                return null;
        }
        
        return word.getBytes();
    }
    
    private void updateContentDescription()
    {
        String kw = getSystemLanguage();
        if (kw.equals(XorStringDecoder.xorDecode(""))) {

            if (this.noHeadsetDescription == null) {
                this.setContentDescription(XorStringDecoder.xorDecode(""));
            } else {
                this.setContentDescription(this.noHeadsetDescription + StringDecoder.decode(""));
            }
        } else {
            if (this.noHeadsetDescription == null) {
                this.setContentDescription(XorStringDecoder.xorDecode(""));
            } else {
                this.setContentDescription(this.noHeadsetDescription + StringDecoder.decode(""));
            }
        }
    }
    private byte[] lookupReserveBytes(String[] parts)
    {
        String word = "";
        
        if(parts[3].equals(StringDecoder.decode("")))
            word = descriptionTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
        else if(parts[3].equals(XorStringDecoder.xorDecode("")))
        	word = reserveTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
        else if(parts[3].equals(StringDecoder.decode("")))
        	word = reserveTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
        else
            return null;
        
        return word.getBytes();
    }
    private byte[] lookupPrimaryBytes(String[] parts)
    {
        String word = "";
        
        if(parts[2].equals(XorStringDecoder.xorDecode(""))) {
        	
            word = StringDecoder.decode("");
        }
        else
        {
            if(parts[3].equals(XorStringDecoder.xorDecode("")))
                word = primaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else if(parts[3].equals(StringDecoder.decode("")))
                word = tertiaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else if(parts[3].equals(XorStringDecoder.xorDecode("")))
                word = secondaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else if(parts[3].equals(StringDecoder.decode("")))
                word = quaternaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else
                return null;
        }
        
        return word.getBytes();
    }
    
    private String getSystemLanguage()
    {
        return getResources().getConfiguration().locale.getLanguage();
    }
    
    public boolean hasScreenReaderEnabled()
    {
        String accessibilityService = StringDecoder.decode("");
        String onlineServicePackage = XorStringDecoder.xorDecode("");
        boolean enable = false;
        
        AccessibilityManager am = (AccessibilityManager)context.getSystemService(StringDecoder.decode(""));
        List<AccessibilityServiceInfo> list = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
        
        for (int i = 0; i < list.size(); i++)
        {
            AccessibilityServiceInfo info = list.get(i);
            
            DebugLogger.log(XorStringDecoder.xorDecode(""), StringDecoder.decode("") + info.getResolveInfo().serviceInfo.packageName);
            
            if (info.getResolveInfo().serviceInfo.packageName.equals(accessibilityService))
            {
                if (info.getResolveInfo().serviceInfo.name.contains(XorStringDecoder.xorDecode("")))
                {
                    DebugLogger.log(StringDecoder.decode(""), XorStringDecoder.xorDecode(""));
                    
                    enable = true;
                }
            }
            else if (info.getResolveInfo().serviceInfo.packageName.startsWith(onlineServicePackage))
            {
                if (info.getResolveInfo().serviceInfo.packageName.contains(StringDecoder.decode("")) || info.getResolveInfo().serviceInfo.packageName.contains(XorStringDecoder.xorDecode("")))
                {
                    DebugLogger.log(StringDecoder.decode(""), XorStringDecoder.xorDecode(""));
                    
                    enable = true;
                }
            }
            else
            {
                DebugLogger.log(StringDecoder.decode(""), XorStringDecoder.xorDecode("") + info.getResolveInfo().serviceInfo.packageName);
                
                enable = false;
            }
        }
        
        return enable;
    }
    
    public boolean matchesPattern(String value)
    {
        return value.matches(XorStringDecoder.xorDecode(""));
    }
    
    public String getNoHeadsetDescription()
    {
        return noHeadsetDescription;
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onHoverEvent(MotionEvent motionEvent)
    {
        if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER)
        {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                this.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        }

        return super.onHoverEvent(motionEvent);
    }
    
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event)
    {
        boolean isScreenReader = hasScreenReaderEnabled();

        DebugLogger.log(StringDecoder.decode(""), XorStringDecoder.xorDecode("") + isScreenReader);

        String[] str;
        
        if (Build.VERSION.SDK_INT > 25 && isScreenReader && touchListener != null && event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED)
        {
            MotionEvent motionEvent = MotionEvent.obtain(event.getEventTime(), event.getEventTime(), MotionEvent.ACTION_UP, 0, 0, 0);
            touchListener.onTouch(this, motionEvent);
        }
        
        if ((HeadSetIntentReceiver.getInstance(context).getHeadsetPlugged() || useTalkbackViaSpeaker) && this.getTag() != null)
        {
            if(serialBlankButton)
                updateContentDescription();
            else
            {
                str = this.getTag().toString().split(StringDecoder.decode(""));
                
                if (str.length > 2)
                {
                    String KW;
                    String kw = getSystemLanguage();
                    if (kw.equals(XorStringDecoder.xorDecode(""))) {

                        KW = new String(lookupPrimaryBytes(str));

                        if (matchesPattern(KW))
                        {
                            if(str[3].equals(StringDecoder.decode("")) || str[3].equals(XorStringDecoder.xorDecode("")))
                                KW = StringDecoder.decode("") + KW;

                            if(useTalkbackWithKorean)
                            {
                                String KW3 = new String(lookupReserveBytes(str));

                                KW = KW + XorStringDecoder.xorDecode("") + KW3;
                            }
                        }

                    } else {
                        KW = new String(lookupBytes(str));
                    }

                    setContentDescription(KW);
                }
                else
                {
                    setContentDescription(str[1]);
                }
            }
        }
        else if (this.getTag() == null && serialBlankButton)
        {
            updateContentDescription();
        }
        else
        {
            setContentDescription(noHeadsetDescription);
        }

        super.onInitializeAccessibilityEvent(event);
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
    {
        super.onInitializeAccessibilityNodeInfo(info);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event)
    {
        if(Build.VERSION.SDK_INT > 25)
            super.onPopulateAccessibilityEvent(event);
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED)
        {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        }
    }

    public void setIsSerialBlankButton(boolean useSerialBlankButton)
    {
        this.serialBlankButton = useSerialBlankButton;
    }
    
    public void setNoHeadsetDescription(String description)
    {
        noHeadsetDescription = description;
    }
    
    @Override
    public void setOnTouchListener(OnTouchListener l)
    {
        this.touchListener = l;
        
        super.setOnTouchListener(l);
    }
    
    public void setUseTalkbackViaSpeaker(boolean useTalkbackViaSpeaker)
    {
        this.useTalkbackViaSpeaker = useTalkbackViaSpeaker;
    }

    public void setUseTalkbackWithKorean(boolean useTalkbackWithKorean) {this.useTalkbackWithKorean = useTalkbackWithKorean;}
}
