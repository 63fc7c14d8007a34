// Stand-in for the Facebook SDK's LoginButton (the app only declares a field of this type).
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

public class LoginButton extends Button {
    LoginButton(Context context) {
        super(context);
    }
}
