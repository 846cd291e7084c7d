/*
 * Turns a server error code into a two-slot popup text array: index 0 holds the title and index 1
 * the body.
 */
package com.gartarel.bandi.pico.network;

import android.content.Context;

import com.gartarel.bandi.pico.R;

public class ErrorMsg {

    /**
     * Two codes share the duplicate-description texts. The API-key code and any unknown code leave
     * the title null, and an unknown code is shown raw as the body. A null code also reaches the
     * last branch, giving a null body.
     */
    public static String[] getErrorMsg(Context context, String errorCode){
        String[] errorMsgs = new String[2]; //errorMsgs[0]: title, errorMsgs[1]: body
        if ("err_invalid_password".equals(errorCode)){
            errorMsgs[0] = context.getString(R.string.popup_title_invalid_password);
            errorMsgs[1] = context.getString(R.string.popup_text_invalid_password);

        }else  if ("err_already_registered_deivice".equals(errorCode)) {
            errorMsgs[0] = context.getString(R.string.popup_title_duplicated_dev_description);
            errorMsgs[1] = context.getString(R.string.popup_text_duplicated_dev_description);
        }else if ("err_duplicated_dev_description".equals(errorCode)){
            errorMsgs[0] = context.getString(R.string.popup_title_duplicated_dev_description);
            errorMsgs[1] = context.getString(R.string.popup_text_duplicated_dev_description);
        }else if ("err_invalid_api_key".equals(errorCode)){
            errorMsgs[0] = null;
            errorMsgs[1] = context.getString(R.string.error_invalid_api_key);

        }else {
            errorMsgs[0] = null;
            errorMsgs[1] = errorCode;
        }

        return errorMsgs;
    }
}
