// Stand-in for the Vungle SDK (see README.md): only what the ad adapter calls.
package com.vungle.warren.error;

public class VungleException extends Exception {
    /**
     * The Vungle SDK takes an int error code here.
     */
    public VungleException(String message) {
        super(message);
    }
}
