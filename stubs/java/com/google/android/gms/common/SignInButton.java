// Stand-in for Google Play Services (play-services-base): the Google sign-in button, a plain
// button with its caption.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Mit Google anmelden");
    }
}
