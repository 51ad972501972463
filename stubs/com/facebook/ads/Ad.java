/* Stand-in for Audience Network's ad type (an ad service not rebuilt here). */
package com.facebook.ads;

public interface Ad {
}
