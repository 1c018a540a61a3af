/*
 * Builds and immediately shows alert dialogs whose message comes from a string resource ID. Each
 * static helper creates a fresh AlertDialog.Builder, sets the message and buttons, and calls
 * show() without returning the dialog. One listener receives every button press, so callers tell
 * the buttons apart by the which argument. Only the custom variant makes the dialog
 * non-cancelable.
 */
package com.zennolor.avc.diga.blurayremote2012;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDialog {

    /**
     * メッセージを表示する
     * 
     * @param context
     * @param msgId
     * @param listener
     */
    public static void showOKDialog(Context context, int msgId, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
        alertDlg.setMessage(msgId);
        alertDlg.setPositiveButton(android.R.string.ok, listener);
        alertDlg.show();
    }
    
    /**
     * 確認メッセージを表示する
     * 
     * @param context
     * @param msgId
     * @param listener
     */
    public static void showOKCancelDialog(Context context, int msgId, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
        alertDlg.setMessage(msgId);
        alertDlg.setPositiveButton(android.R.string.ok, listener);
        // The same listener is attached to both buttons, so it must compare which with
        // BUTTON_POSITIVE or BUTTON_NEGATIVE to learn the choice.
        alertDlg.setNegativeButton(android.R.string.cancel, listener);
        alertDlg.show();
    }
    
    /**
     * カスタム確認メッセージを表示する
     * 
     * @param context
     * @param msgId
     * @param positiveBtnStrId
     * @param negativeBtnStrId
     * @param listener
     */
    public static void showCustomOKCancelDialog(Context context, int msgId, int positiveBtnStrId, int negativeBtnStrId, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
        alertDlg.setMessage(msgId);
        alertDlg.setPositiveButton(positiveBtnStrId, listener);
        alertDlg.setNegativeButton(negativeBtnStrId, listener);
        // Without this, the back key could close the dialog without either button being pressed,
        // and the listener would never be called.
        alertDlg.setCancelable(false);
        alertDlg.show();
    }
}
