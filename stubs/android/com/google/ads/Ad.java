// Stand-in for the old AdMob SDK, which no registry serves: an ad source.
package com.google.ads;

public interface Ad {
}
