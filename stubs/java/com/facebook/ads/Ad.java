/* Stand-in for the Audience Network SDK's Ad (not available from any registry here). */
package com.facebook.ads;

public interface Ad {}
