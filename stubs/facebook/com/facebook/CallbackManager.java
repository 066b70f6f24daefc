// Stand-in for the Facebook Android SDK: the stand-in signs in without a sign-in screen, so no activity result ever carries a sign-in.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
