/*
 * Keeps a single loading dialog, message dialog and progress view in static fields, and shows or
 * dismisses them. Each show method updates the existing dialog when it is showing and otherwise
 * builds a new one. Most exceptions raised while showing or dismissing are swallowed; showPopup is
 * the exception. ServerConnection.showNetworkErrorPopup calls the dismiss methods from a task
 * posted to the main looper.
 */
package com.TelsaTo.ui;

import android.app.Dialog;
import android.content.Context;

import app.daldator.DaldatorWrapper;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.ui.net2.ThreadManager;
import com.TelsaTo.utility.LoadingDialog;
import com.TelsaTo.utility.MessageDialog;
import com.TelsaTo.utility.ProgressLoadingView;

public class DialogManager {

    public static LoadingDialog popupDialog = null;
    public static MessageDialog messageDialog = null;
    /**
     * Shared instance whose sendEncryptedData encrypts packets in PacketBuilder's send helpers.
     */
    public static DaldatorWrapper lock = new DaldatorWrapper();
    
    public static Dialog progressDialog = null;
    public static String message;
    public static ThreadManager titleDialog = null;	
    public static boolean enabled = true;

        /**
         * Stops the animation whenever a dialog exists, but dismisses and clears the field only
         * when it is showing. A dialog that exists but is hidden stays in the field, and showPopup
         * replaces it on its next call.
         */
        public static void dismissPopup() {
        try {
            if (popupDialog != null) {
                    popupDialog.stopAnimation();
                    if (popupDialog.isShowing()) {
                            popupDialog.dismiss();
                            popupDialog = null;
                    }
            }
        } catch (Exception ple) {

        } finally {
        }
    }

        /**
         * Acts only when the dialog is showing; the field is cleared only if dismiss succeeds.
         */
        public static void dismissMessageDialog() {

            if (messageDialog != null && messageDialog.isShowing()) {

                messageDialog.stopAnimation();

                try {
                    messageDialog.dismiss();
                    messageDialog = null;
                } catch (Exception mde) {

                } finally {
                }
            }
    }
        
    /**
     * Hides EmailValidator.progressView and keeps the reference.
     */
    public static void dismissTitleDialog() 
    {
		try {
			if (EmailValidator.progressView != null)
			{
				EmailValidator.progressView.hideLoading();
			}
		} catch (Exception tde) {
			
		} finally {
				
		}
	}

        /**
         * Has no try, so a failure while building or showing the LoadingDialog reaches the caller.
         * cancelable applies only when a new dialog is built; a dialog already showing keeps its
         * original setting.
         */
        public static void showPopup(Context context, String message, boolean cancelable) {

            if (popupDialog != null && popupDialog.isShowing()) {
                    popupDialog.setMessage(message);
                    popupDialog.startAnimation();
            } else {
                    popupDialog = new LoadingDialog(context, message, cancelable);
                    popupDialog.startAnimation();
            }

            popupDialog.show();
    }

    /**
     * closeOnCall likewise only affects a newly built MessageDialog; a showing one just gets new
     * title and text.
     */
    public static void showTitledMessage(Context context, String title,
                    String msg, boolean closeOnCall) {

        try {

            if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.setTitle(title);
                    messageDialog.setMessage(msg);
                	messageDialog.startAnimation();
                    
            } else {
                    messageDialog = new MessageDialog(context, msg,closeOnCall);
                    messageDialog.setTitle(title);
                	messageDialog.startAnimation();
                    
            }

            if (messageDialog != null)
                    messageDialog.show();

        } catch (Exception mde) {

        } finally {
        }
    }

        public static void showMessage(Context context, String msg, boolean closeOnCall) {

        try 
        {
            if (messageDialog != null && messageDialog.isShowing()) 
            {
            		messageDialog.setMessage(msg);
            		messageDialog.startAnimation();
                
            } else {
                
            		messageDialog = new MessageDialog(context, msg,closeOnCall);
            		messageDialog.startAnimation();
                
            }

            if (messageDialog != null)
                    messageDialog.show();

        } catch (Exception mde) {

        } finally {
        }
    }
        
        /**
         * Builds the view on EmailValidator.context rather than the context argument, replacing
         * any earlier progressView reference.
         */
        public static void showHandlerMessage(Context context, String msg)
        {
        	try
        	{
        		EmailValidator.progressView = new ProgressLoadingView(EmailValidator.context);
        		EmailValidator.progressView.setMessage(msg);
        		EmailValidator.progressView.startLoading();
        		EmailValidator.progressView.showLoading();
        	}
        	catch (Exception tde) {

            } 
        	finally {
            }
        }	  
}
