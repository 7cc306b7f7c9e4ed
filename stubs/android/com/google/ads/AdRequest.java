// Stand-in for the old AdMob SDK, which no registry serves: only the error codes are used.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        NO_FILL
    }
}
