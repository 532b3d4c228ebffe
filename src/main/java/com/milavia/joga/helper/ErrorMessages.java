/*
 * Maps numeric server error codes to localized message strings from the application's resources.
 * It also supplies a reload handler whose refresh ends the user session. getErrorMessage reads the
 * application instance once and falls back to a fixed English text when that instance is absent.
 * Otherwise it picks one resource string per code, and for one group of codes it appends the code
 * number to the message.
 */
package com.milavia.joga.helper;

import android.content.Context;

import com.milavia.components.utils.ReloadManager;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.manager.UserSession;
import com.funny.joga.R;

public class ErrorMessages extends ReloadManager {

    /**
     * Factory that returns a new, unshared handler on each call.
     */
    public static ErrorMessages create(){
        return new ErrorMessages();
    }

    @Override
    public void refresh() {
        // Refreshing this handler logs the user out, so any caller that triggers refresh ends the
        // current session.
        UserSession.logout();
    }

    public static String getErrorMessage(int code) {
        // Without an application instance no resources can be read, so the literal fallback is
        // returned for every code, including known ones.
        Context context = TRApplication.getInstance();
        if(context == null)
            return "UnKnown Error";

        switch (code){
            case 1104:
                return TRApplication.getInstance().getString(R.string.gc);
            case 1103:
                return TRApplication.getInstance().getString(R.string.k0);
            case 1201:
                return TRApplication.getInstance().getString(R.string.h3);
            case 1303:
                return TRApplication.getInstance().getString(R.string.kk);
            case 1301:
                return TRApplication.getInstance().getString(R.string.ki);
            case 1302:
                return TRApplication.getInstance().getString(R.string.kj);
            case 1401:
                return TRApplication.getInstance().getString(R.string.i1);

            case 1402:
                return TRApplication.getInstance().getString(R.string.hg);
            case 130001:
                return TRApplication.getInstance().getString(R.string.a7);
            case 130005:
                return TRApplication.getInstance().getString(R.string.a6);
            case 130003:
                return TRApplication.getInstance().getString(R.string.gv);
            case 131005:
                return TRApplication.getInstance().getString(R.string.ml);
            case 131004:
                return TRApplication.getInstance().getString(R.string.ek);
            case 131003:
                return TRApplication.getInstance().getString(R.string.el);
            case 131002:
                return TRApplication.getInstance().getString(R.string.im);
            case 131001:
                return TRApplication.getInstance().getString(R.string.in);


            case 132001:
                return TRApplication.getInstance().getString(R.string.ic);
            case 199001:
                return TRApplication.getInstance().getString(R.string.ai);



            case 1101:
                return TRApplication.getInstance().getString(R.string.gb);
            case 1001:
                return TRApplication.getInstance().getString(R.string.kl);
            // Codes 1200 and 1202 through 1206 share one message followed by a space and the code,
            // so 1204 yields that text plus " 1204". Code 1201 is handled separately above.
            case 1200:
            case 1202:
            case 1203:
            case 1204:
            case 1205:
            case 1206:
                return TRApplication.getInstance().getString(R.string.er) + " " + code;
        }


        // Any unlisted code, such as 0 or 1500, falls back to the same string that code 1001
        // returns.
        return context.getString(R.string.kl);
    }
}
