/*
 * Shows the custom activity indicator layout as a dialog in a transparent style, which neither the
 * back key nor outside touches can cancel.
 */
package com.talnoria.esocialbike.mobileapp.lib.ui;

import android.app.Dialog;
import android.content.Context;

import com.talnoria.esocialbike.mobileapp.R;

public class CustomActivityIndicator extends Dialog{
    
    public CustomActivityIndicator (Context context){
        super(context, R.style.TransparentProgressDialog);
        setContentView(R.layout.custom_activity_indicator);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Deprecated
    public CustomActivityIndicator (Context context, int theme){
        this(context);
    }

}
