/*
 * A button that sets its own accessibility content description from its view tag, so a screen
 * reader speaks an entry from built-in string tables only when a headset is plugged in or speaker
 * output is allowed, and otherwise speaks a fallback text. Both constructors fill eight
 * row-and-column string tables. onInitializeAccessibilityEvent splits the tag into fields, and the
 * lookup methods pick a table by the fourth field and an entry by the first two. The system
 * language decides which lookup path runs, and hasScreenReaderEnabled scans the enabled
 * spoken-feedback services. On API 26 and above, a screen-reader click is also passed to the
 * stored touch listener as a synthetic ACTION_UP, and on API 16 and above hover entry requests
 * accessibility focus.
 */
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
    
    /**
     * Every table has four rows: rows 0 and 1 hold ten entries, row 2 holds nine and row 3 holds
     * seven. Lookups take the row from tag field 0 and the column from tag field 1. For example,
     * fields "3" and "6" reach the last entry of row 3, while "3" and "7" throw
     * ArrayIndexOutOfBoundsException.
     */
    private final String[][] primaryTable;
    
    /**
     * Has the same four-row shape as primaryTable. Both lookupBytes and lookupPrimaryBytes read it
     * under their third key.
     */
    private final String[][] secondaryTable;
    
    /**
     * Only lookupPrimaryBytes reads this table, under its second key.
     */
    private final String[][] tertiaryTable;
    
    /**
     * Only lookupPrimaryBytes reads this table, under its fourth key.
     */
    private final String[][] quaternaryTable;
    
    /**
     * Only lookupBytes reads this table, under its second key.
     */
    private final String[][] quinaryTable;
    
    /**
     * Only lookupBytes reads this table, under its fourth key.
     */
    private final String[][] senaryTable;
    
    /**
     * Set at the end of each constructor. hasScreenReaderEnabled uses it to fetch the
     * accessibility manager, and it is also passed to HeadSetIntentReceiver.getInstance to read
     * the headset state.
     */
    private Context context;
    
    /**
     * When true, tag-based descriptions are used even if no headset is plugged in.
     */
    private boolean useTalkbackViaSpeaker = false;
    
    /**
     * When true, updateContentDescription replaces the tag lookup. With no tag set, it also takes
     * the place of the noHeadsetDescription fallback.
     */
    private boolean serialBlankButton = false;
    
    /**
     * Fallback description used when neither a headset nor speaker output applies. It may be null,
     * in which case that branch sets a null content description. updateContentDescription uses it
     * as a prefix when it is not null.
     */
    private String noHeadsetDescription = null;
    
    /**
     * Copy of the listener handed to setOnTouchListener, kept so that accessibility clicks can be
     * passed on to it.
     */
    private OnTouchListener touchListener = null;
    
    /**
     * Row 0 holds ten empty literals, so a tag whose field 0 is "0" yields an empty string here.
     * lookupReserveBytes reads this table under its first key.
     */
    private final String[][] descriptionTable;
    
    /**
     * Same shape as descriptionTable, including an empty row 0. lookupReserveBytes reads it under
     * both its second and third keys.
     */
    private final String[][] reserveTable;
    
    /**
     * When true, the primary-language path appends a lookupReserveBytes entry after the main
     * entry.
     */
    private boolean useTalkbackWithKorean = false;
    
    static
    {
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
    }
    
    /**
     * Constructor used for layout inflation. Because all eight tables are final, each constructor
     * has to assign every one of them exactly once. This is why the full set is built again in the
     * three-argument constructor.
     */
    public NFilterButton(Context context, AttributeSet attribute)
    {
        // The superclass must be initialised first, because Java requires super to be the first
        // statement of a constructor.
        super(context, attribute);
        
        // Row lengths here (10, 10, 9, 7) set the valid column range for each row. Changing them
        // changes which tag fields resolve without an exception.
        primaryTable = new String[][] {
                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };
        
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        
        secondaryTable = new String[][] {
                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };
        
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
      
        tertiaryTable = new String[][] {
                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };

        quaternaryTable = new String[][] {
                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };

        quinaryTable = new String[][] {
                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };
        
        senaryTable = new String[][] {
                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };
        
        // Row 0 uses plain empty literals rather than decoded values. Any lookup into row 0
        // therefore yields an empty string.
        descriptionTable = new String[][] {
                { "", "", "", "", "", "", "", "", "", "" },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };
        
        reserveTable = new String[][] {
                { "", "", "", "", "", "", "", "", "", "" },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };
        
        // Stored last. Nothing earlier in the constructor reads the field.
        this.context = context;
    }
    
    /**
     * Same initialisation as the two-argument constructor, with an extra default style attribute
     * passed to ImageButton. Any table edit must be made in both constructors to keep them
     * identical.
     */
    public NFilterButton(Context context, AttributeSet attribute, int defStyle)
    {
        super(context, attribute, defStyle);
        
        primaryTable = new String[][] {
                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };

        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");

        secondaryTable = new String[][] {
                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };
        
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        
        tertiaryTable = new String[][] {
                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };
        
        quaternaryTable = new String[][] {
                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };
        
        quinaryTable = new String[][] {
                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };
        
        senaryTable = new String[][] {
                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };
        
        // Row 0 again holds plain empty literals, matching the two-argument constructor.
        descriptionTable = new String[][] {
                { "", "", "", "", "", "", "", "", "", "" },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };
        
        this.reserveTable = new String[][] {
                { "", "", "", "", "", "", "", "", "", "" },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") },

                { XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode(""), XorStringDecoder.decode("") } };
        
        // Stored last, as in the other constructor.
        this.context = context;
    }
    
    /**
     * Entry lookup for the path that onInitializeAccessibilityEvent uses when the system language
     * differs from the configured one. When tag field 2 matches a fixed key, the result is a fixed
     * decoded word and fields 0, 1 and 3 are not read. Otherwise field 3 picks primaryTable,
     * quinaryTable, secondaryTable or senaryTable, in that order of checks. The result is returned
     * as bytes in the platform default charset.
     */
    private byte[] lookupBytes(String[] parts)
    {
        String word = "";
        
        // This check comes first, so when it matches, a short tag with no field 3 is still
        // accepted.
        if(parts[2].equals(XorStringDecoder.decode("")))
            word = XorStringDecoder.decode("");
        else
        {
            // The first matching key wins. Integer.parseInt throws NumberFormatException if field
            // 0 or field 1 is not a decimal integer.
            if(parts[3].equals(XorStringDecoder.decode("")))
                word = primaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else if(parts[3].equals(XorStringDecoder.decode("")))
                word = quinaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else if(parts[3].equals(XorStringDecoder.decode("")))
                word = secondaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else if(parts[3].equals(XorStringDecoder.decode("")))
                word = senaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else
                return null;
        }
        
        // The caller rebuilds the String with new String(bytes), which uses the same default
        // charset. The text therefore comes back unchanged.
        return word.getBytes();
    }
    
    /**
     * Chooses between two decoded descriptions by system language. If noHeadsetDescription is set,
     * it is placed in front of the chosen text; otherwise the chosen text is used alone. It is
     * called instead of the tag lookup when serialBlankButton is true.
     */
    private void updateContentDescription()
    {
        // The language is read again on every call, so a locale change shows up on the next
        // accessibility event without any cached state.
        String kw = getSystemLanguage();
        if (kw.equals(XorStringDecoder.decode(""))) {

            // A null fallback is skipped rather than joined, which keeps the literal text "null"
            // out of the description.
            if (this.noHeadsetDescription == null) {
                this.setContentDescription(XorStringDecoder.decode(""));
            } else {
                this.setContentDescription(this.noHeadsetDescription + XorStringDecoder.decode(""));
            }
        } else {
            if (this.noHeadsetDescription == null) {
                this.setContentDescription(XorStringDecoder.decode(""));
            } else {
                this.setContentDescription(this.noHeadsetDescription + XorStringDecoder.decode(""));
            }
        }
    }
    /**
     * Looks up the extra entry that is appended when useTalkbackWithKorean is set. Field 3 picks
     * descriptionTable under the first key, and reserveTable under either of the next two keys.
     * Any other value returns null. Unlike the other lookups, it has no field-2 shortcut, so field
     * 3 must always be present.
     */
    private byte[] lookupReserveBytes(String[] parts)
    {
        String word = "";
        
        if(parts[3].equals(XorStringDecoder.decode("")))
            word = descriptionTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
        else if(parts[3].equals(XorStringDecoder.decode("")))
        	word = reserveTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
        else if(parts[3].equals(XorStringDecoder.decode("")))
        	word = reserveTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
        else
            return null;
        
        // Returned as default-charset bytes, so the caller's new String(bytes) restores the
        // original text.
        return word.getBytes();
    }
    /**
     * Entry lookup for the path used when the system language equals the configured one. Its
     * structure mirrors lookupBytes, but field 3 selects primaryTable, tertiaryTable,
     * secondaryTable or quaternaryTable. It returns null for an unknown field 3. The caller wraps
     * the result in new String, which throws NullPointerException on null.
     */
    private byte[] lookupPrimaryBytes(String[] parts)
    {
        String word = "";
        
        // As in lookupBytes, a matching field 2 yields a fixed word without reading the other
        // fields.
        if(parts[2].equals(XorStringDecoder.decode(""))) {
        	
            word = XorStringDecoder.decode("");
        }
        else
        {
            if(parts[3].equals(XorStringDecoder.decode("")))
                word = primaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else if(parts[3].equals(XorStringDecoder.decode("")))
                word = tertiaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else if(parts[3].equals(XorStringDecoder.decode("")))
                word = secondaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else if(parts[3].equals(XorStringDecoder.decode("")))
                word = quaternaryTable[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])];
            else
                return null;
        }
        
        // Encoded with the default charset, which new String decodes back in
        // onInitializeAccessibilityEvent.
        return word.getBytes();
    }
    
    /**
     * Returns the language code of the primary locale in the current resource configuration. Both
     * updateContentDescription and onInitializeAccessibilityEvent compare this code against a
     * decoded value to choose a branch.
     */
    private String getSystemLanguage()
    {
        return getResources().getConfiguration().locale.getLanguage();
    }
    
    /**
     * Returns true once any enabled spoken-feedback accessibility service matches one of two
     * rules. The first rule needs the package to equal one decoded name and the service class name
     * to contain a marker. The second needs the package to start with another decoded prefix and
     * to contain either of two markers. With no enabled spoken services, the list is empty and the
     * method returns false.
     */
    public boolean hasScreenReaderEnabled()
    {
        String accessibilityService = XorStringDecoder.decode("");
        String onlineServicePackage = XorStringDecoder.decode("");
        boolean enable = false;
        
        // The cast succeeds only if the decoded service name resolves to the accessibility
        // manager.
        AccessibilityManager am = (AccessibilityManager)context.getSystemService(XorStringDecoder.decode(""));
        // Only services that declare spoken feedback are returned, so services that give only
        // haptic or visual feedback are never checked.
        List<AccessibilityServiceInfo> list = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
        
        // The loop stops at the first match. enable only turns true right before the loop ends, so
        // any earlier non-match leaves the result unaffected.
        for (int i = 0; i < list.size() && !enable; i++)
        {
            AccessibilityServiceInfo info = list.get(i);
            
            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + info.getResolveInfo().serviceInfo.packageName);
            
            // An exact package match is tested first. A package that equals the first name never
            // falls through to the prefix rule, even if its class name lacks the marker.
            if (info.getResolveInfo().serviceInfo.packageName.equals(accessibilityService))
            {
                if (info.getResolveInfo().serviceInfo.name.contains(XorStringDecoder.decode("")))
                {
                    DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
                    
                    enable = true;
                }
            }
            else if (info.getResolveInfo().serviceInfo.packageName.startsWith(onlineServicePackage))
            {
                // Both alternatives test the package name, not the class name, unlike the first
                // rule.
                if (info.getResolveInfo().serviceInfo.packageName.contains(XorStringDecoder.decode("")) || info.getResolveInfo().serviceInfo.packageName.contains(XorStringDecoder.decode("")))
                {
                    DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
                    
                    enable = true;
                }
            }
            else
            {
                DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + info.getResolveInfo().serviceInfo.packageName);
                
                // Sets enable to the value it already holds at this point, since the loop only
                // continues while enable is false.
                enable = false;
            }
        }
        
        return enable;
    }
    
    /**
     * String.matches requires the whole value to match the decoded regular expression, not just a
     * substring. onInitializeAccessibilityEvent uses it to decide whether to add a prefix and the
     * reserve suffix.
     */
    public boolean matchesPattern(String value)
    {
        return value.matches(XorStringDecoder.decode(""));
    }
    
    public String getNoHeadsetDescription()
    {
        return noHeadsetDescription;
    }
    
    /**
     * On a hover-enter event, asks the framework to move accessibility focus to this button, then
     * runs the normal hover handling. The return value is whatever the superclass reports.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onHoverEvent(MotionEvent motionEvent)
    {
        if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER)
        {

            // ACTION_ACCESSIBILITY_FOCUS and performAccessibilityAction exist only above API 15,
            // so older devices skip the request.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                this.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        }

        // Called in every case, so hover feedback and listeners still see the event after focus is
        // requested.
        return super.onHoverEvent(motionEvent);
    }
    
    /**
     * Sets the content description just before the superclass copies view state into the event, so
     * the screen reader announces the text chosen here. The order must stay as is: calling super
     * first would put the previous description into the event. The headset state, the speaker
     * flag, the tag and serialBlankButton together decide which text is used.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event)
    {
        // Queries the accessibility manager on every event rather than caching the result, so
        // enabling or disabling a screen reader takes effect immediately.
        boolean isScreenReader = hasScreenReaderEnabled();

        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + isScreenReader);

        String[] str;
        
        // Applies only on API 26 and above, only for click events, and only while a matching
        // screen reader runs and a listener has been set.
        if (Build.VERSION.SDK_INT > 25 && isScreenReader && touchListener != null && event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED)
        {
            // The synthetic event has ACTION_UP at coordinates 0,0, with both down time and event
            // time taken from the accessibility event. A listener that depends on touch position
            // will therefore see the top-left corner.
            MotionEvent motionEvent = MotionEvent.obtain(event.getEventTime(), event.getEventTime(), MotionEvent.ACTION_UP, 0, 0, 0);
            // The listener's return value is ignored. The description logic below runs whether or
            // not the listener consumed the event.
            touchListener.onTouch(this, motionEvent);
        }
        
        // The headset state comes from HeadSetIntentReceiver. Tag-based speech also requires a tag
        // to be set; otherwise control falls to the no-tag or fallback branches.
        if ((HeadSetIntentReceiver.getInstance(context).getHeadsetPlugged() || useTalkbackViaSpeaker) && this.getTag() != null)
        {
            // For serial blank buttons, the tag is not parsed and the fixed description from
            // updateContentDescription is used.
            if(serialBlankButton)
                updateContentDescription();
            else
            {
                // The tag's toString is split on a decoded regular expression. The number of
                // resulting fields decides between a table lookup and the verbatim second field.
                str = this.getTag().toString().split(XorStringDecoder.decode(""));
                
                // With three or more fields, a table lookup runs. The lookups and the prefix check
                // read field 3 unless a field-2 shortcut applies, so such tags normally carry four
                // fields.
                if (str.length > 2)
                {
                    String KW;
                    String kw = getSystemLanguage();
                    // A language equal to the decoded code takes the primary path with its
                    // optional prefix and suffix. Any other language uses lookupBytes and its own
                    // set of tables.
                    if (kw.equals(XorStringDecoder.decode(""))) {

                        KW = new String(lookupPrimaryBytes(str));

                        // Only entries that match the pattern get the prefix and the reserve
                        // suffix. Non-matching entries are spoken as looked up.
                        if (matchesPattern(KW))
                        {
                            // Here field 3 is read directly, so a tag reaching this point must
                            // have at least four fields.
                            if(str[3].equals(XorStringDecoder.decode("")) || str[3].equals(XorStringDecoder.decode("")))
                                KW = XorStringDecoder.decode("") + KW;

                            // The reserve entry is joined after the main entry with a decoded
                            // separator, and the result becomes one description.
                            if(useTalkbackWithKorean)
                            {
                                String KW3 = new String(lookupReserveBytes(str));

                                KW = KW + XorStringDecoder.decode("") + KW3;
                            }
                        }

                    } else {
                        KW = new String(lookupBytes(str));
                    }

                    // The same call covers both language paths, so the chosen text replaces any
                    // earlier description before super runs.
                    setContentDescription(KW);
                }
                else
                {
                    // A tag with exactly two fields is spoken as its second field, unchanged. A
                    // one-field tag makes str[1] throw ArrayIndexOutOfBoundsException.
                    setContentDescription(str[1]);
                }
            }
        }
        else if (this.getTag() == null && serialBlankButton)
        {
            // With no tag, a serial blank button still gets its fixed description, even when no
            // headset is present.
            updateContentDescription();
        }
        else
        {
            // Reached when neither a headset nor the speaker flag applies, or when there is no tag
            // on a regular button. In both cases the fallback, possibly null, is spoken.
            setContentDescription(noHeadsetDescription);
        }

        // Copies the description set above into the event, together with the rest of the view's
        // state.
        super.onInitializeAccessibilityEvent(event);
    }
    
    /**
     * Overrides without adding anything, so node info is built entirely by ImageButton.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
    {
        // All node properties, including the content description, come from the superclass.
        super.onInitializeAccessibilityNodeInfo(info);
    }

    /**
     * Adds the view's own text to the event only on API 26 and above. On any API level, a click
     * event also triggers a separate hover-enter accessibility event from this button.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event)
    {
        // Below API 26 the superclass is skipped, so the event carries no text added by View.
        if(Build.VERSION.SDK_INT > 25)
            super.onPopulateAccessibilityEvent(event);
        // The hover-enter event is sent as a separate event and does not change the click event
        // being populated.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED)
        {
            // Sending this event starts a new initialise-and-populate pass, which calls
            // onInitializeAccessibilityEvent again and so recomputes the description.
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        }
    }

    /**
     * Stores the flag that onInitializeAccessibilityEvent checks on its next call. No description
     * is updated when the flag is set.
     */
    public void setIsSerialBlankButton(boolean useSerialBlankButton)
    {
        this.serialBlankButton = useSerialBlankButton;
    }
    
    /**
     * Takes effect on the next accessibility event. Passing null makes the fallback branch clear
     * the description, and updateContentDescription then uses its decoded text without a prefix.
     */
    public void setNoHeadsetDescription(String description)
    {
        noHeadsetDescription = description;
    }
    
    /**
     * Keeps its own reference to the listener before registering it with View, because
     * onInitializeAccessibilityEvent has to call the listener directly.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l)
    {
        // Passing null clears the stored copy, which turns off the synthetic touch forwarding.
        this.touchListener = l;
        
        // Registers the listener with View as usual, so real touches still reach it.
        super.setOnTouchListener(l);
    }
    
    /**
     * When set, tag-based descriptions are used even without a headset. The value is read on each
     * accessibility event.
     */
    public void setUseTalkbackViaSpeaker(boolean useTalkbackViaSpeaker)
    {
        this.useTalkbackViaSpeaker = useTalkbackViaSpeaker;
    }

    /**
     * When set, the primary-language path appends the lookupReserveBytes entry to each
     * pattern-matching description, starting with the next accessibility event.
     */
    public void setUseTalkbackWithKorean(boolean useTalkbackWithKorean) {this.useTalkbackWithKorean = useTalkbackWithKorean;}
}
