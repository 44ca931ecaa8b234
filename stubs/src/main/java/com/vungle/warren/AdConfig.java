// Stand-in for the Vungle SDK (see README.md): only what the ad adapter calls.
package com.vungle.warren;

public class AdConfig {
    public enum AdSize { BANNER }
}
